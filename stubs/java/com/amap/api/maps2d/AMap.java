/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map needs the vendor's tile servers. Written from this
 * app's calls (message/chat/MapViewActivity, MapLocationActivity): a plain view that records markers and camera
 * moves and draws a plain background with the markers as dots. This file: AMap, the map controller of a MapView.
 */
package com.amap.api.maps2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    /** Called once the map view has its size (posted to the main thread). */
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    /** Receives the picture of the map view. */
    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 10f;
    OnMapLoadedListener onMapLoadedListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.zoom != null) {
            zoom = clampZoom(update.zoom.floatValue());
        }
        if (update.bounds != null) {
            fit(update.bounds, update.padding);
        }
        mapView.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
        mapView.postMapLoaded();
    }

    /** Draws the map view (background, markers and any child views) into a bitmap and hands it to listener. */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(mapView.getWidth(), 1), Math.max(mapView.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        listener.onMapScreenShot(bitmap);
    }

    /** Where the camera is now. */
    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /** The markers added so far. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Screen position (x, y in pixels of the map view) of point, in the Web Mercator projection (256 px tiles). */
    float[] toScreenLocation(LatLng point) {
        return new float[] {
                (float) (mapView.getWidth() / 2.0 + worldX(point.longitude, zoom) - worldX(target.longitude, zoom)),
                (float) (mapView.getHeight() / 2.0 + worldY(point.latitude, zoom) - worldY(target.latitude, zoom)) };
    }

    /** Centre on the box and take the largest zoom at which it fits the view less padding on each side. */
    private void fit(LatLngBounds bounds, int padding) {
        double midY = (worldY(bounds.southwest.latitude, 0) + worldY(bounds.northeast.latitude, 0)) / 2;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * midY / 256))));
        target = new LatLng(latitude, (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        double spanX = worldX(bounds.northeast.longitude, 0) - worldX(bounds.southwest.longitude, 0);
        double spanY = worldY(bounds.southwest.latitude, 0) - worldY(bounds.northeast.latitude, 0);
        int width = mapView.getWidth() - 2 * padding;
        int height = mapView.getHeight() - 2 * padding;
        double fitZoom = MAX_ZOOM;
        if (spanX > 0 && width > 0) {
            fitZoom = Math.min(fitZoom, Math.log(width / spanX) / Math.log(2));
        }
        if (spanY > 0 && height > 0) {
            fitZoom = Math.min(fitZoom, Math.log(height / spanY) / Math.log(2));
        }
        zoom = clampZoom((float) fitZoom);
    }

    private static float clampZoom(float value) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
    }

    private static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    private static double worldY(double latitude, float zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }
}
