/*
 * Owns the four HUD layouts in a view and keeps exactly one visible as activeLayout. Navigation
 * updates go to layout1 or layout2, and driving updates go to layout3 or layout4, chosen from
 * NotificationService.navigationInfo and the saved layout settings. After start, the shared
 * navigation and location managers call this class, which forwards each update to activeLayout and
 * switches layouts when navigation begins or ends. Static helpers turn the per-slot info settings
 * into display text and icon resources for the value setters.
 */
package com.ixvirix.app.Hud;

import android.content.Context;
import android.view.View;

import com.ixvirix.app.Managers.LocationManager;
import com.ixvirix.app.Managers.NavigationManager;
import com.ixvirix.app.R;
import com.ixvirix.app.Settings;
import com.telberix.lib.NotificationService;
import com.telberix.lib.Parsing.NavigationInfo;

import java.text.DateFormat;
import java.util.Date;

public class HudManager implements NavigationManager.Listener, LocationManager.Listener {
    Layout1 layout1;
    Layout2 layout2;
    Layout3 layout3;
    Layout4 layout4;
    /**
     * Null only until the constructor's selectHud call, after which every callback relies on it
     * being set.
     */
    HudLayout activeLayout = null;

    /**
     * The view must contain all four layout ids, and each layout receives the same listener before
     * one is selected.
     */
    public HudManager(Context context, HudLayout.Listener listener, View view) {
        layout1 = view.findViewById(R.id.layout_hud1);
        layout2 = view.findViewById(R.id.layout_hud2);
        layout3 = view.findViewById(R.id.layout_hud3);
        layout4 = view.findViewById(R.id.layout_hud4);

        layout1.setListener(listener);
        layout2.setListener(listener);
        layout3.setListener(listener);
        layout4.setListener(listener);

        selectHud(context);
    }

    /**
     * Registers this manager with the shared managers so their updates reach activeLayout; call
     * stop with the same context to unregister.
     */
    public void start(Context context) {
        Settings.navigationManager.setListener(this);
        Settings.locationManager.setListener(context, this);
    }

    public void stop(Context context) {
        Settings.navigationManager.setListener(null);
        Settings.locationManager.setListener(context, null);
    }

    public void setMirrorMode(boolean isMirrorModeOn) {
        activeLayout.setMirrorMode(isMirrorModeOn);
    }

    /**
     * Hides all four layouts, then shows one. Without navigation info, layout4 is shown when the
     * Driving layout setting is 3 and layout3 otherwise. With navigation info, layout2 is shown
     * when the Navigation layout setting is 1 and layout1 otherwise. Only the driving branch calls
     * activate, which attaches the compass.
     */
    public void selectHud(Context context) {
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
        layout4.setVisibility(View.GONE);

        if (NotificationService.navigationInfo == null) {
            if (Settings.get(HudLayout.Type.Driving).getLayout(context) != 3) {
                layout3.setVisibility(View.VISIBLE);
                layout3.activate();
                activeLayout = layout3;
            } else {
                layout4.setVisibility(View.VISIBLE);
                layout4.activate();
                activeLayout = layout4;
            }
        } else {
            if (Settings.get(HudLayout.Type.Navigation).getLayout(context) != 1) {
                layout1.setVisibility(View.VISIBLE);
                activeLayout = layout1;
            } else {
                layout2.setVisibility(View.VISIBLE);
                activeLayout = layout2;
            }
        }
    }

    @Override
    public void onLocationInfo(Context context, LocationManager.LocationInfo locationInfo) {
        activeLayout.onLocationInfo(context, locationInfo);
    }

    @Override
    public void onNavigationInfo(Context context, NavigationInfo navigationInfo) {
        // Navigation that starts while a driving layout shows brings up a navigation layout.
        if (activeLayout == layout3 || activeLayout == layout4)
            selectHud(context);
        // If navigation info is still null after reselection, a driving layout stays active and
        // ignores this update.
        activeLayout.onNavigationInfo(context, navigationInfo);
    }

