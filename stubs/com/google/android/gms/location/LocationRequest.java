// Stand-in for Google Play services' fused location provider: how often fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    long getInterval() {
        return interval;
    }

    /** The platform's GPS provider has no separate fastest rate. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Fixes always come from GPS, the high-accuracy provider. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
