/*
 * Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation), written from this app's calls.
 * It is the platform's android.location.Location as LocationManagerProxy received it; what only the vendor's
 * servers could add (the city) is left out.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final AMapLocException aMapException = new AMapLocException(0);

    /** A copy of the platform's fix: provider, time, latitude, longitude, accuracy, extras... */
    public AMapLocation(Location location) {
        super(location);
    }

    /** Every fix handed on from the platform is a good one: error code 0. */
    public AMapLocException getAMapException() {
        return aMapException;
    }

    /** The platform gives no city, so null (callers treat null as no address). */
    public String getCity() {
        return null;
    }
}
