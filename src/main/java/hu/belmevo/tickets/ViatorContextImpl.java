/*
 * Holds one Viator booking in fields set screen by screen, and turns them into a BookingRequest
 * for pricing or booking through ViatorClient. setProduct and setTourGrades clear the choices that
 * depend on the product or the grade; getTravelDate and getAgeBands supply defaults when nothing
 * is chosen. requestOffer and book share createRequest, which needs a product and a grade already
 * set; book alone adds the card details.
 */
package hu.belmevo.tickets;

import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.model.AgeBand;
import com.pocketguideapp.viatorsdk.model.Booker;
import com.pocketguideapp.viatorsdk.model.BookingQuestionAnswer;
import com.pocketguideapp.viatorsdk.model.BookingRequest;
import com.pocketguideapp.viatorsdk.model.CcPayDetail;
import com.pocketguideapp.viatorsdk.model.Itinerary;
import com.pocketguideapp.viatorsdk.model.Offer;
import com.pocketguideapp.viatorsdk.model.Product;
import com.pocketguideapp.viatorsdk.model.TourGrade;
import com.pocketguideapp.viatorsdk.model.Traveller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Keeps the booking in memory only; the card details never leave it but in the booking call.
 */
public class ViatorContextImpl implements ViatorContext {

    private final ViatorClient viator;

    private Product product;
    private Date travelDate;
    /**
     * Starts as an empty list rather than null, so callers can iterate before any dates are
     * loaded.
     */
    private List<Date> availableDates = Collections.emptyList();
    private TourGrade tourGrade;
    private String pickupHotelId;
    private String pickupHotelText;
    private List<BookingQuestionAnswer> answers;
    private List<Traveller> travellers;
    private Booker booker;
    private String languageCode;
    private String specialRequirements;
    private CcPayDetail payDetail;
    private Itinerary itinerary;

    @Inject
    public ViatorContextImpl(ViatorClient viator) {
        this.viator = viator;
    }

    @Override
    public Product getProduct() {
        return product;
    }

    /**
     * The full details of the same product keep the booking; another product starts a new one.
     */
    @Override
    public void setProduct(Product product) {
        // Example: switching from product code A to B clears the date, the dates, the grade, the
        // travellers, the pickup and the answers; setting A again, or null, keeps them. Booker,
        // language, special requirements, card and itinerary survive either way.
        if (product != null && (this.product == null || !product.getCode().equals(this.product.getCode()))) {
            travelDate = null;
            availableDates = Collections.emptyList();
            setTourGrades(null);
            pickupHotelId = null;
            pickupHotelText = null;
            answers = null;
        }
        this.product = product;
    }

    @Override
    public Date getTravelDate() {
        // A new Date on each call, so with no date chosen the value moves with the clock and two
        // calls can fall on different days.
        return travelDate != null ? travelDate : new Date();
    }

    @Override
    public void setTravelDate(Date date) {
        travelDate = date;
    }

    @Override
    public List<Date> getAvailableDates() {
        return availableDates;
    }

    @Override
    public void setAvailableDates(List<Date> dates) {
        availableDates = dates;
    }

    @Override
    public List<AgeBand> getAgeBands() {
        // With no product this is an empty list, so getTravelersText gives empty text.
        return product != null ? product.getAgeBands() : Collections.<AgeBand>emptyList();
    }

    /**
     * The counted bands, such as "2 Adult, 1 Child".
     */
    @Override
    public CharSequence getTravelersText() {
        StringBuilder text = new StringBuilder();
        for (AgeBand band : getAgeBands()) {
            // Bands with a count of zero or less are skipped, and the separator goes in only after
            // the first counted band: Adult 2, Child 0, Senior 1 gives "2 Adult, 1 Senior".
            if (band.getCount() > 0) {
                text.append(text.length() > 0 ? ", " : "").append(band.getCount()).append(' ').append(band.getDescription());
            }
        }
        return text;
    }

    @Override
    public void setTourGrades(List<TourGrade> grades) {
        // After this, createRequest cannot run until setTourGrade is called again.
        tourGrade = null;
        travellers = null;
    }

    @Override
    public TourGrade getTourGrade() {
        return tourGrade;
    }

    @Override
    public void setTourGrade(TourGrade grade) {
        tourGrade = grade;
    }

    @Override
    public void setPickupHotel(String hotelId, String text) {
        pickupHotelId = hotelId;
        pickupHotelText = text;
    }

    @Override
    public String getPickupHotelId() {
        return pickupHotelId;
    }

    @Override
    public CharSequence getPickupHotelText() {
        return pickupHotelText;
    }

    @Override
    public List<BookingQuestionAnswer> getAnswers() {
        return answers;
    }

    @Override
    public void setAnswers(List<BookingQuestionAnswer> answers) {
        this.answers = answers;
    }

    @Override
    public List<Traveller> getTravellers() {
        return travellers;
    }

    @Override
    public void setTravellers(List<Traveller> travellers) {
        this.travellers = travellers;
    }

    @Override
    public Booker getBooker() {
        return booker;
    }

    @Override
    public void setBooker(Booker booker) {
        this.booker = booker;
    }

    @Override
    public void setLanguageCode(String code) {
        languageCode = code;
    }

    @Override
    public CharSequence getSpecialRequirements() {
        return specialRequirements;
    }

    @Override
    public void setSpecialRequirements(String text) {
        specialRequirements = text;
    }

    @Override
    public CcPayDetail getPayDetail() {
        return payDetail;
    }

    @Override
    public void setPayDetail(CcPayDetail payDetail) {
        this.payDetail = payDetail;
    }

    @Override
    public Offer requestOffer() throws Exception {
        // Uses the same request as book but without payDetail, so pricing never sends the card.
        return viator.requestOffer(createRequest());
    }

    @Override
    public Itinerary book() throws Exception {
        BookingRequest request = createRequest();
        // The card goes into the request only here, after createRequest has built the shared part.
        request.payDetail = payDetail;
        return viator.book(request);
    }

    @Override
    public Itinerary getItinerary() {
        return itinerary;
    }

    @Override
    public void setItinerary(Itinerary itinerary) {
        this.itinerary = itinerary;
    }

    private BookingRequest createRequest() {
        BookingRequest request = new BookingRequest();
        request.productCode = product.getCode();
        // The US locale keeps ASCII digits whatever the device locale; month and day are
        // zero-padded, as in "-03-05", and the date is taken in the formatter's default time zone.
        request.travelDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(getTravelDate());
        // Needs a chosen product and grade; with either one unset, this method throws
        // NullPointerException.
        request.tourGradeCode = tourGrade.getGradeCode();
        request.hotelId = pickupHotelId;
        request.pickupPoint = pickupHotelText;
        request.languageOptionCode = languageCode;
        request.specialRequirements = specialRequirements;
        // A new list of the same band objects, so later changes to the product's list do not alter
        // the request, while counts changed on the bands themselves still do.
        request.ageBands = new ArrayList<>(getAgeBands());
        request.travellers = travellers;
        request.bookingQuestionAnswers = answers;
        request.booker = booker;
        return request;
    }
}
