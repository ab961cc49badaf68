/*
 * Stand-in for the AMap location SDK's listener (com.amap.api.location.AMapLocationListener): the served SDK's
 * listener does not extend android.location.LocationListener, which this app's implementers (CycleLocateService,
 * the publish activities) rely on. Written from those callers.
 */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * LocationManagerProxy calls onLocationChanged(AMapLocation) with each fix and hands on the platform's
 * provider status calls (onStatusChanged, onProviderEnabled, onProviderDisabled).
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
