/*
 * Map view that inflates the sk_mapview layout into itself and takes all other behavior from
 * MapViewBase.
 */
package hu.belmevo.map.skobbler;

import android.content.Context;
import android.util.AttributeSet;

import hu.belmevo.bundle.Washington_lite.R;

/**
 * custom mapview component based on SKMapSurfaceView
 */
public class SKMapView extends MapViewBase {

	public SKMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SKMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SKMapView(Context context) {
        super(context);
    }

    /**
     * Runs from MapViewBase.initView before the holder lookup, so this layout must contain
     * R.id.mapView and R.id.map_background.
     */
    @Override
	protected void inflateLayout(Context context) {
		 inflate(context, R.layout.sk_mapview, this);
	}

	@Override
	protected void initView(Context context) {
		super.initView(context);
	}

}
