/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map needs the vendor's tile servers. Written from this
 * app's calls (message/chat/MapViewActivity, MapLocationActivity): a plain view that records markers and camera
 * moves and draws a plain background with the markers as dots. This file: model.BitmapDescriptor.
 */
package com.amap.api.maps2d.model;

/** A marker icon: the drawable resource it comes from (the stand-in draws markers as dots). */
public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
