/*
 * Stand-in for the AMap location SDK's manager (com.amap.api.location.LocationManagerProxy), which the served SDK
 * versions no longer have. Written from this app's calls (CycleLocateService, FriendCirclePublishActivity,
 * TripArticleActivity, MicroTripArticlePublishActivity). It hands on to the platform's
 * android.location.LocationManager, so the fixes are the device's (under Robolectric, what the location shadow holds).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The platform listener registered for each of the caller's listeners. */
    private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Registers listener for fixes of provider ("lbs" = LocationProviderProxy.AMapNetwork, or a platform provider
     * name) at most every minTime ms / minDistance m, delivered on the main thread. When the device already has a
     * last known fix, that one is delivered first, right away.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        final LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        relays.put(listener, relay);
        locationManager.requestLocationUpdates(toPlatformProvider(provider), minTime, minDistance, relay,
                Looper.getMainLooper());
        final Location last = lastKnownLocation();
        if (last != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Not if the listener was removed or registered anew meanwhile.
                    if (relays.get(listener) == relay) {
                        listener.onLocationChanged(new AMapLocation(last));
                    }
                }
            });
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener relay = relays.remove(listener);
        if (relay != null) {
            locationManager.removeUpdates(relay);
        }
    }

    /**
     * Nothing to switch: the provider for "lbs" is chosen from the platform's enabled providers when requested.
     */
    public void setGpsEnable(boolean enable) {
    }

    /** Removes every listener this proxy registered. */
    public void destroy() {
        for (LocationListener relay : relays.values()) {
            locationManager.removeUpdates(relay);
        }
        relays.clear();
    }

    private String toPlatformProvider(String provider) {
        if (!LocationProviderProxy.AMapNetwork.equals(provider)) {
            return provider;
        }
        List<String> enabled = locationManager.getProviders(true);
        if (enabled.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (enabled.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return LocationManager.PASSIVE_PROVIDER;
    }

    /** The newest last known fix of the enabled providers, or null. */
    private Location lastKnownLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
