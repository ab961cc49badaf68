/*
 * Stand-in for the AMap location SDK's provider names (com.amap.api.location.LocationProviderProxy), written from
 * this app's calls.
 */
package com.amap.api.location;

public class LocationProviderProxy {

    /** The vendor's network provider; LocationManagerProxy maps it to the platform's network, else gps, else passive. */
    public static final String AMapNetwork = "lbs";
}
