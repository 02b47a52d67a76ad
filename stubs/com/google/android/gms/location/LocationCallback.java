// Stand-in for Google Play services' fused location provider: receiver of location results.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
