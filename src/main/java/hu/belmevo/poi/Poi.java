package hu.belmevo.poi;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.poi.PointOfInterest;

import fi.foyt.foursquare.api.entities.AttributeGroup;
import fi.foyt.foursquare.api.entities.CompactVenue;
import fi.foyt.foursquare.api.entities.CompleteVenue;
import fi.foyt.foursquare.api.entities.Contact;
import fi.foyt.foursquare.api.entities.Phrase;
import fi.foyt.foursquare.api.entities.Photo;
import fi.foyt.foursquare.api.entities.venue.Hours;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Foursquare venue kept as a POI: its poi row (id, name, kind, place) and the venue data last
 * stored for it, which holds the details once they were fetched.
 */
public class Poi extends com.pocketguideapp.sdk.poi.Poi implements PointOfInterest {

    private final String foursquareId;
    private final CompactVenue venue;

    /**
     * @param c a row of the poi table with the foursquare_id of its foursquare_poi row
     */
    public Poi(Cursor c, CompactVenue venue) {
        super(c);
        this.foursquareId = c.getString(c.getColumnIndexOrThrow("foursquare_id"));
        this.venue = venue;
    }

    /**
     * The local POI id as text, the key of {@link FoursquarePoiDao#findById(String)}.
     */
    public String getVenueId() {
        return String.valueOf(getId());
    }

    /**
     * The venue's own uri, which opens the venue page; its last segment is {@link #getVenueId()}.
     */
    @Override
    public Uri getUri() {
        return ContentUris.withAppendedId(ProviderUris.VENUES, getId());
    }

    public Long getLocalId() {
        return getId();
    }

    public String getFoursquareId() {
        return foursquareId;
    }

    CompactVenue venue() {
        return venue;
    }

    /**
     * Only a venue fetched on its own (not found by a search) has details.
     */
    @Override
    public boolean hasDetails() {
        return venue instanceof CompleteVenue;
    }

    private CompleteVenue details() {
        return hasDetails() ? (CompleteVenue) venue : null;
    }

    @Override
    public String getDescription() {
        return hasDetails() ? details().getDescription() : null;
    }

    public String[] getTags() {
        return hasDetails() ? details().getTags() : null;
    }

    /**
     * Its address, shown where attractions show their highlight.
     */
    @Override
    public CharSequence getHighlight() {
        return getAddress();
    }

    /**
     * Venues are not part of the audio guide, so none is ever heard.
     */
    @Override
    public boolean isVisited() {
        return false;
    }

    public String getAddress() {
        return venue.getLocation() != null ? venue.getLocation().getAddress() : null;
    }

    public Hours getHours() {
        return venue.getHours();
    }

    public Contact getContact() {
        return venue.getContact();
    }

    public String getWebsiteUrl() {
        return venue.getUrl();
    }

    public String getFoursquareUrl() {
        return hasDetails() ? details().getCanonicalUrl() : null;
    }

    /**
     * Foursquare rates 0..10; the app shows 0..5.
     */
    public float getRating() {
        return venue.getRating() != null ? venue.getRating() / 2f : 0f;
    }

    /**
     * The visitors behind the rating; 0 when the venue has no rating.
     */
    @Override
    public int getRatingCount() {
        if (venue.getRating() == null) {
            return 0;
        }
        return venue.getStats() != null && venue.getStats().getUsersCount() != null
                ? Math.max(1, venue.getStats().getUsersCount()) : 1;
    }

    /**
     * The urls of the venue's best photo, in its original size.
     */
    public List<String> getImages() {
        List<String> images = new ArrayList<>();
        Photo photo = hasDetails() ? details().getBestPhoto() : null;
        if (photo != null && photo.getPrefix() != null) {
            images.add(photo.getPrefix() + "original" + photo.getSuffix());
        }
        return images;
    }

    /**
     * The served Foursquare client does not read attributes, so none are kept.
     */
    public List<AttributeGroup> getAttributeGroups() {
        return Collections.emptyList();
    }

    /**
     * The served Foursquare client does not read phrases, so none are kept.
     */
    public List<Phrase> getPhrases() {
        return Collections.emptyList();
    }
}
