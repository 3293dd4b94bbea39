/*
 * Marker view for a POI. setPOI records the POI's URI and shows a default drawable chosen by
 * whether the POI is an Attraction, and a loaded bitmap later replaces it through onImageLoaded.
 * equals and hashCode both use the URI and bitmap, so two views for the same POI with the same
 * image count as equal. Each constructor calls init, which calls the overridable inflateLayout
 * before looking up poi_image, so subclasses supply their layout there.
 */
package hu.belmevo.poi;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pocketguideapp.sdk.download.ImageLoadListener;
import com.pocketguideapp.sdk.poi.PointOfInterest;
import com.pocketguideapp.sdk.resource.Resource;

import hu.belmevo.bundle.Washington_lite.R;

import org.springframework.util.ObjectUtils;

public class SkTopPoiView extends LinearLayout implements ImageLoadListener{

    private Uri poiUri;
    private ImageView imageView;
    private Bitmap bitmap;

    public SkTopPoiView(Context context) {
        super(context);
        init(context);
    }

    public SkTopPoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SkTopPoiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        inflateLayout(context);
        imageView = findViewById(R.id.poi_image);
    }

    public void setPOI(PointOfInterest place) {
        poiUri = place.getUri();
        imageView.setImageDrawable(ContextCompat.getDrawable(
                getContext(), place.getType()
                == Poi.PoiType.Attraction ? R.drawable.poi_highlight_default : R.drawable.service_highlight_default));
    }

    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.top_poi_marker, this);
    }

    /**
     * Keeps the bitmap for equals and hashCode as well as showing it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /**
     * A view without a URI equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SkTopPoiView &&
               poiUri != null &&
               poiUri.equals(((SkTopPoiView)o).poiUri) &&
               ObjectUtils.nullSafeEquals(bitmap, ((SkTopPoiView)o).bitmap);
    }

    /**
     * Built from the same two fields that equals compares, so equal views give equal hashes.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 31 * hash + (null == poiUri ? 0 : poiUri.hashCode());
        hash = 42 * hash + (bitmap != null ? bitmap.hashCode() : 0);
        return hash;
    }

    /**
     * Called by the image loader. A failure leaves the default drawable from setPOI in place.
     */
    @Override
    public void onImageLoaded(Resource resource, Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    public void onImageFailed(Resource resource) {
    }
}
