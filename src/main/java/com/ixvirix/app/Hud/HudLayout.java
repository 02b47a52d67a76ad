/*
 * Contract for a HUD view: it receives navigation and location updates, can hide its on-screen
 * controls in mirror mode, is activated when shown, and reports settings and navigate taps to a
 * Listener. HudManager holds four such layouts and forwards updates to the visible one.
 */
package com.ixvirix.app.Hud;

import com.ixvirix.app.Managers.LocationManager;
import com.ixvirix.app.Managers.NavigationManager;

public interface HudLayout extends NavigationManager.Listener, LocationManager.Listener {
    /**
     * Ordinals of Type are passed as ints, so Navigation must stay 0 and Driving 1.
     */
    enum Type {
        Navigation, Driving
    }

    enum InfoNumber {
        Info1, Info2
    }

    /**
     * Stored info settings are compared with these ordinals and turned back into values by index,
     * so reordering changes the meaning of saved settings.
     */
    enum InfoType {
        Off, CurrentTime, Eta, Duration, Length, TripDuration, TripLength, Altitude, AverageSpeed
    }

    public interface Listener {
        void onSettings();
        void onNavigate();
    }

    public void setMirrorMode(boolean isMirrorModeOn);
    void activate();
    void setListener(Listener listener);
}
