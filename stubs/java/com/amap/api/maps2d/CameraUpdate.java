/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map needs the vendor's tile servers. Written from this
 * app's calls (message/chat/MapViewActivity, MapLocationActivity): a plain view that records markers and camera
 * moves and draws a plain background with the markers as dots. This file: CameraUpdate, one camera move made by CameraUpdateFactory.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLngBounds;

public class CameraUpdate {

    /** The new zoom level, or null to keep it. */
    final Float zoom;
    /** A box to fit in the view, less padding pixels on each side, or null. */
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(Float zoom, LatLngBounds bounds, int padding) {
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
