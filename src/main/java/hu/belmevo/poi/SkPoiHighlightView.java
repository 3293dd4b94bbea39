/*
 * A variant of SkTopPoiView that inflates a highlight layout and also shows the POI's highlight
 * text. The base constructors call init, which calls the overridden inflateLayout, so this layout
 * exists before titleView is looked up.
 */
package hu.belmevo.poi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pocketguideapp.sdk.poi.PointOfInterest;

import hu.belmevo.bundle.Washington_lite.R;

public class SkPoiHighlightView extends SkTopPoiView{

    private TextView titleView;

    public SkPoiHighlightView(Context context) {
        super(context);
    }

    public SkPoiHighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkPoiHighlightView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
    }

    /**
     * Runs from the superclass constructor. titleView has no field initialiser, so the value set
     * here is not overwritten afterwards.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        titleView = findViewById(R.id.textView);
    }

    /**
     * Both sides must be highlight views, so a plain SkTopPoiView with the same URI and bitmap is
     * not equal from this side.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SkPoiHighlightView && super.equals(o);
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tape_highlight_poi, this);
    }

    @Override
    public void setPOI(PointOfInterest place) {
        super.setPOI(place);
        titleView.setText(place.getHighlight());
    }
}