    @Override
    public void onNavigationInfoRemoved(Context context) {
        // The old layout is told first; selectHud then switches to a driving layout if
        // NotificationService.navigationInfo is null by then.
        activeLayout.onNavigationInfoRemoved(context);
        selectHud(context);
    }

    private static String getCurrentTime() {
        // A short time format such as "3:45 PM" is split on whitespace and reduced to its first
        // token, "3:45". A format with no spaces, such as "15:45", is returned whole, and so is a
        // blank string, since its only token is empty.
        String currentTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
        String[] tokens = currentTime.trim().split("\\s+");
        if(tokens.length > 0 && tokens[0] != null && !tokens[0].isEmpty()) {
            currentTime = tokens[0];
        }
        return currentTime;
    }

    /**
     * Reads the setting for the given slot and compares it with the InfoType ordinals. It returns
     * text only for CurrentTime, TripDuration, TripLength, Altitude and AverageSpeed. Off, Eta,
     * Duration, Length and unknown values return null, and callers then leave the slot's text
     * unchanged.
     */
    public static String selectLocationInfo(Context context, HudLayout.Type type, LocationManager.LocationInfo locationInfo, HudLayout.InfoNumber infoNumber) {
        String info = null;
        if (Settings.get(type).getInfo(context, infoNumber.ordinal()) == HudLayout.InfoType.CurrentTime.ordinal())
            info = getCurrentTime();
        else if (Settings.get(type).getInfo(context, infoNumber.ordinal()) == HudLayout.InfoType.TripDuration.ordinal())
            info = locationInfo.getTripDuration(context);
        else if (Settings.get(type).getInfo(context, infoNumber.ordinal()) == HudLayout.InfoType.TripLength.ordinal())
            info = locationInfo.getTripDistance(context);
        else if (Settings.get(type).getInfo(context, infoNumber.ordinal()) == HudLayout.InfoType.Altitude.ordinal())
            info = locationInfo.getCurrentElevation(context);
        else if (Settings.get(type).getInfo(context, infoNumber.ordinal()) == HudLayout.InfoType.AverageSpeed.ordinal())
            info = locationInfo.getTripAverageSpeed(context);
        return info;
    }

    /**
     * The navigation counterpart answers only CurrentTime, Eta, Duration and Length and returns
     * null otherwise. A slot set to Altitude is therefore filled only by location updates, and
     * CurrentTime is refreshed by both kinds of update.
     */
    public static String selectNavigationInfo(Context context, HudLayout.Type type, NavigationInfo navigationInfo, HudLayout.InfoNumber infoNumber) {
        String info = null;
        if (Settings.get(type).getInfo(context, infoNumber.ordinal()) == HudLayout.InfoType.CurrentTime.ordinal())
            info = getCurrentTime();
        else if (Settings.get(type).getInfo(context, infoNumber.ordinal()) == HudLayout.InfoType.Eta.ordinal())
            info = navigationInfo.eta;
        else if (Settings.get(type).getInfo(context, infoNumber.ordinal()) == HudLayout.InfoType.Duration.ordinal())
            info = navigationInfo.duration;
        else if (Settings.get(type).getInfo(context, infoNumber.ordinal()) == HudLayout.InfoType.Length.ordinal())
            info = navigationInfo.length;
        return info;
    }

    /**
     * Returns -1 for Off as the marker for no icon; callers test for -1 and clear the image
     * instead of loading a drawable.
     */
    public static int selectInfoIcon(HudLayout.InfoType infoType) {
        switch (infoType) {
            case Off:
            default:
                return -1;

            case CurrentTime:
                return R.drawable.ic_time;

            case Eta:
                return R.drawable.ic_eta;

            case Duration:
                return R.drawable.ic_duration;

            case Length:
                return R.drawable.ic_length;

            case TripDuration:
                return R.drawable.ic_trip_duration;

            case TripLength:
                return R.drawable.ic_trip_length;

            case Altitude:
                return R.drawable.ic_height;

            case AverageSpeed:
                return R.drawable.ic_speed;
        }
    }
}
