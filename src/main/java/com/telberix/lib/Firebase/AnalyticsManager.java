package com.telberix.lib.Firebase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telberix.lib.TelbeRix;

/**
 * Reports which Google Maps version the parsers meet.
 */
public class AnalyticsManager {

    /**
     * Logs the installed Google Maps versionCode, or 0 when Maps is missing.
     */
    public static void logMapsVersion(Context context) {
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(TelbeRix.GOOGLE_MAPS_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        Bundle bundle = new Bundle();
        bundle.putInt("maps_version", version);
        FirebaseAnalytics.getInstance(context).logEvent("maps_version", bundle);
    }
}
