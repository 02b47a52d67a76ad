/*
 * Wraps the fused location provider so that high-accuracy fixes reach one listener on the main
 * thread about once a second. It also offers static helpers for the fine-location permission.
 * startLocationUpdates silently does nothing without that permission, so callers check
 * hasLocationPermission or go through checkPermissions first. At most one callback is active:
 * starting again removes the previous one, and stopLocationUpdates clears it, so calling stop
 * twice is harmless.
 */
package com.ixvirix.app.Sensors;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class SensorLocation {
    public interface LocationListener {
        void onLocationChanged(Location location);
    }

    public interface RationaleListener {
        void onPermissionRationale();
    }

    /**
     * Request code passed to requestPermissions, which the activity's permission-result handler
     * can match against.
     */
    public static final int LOCATION_REQUEST_CODE = 0;

    private final FusedLocationProviderClient fusedLocationClient;
    /**
     * Non-null only while updates are requested, so it also serves as the running flag checked by
     * both start and stop.
     */
    private LocationCallback locationCallback = null;

    public SensorLocation(Activity activity) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    public void stopLocationUpdates() {
        if (locationCallback == null) {
            return;
        }

        fusedLocationClient.removeLocationUpdates(locationCallback);
        locationCallback = null;
    }

    /**
     * The listener is captured in the new callback and can only be replaced by starting again.
     */
    public void startLocationUpdates(final Activity activity, final LocationListener listener) {
        if (!hasLocationPermission(activity)) {
            return;
        }

        // Removes any active request first, so two callbacks never deliver to different listeners
        // at the same time.
        if (locationCallback != null) {
            stopLocationUpdates();
        }

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the most recent location in the delivered batch reaches the listener.
                if (locationResult == null) {
                    return;
                }

                listener.onLocationChanged(locationResult.getLastLocation());
            }
        };

        LocationRequest request = LocationRequest.create();
        // Both values are in milliseconds, so updates are requested about once a second and never
        // faster.
        request.setInterval(1000);
        request.setFastestInterval(1000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Using the main looper makes onLocationResult run on the UI thread.
        fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
    }

    /**
     * If the system says a rationale should be shown, nothing is requested here, and the listener
     * has to call requestPermissions after explaining. Otherwise the permission dialog is
     * requested immediately.
     */
    public static void checkPermissions(Activity activity, RationaleListener listener) {
        if (shouldShowRationale(activity)) {
            listener.onPermissionRationale();
            return;
        }

        SensorLocation.requestPermissions(activity);
    }

    public static boolean shouldShowRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
    }

    public static boolean hasLocationPermission(Activity activity) {
        return (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
}
