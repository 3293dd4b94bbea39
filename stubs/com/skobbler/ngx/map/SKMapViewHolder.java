/*
 * Stands in for the Skobbler SKMaps SDK's SKMapViewHolder (served only by its vendor): the layout
 * view that holds the map surface and makes it anew on each resume.
 */
package com.skobbler.ngx.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SKMapViewHolder extends FrameLayout {

    private final SKMapSurfaceView mapSurfaceView;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SKMapViewHolder(Context context) {
        this(context, null);
    }

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapSurfaceView = new SKMapSurfaceView(context);
        addView(mapSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    public void setMapSurfaceListener(SKMapSurfaceListener listener) {
        mapSurfaceView.listener = listener;
    }

    /** The listener hears that the surface is created once the main looper runs. */
    public void onResume() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mapSurfaceView.listener != null) {
                    mapSurfaceView.listener.onSurfaceCreated(SKMapViewHolder.this);
                }
            }
        });
    }

    /** The stand-in renders only when drawn, so there is nothing to stop. */
    public void onPause() {
    }
}
