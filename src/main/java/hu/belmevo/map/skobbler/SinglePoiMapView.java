/*
 * Map view that inflates the single_poi_mapview layout into itself, with all map behavior
 * inherited from MapViewBase.
 */
package hu.belmevo.map.skobbler;

import android.content.Context;
import android.util.AttributeSet;

import hu.belmevo.bundle.Washington_lite.R;

public class SinglePoiMapView extends MapViewBase {

	public SinglePoiMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SinglePoiMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SinglePoiMapView(Context context) {
        super(context);
    }

	@Override
	protected void inflateLayout(Context context) {
		 // This layout must also provide R.id.mapView and R.id.map_background, which the base
		 // class looks up.
		 inflate(context, R.layout.single_poi_mapview, this);
	}


}
