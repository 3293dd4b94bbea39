/*
 * Builds the drawing settings for node markers from display density: two centered, anti-aliased
 * text paints of 12 dp, one white and one in the app's orange, plus a marker radius of 10.5 dp. At
 * density 2, for example, text is 24 px and the radius 21 px.
 */
package hu.belmevo.map.skobbler;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

public class NodeAnnotationImageProvider {

    private final Resources resources;
    private final Paint whiteTextPaint;
    private final Paint orangeTextPaint;
    private final float markerRadius;

    @Inject
    NodeAnnotationImageProvider(
            Resources resources
    ) {
        this.resources = resources;
        final float density = resources.getDisplayMetrics().density;
        whiteTextPaint = createTextPaint(density, Color.WHITE);
        orangeTextPaint = createTextPaint(density, resources.getColor(R.color.pg_orange));
        markerRadius = density * 10.5f;
    }

    /**
     * Text size is scaled by density so labels keep the same physical size on every screen.
     */
    private Paint createTextPaint(float density, int color) {
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTextSize(12f * density);
        paint.setColor(color);
        return paint;
    }

}
