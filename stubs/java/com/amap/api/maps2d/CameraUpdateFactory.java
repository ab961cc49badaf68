/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map needs the vendor's tile servers. Written from this
 * app's calls (message/chat/MapViewActivity, MapLocationActivity): a plain view that records markers and camera
 * moves and draws a plain background with the markers as dots. This file: CameraUpdateFactory.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(Float.valueOf(zoom), null, 0);
    }

    /** Centres on the box and takes the largest zoom at which it fits the view less padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, bounds, padding);
    }
}
