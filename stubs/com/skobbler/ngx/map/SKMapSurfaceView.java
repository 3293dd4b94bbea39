/*
 * Stands in for the Skobbler SKMaps SDK's SKMapSurfaceView (served only by its vendor): a plain
 * map view with no map data. It keeps the camera (centre, zoom, bearing) in Web Mercator, draws
 * the current route, the custom POIs, the annotations and the current position on a plain
 * background, and turns touches into the listener's pan, zoom, tap and selection calls.
 */
package com.skobbler.ngx.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SKMapSurfaceView extends View {

    /** How the device is held. */
    public enum SKOrientationType {
        PORTRAIT, LANDSCAPE_RIGHT, LANDSCAPE_LEFT, PORTRAIT_UPSIDEDOWN
    }

    private static final int TILE_SIZE = 256;

    private final SKMapSettings mapSettings = new SKMapSettings();

    private final List<SKAnnotation> annotations = new CopyOnWriteArrayList<SKAnnotation>();

    private final List<SKMapCustomPOI> customPOIs = new CopyOnWriteArrayList<SKMapCustomPOI>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final GestureDetector gestureDetector;

    /** Taps closer than this to a marker select it. */
    private final float tapRadius;

    SKMapSurfaceListener listener;

    /** The centre in Mercator world units, 0..1 from west and from north. */
    private volatile double centerX = 0.5;

    private volatile double centerY = 0.5;

    private volatile float zoom = 17;

    private volatile float bearing;

    private SKOrientationType orientationType = SKOrientationType.PORTRAIT;

    private boolean accuracyCircleShown;

    private boolean panning;

    public SKMapSurfaceView(Context context) {
        super(context);
        tapRadius = 24 * context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new Gestures());
    }

    public SKMapSettings getMapSettings() {
        return mapSettings;
    }

    /**
     * The stub ignores duration and sets the centre at once, where the SDK's call animates the
     * move; the listener still hears of the new region through regionChanged.
     */
    public void animateToLocation(SKCoordinate location, int duration) {
        centerX = worldX(location.getLongitude());
        centerY = worldY(location.getLatitude());
        regionChanged();
    }

    /**
     * The stub ignores restricted and duration and sets the bearing at once, where the SDK's call
     * animates the turn; the stub's onDraw never rotates the map by the bearing.
     */
    public void animateToBearing(float bearing, boolean restricted, int duration) {
        this.bearing = bearing;
        postInvalidate();
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(mapSettings.minZoom, Math.min(mapSettings.maxZoom, zoom));
        regionChanged();
    }

    public float getZoomLevel() {
        return zoom;
    }

    public SKCoordinateRegion getCurrentMapRegion() {
        return new SKCoordinateRegion(new SKCoordinate(longitude(centerX), latitude(centerY)), zoom);
    }

    public void setOrientationType(SKOrientationType orientationType) {
        this.orientationType = orientationType;
    }

    public void showAccuracyCircle(boolean shown) {
        accuracyCircleShown = shown;
        postInvalidate();
    }

    /** Makes the position the positioner's current one, which the map shows. */
    public void setPositionAsCurrent(SKCoordinate position, float accuracy, boolean calculateHeading) {
        SKPositionerManager.getInstance().reportNewGPSPosition(new SKPosition(position, accuracy));
        postInvalidate();
    }

    /** Adds the annotation, or moves it to the top when it is already shown. */
    public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animation) {
        annotations.remove(annotation);
        annotations.add(annotation);
        postInvalidate();
    }

    /** The annotations shown, bottom first. */
    public List<SKAnnotation> getAnnotations() {
        return annotations;
    }

    public void addCustomPOI(SKMapCustomPOI customPOI) {
        customPOIs.add(customPOI);
        postInvalidate();
    }

    public void deleteAllAnnotationsAndCustomPOIs() {
        annotations.clear();
        customPOIs.clear();
        postInvalidate();
    }

    public SKScreenPoint coordinateToPoint(SKCoordinate coordinate) {
        double scale = scale();
        return new SKScreenPoint(
                (float) ((worldX(coordinate.getLongitude()) - centerX) * scale + getWidth() / 2f),
                (float) ((worldY(coordinate.getLatitude()) - centerY) * scale + getHeight() / 2f));
    }

    public SKCoordinate pointToCoordinate(SKScreenPoint point) {
        double scale = scale();
        return new SKCoordinate(longitude(centerX + (point.getX() - getWidth() / 2f) / scale),
                latitude(centerY + (point.getY() - getHeight() / 2f) / scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(238, 234, 226));
        float density = getResources().getDisplayMetrics().density;
        SKRouteInfo route = SKRouteManager.getInstance().getCurrentRoute();
        if (route != null) {
            paint.setColor(Color.rgb(66, 133, 244));
            paint.setStrokeWidth(5 * density);
            SKScreenPoint from = null;
            for (SKCoordinate point : route.getPoints()) {
                SKScreenPoint to = coordinateToPoint(point);
                if (from != null) {
                    canvas.drawLine(from.getX(), from.getY(), to.getX(), to.getY(), paint);
                }
                from = to;
            }
        }
        paint.setColor(Color.rgb(63, 81, 181));
        for (SKMapCustomPOI poi : customPOIs) {
            if (poi.getLocation() != null) {
                SKScreenPoint point = coordinateToPoint(poi.getLocation());
                canvas.drawCircle(point.getX(), point.getY(), 6 * density, paint);
            }
        }
        for (SKAnnotation annotation : annotations) {
            SKAnnotationView annotationView = annotation.getAnnotationView();
            View view = annotationView == null ? null : annotationView.getView();
            if (annotation.getLocation() != null && zoom >= annotation.getMininumZoomLevel()
                    && view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                Drawable drawable = ((ImageView) view).getDrawable();
                SKScreenPoint point = coordinateToPoint(annotation.getLocation());
                int left = (int) (point.getX() + annotation.getOffset().getX()) - drawable.getIntrinsicWidth() / 2;
                int bottom = (int) (point.getY() + annotation.getOffset().getY());
                drawable.setBounds(left, bottom - drawable.getIntrinsicHeight(),
                        left + drawable.getIntrinsicWidth(), bottom);
                drawable.draw(canvas);
            }
        }
        SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition();
        if (position != null) {
            SKScreenPoint point = coordinateToPoint(position.getCoordinate());
            if (accuracyCircleShown) {
                double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(
                        position.getCoordinate().getLatitude())) / scale();
                paint.setColor(Color.argb(48, 66, 133, 244));
                canvas.drawCircle(point.getX(), point.getY(),
                        (float) (position.getHorizontalAccuracy() / metresPerPixel), paint);
            }
            paint.setColor(Color.rgb(66, 133, 244));
            canvas.drawCircle(point.getX(), point.getY(), 7 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SKScreenPoint point = new SKScreenPoint(event.getX(), event.getY());
        if (listener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listener.onMapActionDown(point);
        }
        gestureDetector.onTouchEvent(event);
        if (listener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (panning) {
                panning = false;
                listener.onMapRegionChangeEnded(getCurrentMapRegion());
            }
            listener.onMapActionUp(point);
        }
        return true;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent first, MotionEvent event, float dx, float dy) {
            if (!mapSettings.panningEnabled) {
                return false;
            }
            centerX += dx / scale();
            centerY += dy / scale();
            invalidate();
            if (listener != null) {
                if (!panning) {
                    panning = true;
                    listener.onMapRegionChangeStarted(getCurrentMapRegion());
                }
                listener.onActionPan();
                listener.onMapRegionChanged(getCurrentMapRegion());
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            select(new SKScreenPoint(event.getX(), event.getY()));
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (listener != null) {
                listener.onDoubleTap(new SKScreenPoint(event.getX(), event.getY()));
            }
            if (mapSettings.zoomingEnabled) {
                setZoom(zoom + 1);
                if (listener != null) {
                    listener.onActionZoom();
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (listener != null) {
                listener.onLongPress(new SKScreenPoint(event.getX(), event.getY()));
            }
        }
    }

    /** The top annotation under the tap, else the custom POI or POIs under it, else a plain tap. */
    private void select(SKScreenPoint tap) {
        if (listener == null) {
            return;
        }
        for (int i = annotations.size() - 1; i >= 0; i--) {
            SKAnnotation annotation = annotations.get(i);
            if (annotation.getLocation() != null && zoom >= annotation.getMininumZoomLevel()
                    && isNear(annotation.getLocation(), tap)) {
                listener.onAnnotationSelected(annotation);
                return;
            }
        }
        List<SKMapCustomPOI> hits = new ArrayList<SKMapCustomPOI>();
        for (SKMapCustomPOI poi : customPOIs) {
            if (poi.getLocation() != null && isNear(poi.getLocation(), tap)) {
                hits.add(poi);
            }
        }
        if (hits.size() == 1) {
            listener.onCustomPOISelected(hits.get(0));
        } else if (hits.size() > 1) {
            List<Integer> ids = new ArrayList<Integer>(hits.size());
            for (SKMapCustomPOI poi : hits) {
                ids.add(poi.getUniqueID());
            }
            listener.onPOIClusterSelected(new SKPOICluster(ids));
        } else {
            listener.onSingleTap(tap);
        }
    }

    private boolean isNear(SKCoordinate coordinate, SKScreenPoint tap) {
        SKScreenPoint point = coordinateToPoint(coordinate);
        return Math.hypot(point.getX() - tap.getX(), point.getY() - tap.getY()) <= tapRadius;
    }

    /** Redraws and tells the listener of the new region on the main thread. */
    private void regionChanged() {
        postInvalidate();
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onMapRegionChanged(getCurrentMapRegion());
                }
            }
        });
    }

    private double scale() {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitude(double worldX) {
        return worldX * 360 - 180;
    }

    private static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
