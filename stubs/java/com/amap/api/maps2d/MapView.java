/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map needs the vendor's tile servers. Written from this
 * app's calls (message/chat/MapViewActivity, MapLocationActivity): a plain view that records markers and camera
 * moves and draws a plain background with the markers as dots. This file: MapView, the map view (no tiles, no network).
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.Marker;

public class MapView extends FrameLayout {

    private static final int BACKGROUND = Color.rgb(0xEE, 0xEA, 0xE0);

    private AMap map;
    /** True once the view has had a size; from then on the map counts as loaded. */
    private boolean loaded;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        dotPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    // The lifecycle calls the activity forwards: with no tiles, no threads and nothing cached there is nothing to
    // start, stop, save or free.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            postMapLoaded();
        }
    }

    /** Posts the map's OnMapLoadedListener once the view has a size. */
    void postMapLoaded() {
        if (loaded && map != null && map.onMapLoadedListener != null) {
            final AMap.OnMapLoadedListener listener = map.onMapLoadedListener;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onMapLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        if (map == null) {
            return;
        }
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            float[] point = map.toScreenLocation(marker.getPosition());
            canvas.drawCircle(point[0], point[1], radius, dotPaint);
            canvas.drawCircle(point[0], point[1], radius, ringPaint);
        }
    }
}
