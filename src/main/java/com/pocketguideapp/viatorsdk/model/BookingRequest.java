package com.pocketguideapp.viatorsdk.model;

import java.util.List;

/**
 * What is priced or booked: one product on one date for the travellers. The card is filled only
 * when booking.
 */
public class BookingRequest {

    public String productCode;
    /** yyyy-MM-dd */
    public String travelDate;
    public String tourGradeCode;
    public String hotelId;
    public String pickupPoint;
    public String languageOptionCode;
    public String specialRequirements;
    public List<AgeBand> ageBands;
    public List<Traveller> travellers;
    public List<BookingQuestionAnswer> bookingQuestionAnswers;
    public Booker booker;
    public CcPayDetail payDetail;
}
