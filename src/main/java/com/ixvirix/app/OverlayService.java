/*
 * An accessibility service that shows the overlay while events come from the maps package and
 * hides it when events arrive from other packages.
 */
package com.ixvirix.app;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.ixvirix.app.Managers.OverlayManager;

public class OverlayService extends AccessibilityService {

    long lastGoogleMapsEvent = 0;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // A flag set before opening accessibility settings is cleared here and the main activity
        // comes back; NEW_TASK is needed to start an activity from a service.
        if (Settings.getLaunchedAccessibilitySettings(this)) {
            Settings.setLaunchedAccessibilitySettings(this, false);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        if (event != null && event.getPackageName() != null && event.getClassName() != null) {
            if (event.getPackageName().equals(Settings.GOOGLE_MAPS_PACKAGE)) {
                // The timestamp lets events from other packages that arrive right after a maps
                // event leave the overlay up.
                lastGoogleMapsEvent = System.currentTimeMillis();
                OverlayManager.showOverlay(this);
            } else {
                // hide the overlay only once the last Google Maps event is more than 200 ms old
                if (System.currentTimeMillis() - lastGoogleMapsEvent > 200L) {
                    OverlayManager.hideOverlay(this);
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
    }
}
