package hu.belmevo.tickets;

import com.pocketguideapp.viatorsdk.model.AgeBand;
import com.pocketguideapp.viatorsdk.model.Booker;
import com.pocketguideapp.viatorsdk.model.BookingQuestionAnswer;
import com.pocketguideapp.viatorsdk.model.CcPayDetail;
import com.pocketguideapp.viatorsdk.model.Itinerary;
import com.pocketguideapp.viatorsdk.model.Offer;
import com.pocketguideapp.viatorsdk.model.Product;
import com.pocketguideapp.viatorsdk.model.TourGrade;
import com.pocketguideapp.viatorsdk.model.Traveller;

import java.util.Date;
import java.util.List;

/**
 * The booking being put together across the Viator screens: product, date, travellers, grade,
 * pickup, answers, contact and card. Choosing another product starts a new booking.
 */
public interface ViatorContext {

    Product getProduct();

    void setProduct(Product product);

    /**
     * The chosen travel date; today until one is chosen.
     */
    Date getTravelDate();

    void setTravelDate(Date date);

    List<Date> getAvailableDates();

    void setAvailableDates(List<Date> dates);

    /**
     * The product's age bands, holding the traveller counts.
     */
    List<AgeBand> getAgeBands();

    CharSequence getTravelersText();

    /**
     * The offered grades changed (the travellers did): the chosen grade and the travellers' details
     * no longer hold.
     */
    void setTourGrades(List<TourGrade> grades);

    TourGrade getTourGrade();

    void setTourGrade(TourGrade grade);

    void setPickupHotel(String hotelId, String text);

    String getPickupHotelId();

    CharSequence getPickupHotelText();

    List<BookingQuestionAnswer> getAnswers();

    void setAnswers(List<BookingQuestionAnswer> answers);

    List<Traveller> getTravellers();

    void setTravellers(List<Traveller> travellers);

    Booker getBooker();

    void setBooker(Booker booker);

    void setLanguageCode(String code);

    CharSequence getSpecialRequirements();

    void setSpecialRequirements(String text);

    CcPayDetail getPayDetail();

    void setPayDetail(CcPayDetail payDetail);

    /**
     * Prices the booking; it blocks.
     */
    Offer requestOffer() throws Exception;

    /**
     * Books and pays; it blocks.
     */
    Itinerary book() throws Exception;

    Itinerary getItinerary();

    void setItinerary(Itinerary itinerary);
}
