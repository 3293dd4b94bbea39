package com.pocketguideapp.viatorsdk;

import com.pocketguideapp.viatorsdk.model.AgeBand;
import com.pocketguideapp.viatorsdk.model.Attraction;
import com.pocketguideapp.viatorsdk.model.BookingRequest;
import com.pocketguideapp.viatorsdk.model.Hotel;
import com.pocketguideapp.viatorsdk.model.Itinerary;
import com.pocketguideapp.viatorsdk.model.Offer;
import com.pocketguideapp.viatorsdk.model.Product;
import com.pocketguideapp.viatorsdk.model.TourGrade;
import com.pocketguideapp.viatorsdk.model.ViatorCategory;

import java.util.Date;
import java.util.List;

/**
 * The Viator API: products, availability, hotels, offers and booking. Each call blocks, so it runs
 * off the main thread; a refusal by the API is thrown as a {@link ViatorException}.
 */
public interface ViatorClient {

    List<Product> getProducts(int destId) throws Exception;

    List<ViatorCategory> getCategories(int destId) throws Exception;

    /**
     * The attractions a place names, by their own or their destination's name.
     */
    List<Attraction> getAttractions(String place) throws Exception;

    List<Product> getAttractionProducts(int seoId) throws Exception;

    Product getProduct(String code) throws Exception;

    List<Date> getAvailableDates(String productCode) throws Exception;

    /**
     * The grades of a product on a date, priced for the travellers counted in the age bands.
     */
    List<TourGrade> getTourGrades(String productCode, List<AgeBand> ageBands, Date date) throws Exception;

    List<Hotel> getHotels(String productCode) throws Exception;

    Offer requestOffer(BookingRequest request) throws Exception;

    /**
     * Books and pays; the card details travel only in this request.
     */
    Itinerary book(BookingRequest request) throws Exception;

    String getTermsUrl();

    String getProductUrl(Product product);

    /**
     * A page of the Viator site, as parsed from its address.
     */
    class Link {

        public enum Type {
            Product, Unknown
        }

        private final Type type;
        private final String code;

        public Link(Type type, String code) {
            this.type = type;
            this.code = code;
        }

        public Type getType() {
            return type;
        }

        public String getCode() {
            return code;
        }
    }
}
