/*
 * Stores app-wide and per-HUD preferences in the private shared-preferences file named after the
 * package, and adds small helpers for installed-package checks, seasonal teaser text and view
 * screenshots. Every getter and setter opens that same file, so a value one method writes is read
 * back by another under the same key. Setters use apply, so later reads in this process see the
 * new value at once while the disk write happens in the background. HUD-specific values go through
 * HUDSettings objects kept in a static list indexed by layout type ordinal. Each object prefixes
 * its keys so the layouts never share an entry. Revoking premium calls resetPremiumSettings, which
 * removes premium-only keys globally and for every HUD, so their getters fall back to defaults.
 */
package com.ixvirix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.common.util.ArrayUtils;
import com.ixvirix.app.Hud.HudLayout;
import com.ixvirix.app.Managers.CompassManager;
import com.ixvirix.app.Managers.LocationManager;
import com.ixvirix.app.Managers.NavigationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Settings {

    private static final String USAGE_COUNTER = "usage_counter";
    private static final String GOOGLE_NOTIFICATIONS = "google_notifications";
    private static final String GOOGLE_NOTIFICATION_PARSED = "google_notification_parsed";
    private static final String LAUNCHED_NOTIFICATION_SETTINGS = "launched_notification_settings";
    private static final String LAUNCHED_ACCESSIBILITY_SETTINGS = "launched_accessibility_settings";
    private static final String SHOW_OVERLAY = "show_overlay";
    private static final String SHOW_OVERLAY_NAVIGATION_ONLY = "show_overlay_navigation";
    private static final String UNITS = "units";
    private static final String BRIGHTNESS = "brightness";
    private static final String LAUNCH_HUD = "launch_hud";
    /**
     * From here down to COLOR_SPEED the keys are only used through HUDSettings, which prepends its
     * per-type prefix, so each layout type keeps its own entry under the same name.
     */
    private static final String AUTOSTART = "autostart";
    private static final String SHOW_COMPASS = "show_compass";
    private static final String SHOW_PROGRESS = "show_progress";
    private static final String LAYOUT = "layout";
    /**
     * This is a stem, not a full key: the slot number is appended after it, so prefix "hud0" and
     * slot 0 give the key "hud0info10".
     */
    private static final String INFO = "info1";
    private static final String COLOR_DIRECTION = "color_direction";
    private static final String COLOR_DISTANCE = "color_distance";
    private static final String COLOR_INFO1 = "color_info1";
    private static final String COLOR_INFO2 = "color_info2";
    private static final String COLOR_INSTRUCTION = "color_instruction";
    private static final String COLOR_PROGRESS = "color_progress";
    private static final String COLOR_SPEED = "color_speed";

    /**
     * Shared manager instances created when the class loads; every caller reaches these same
     * objects through the static fields.
     */
    public static NavigationManager navigationManager = new NavigationManager();
    public static LocationManager locationManager = new LocationManager();
    public static CompassManager compassManager = new CompassManager();
    private static final String PREMIUM = "premium";
    public static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";
    public static final String CHARGING_STATIONS_PACKAGE = "com.ixvirix.chargingstations";
    public static final String NAVIGATION_WEAR_PACKAGE = "com.ixvirix.navigationwear";
    public static final String SPEEDLIMITS_HUD_PACKAGE = "com.ixvirix.speedlimits";

    /**
     * Anonymous ArrayList subclass filled in an instance initializer; get() indexes it by
     * HudLayout.Type ordinal, so the add order here must match the declaration order of that enum.
     */
    private static final List<HUDSettings> hudSettings = new ArrayList<HUDSettings>() {{
        add(new HUDSettings(HudLayout.Type.Navigation));
        add(new HUDSettings(HudLayout.Type.Driving));
    }};

    /**
     * Returns the installed Maps package's integer versionCode, or 0 when the package cannot be
     * found.
     */
    public static int getGoogleMapsVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(GOOGLE_MAPS_PACKAGE, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Returns the package's enabled flag rather than mere presence; an unknown package or any
     * other exception gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Read, increment, write: a stored 3 becomes 4, after which askForRating returns true.
     */
    public static void addUsage(Context context) {
        int count = getUsage(context);
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(USAGE_COUNTER, count + 1);
        editor.apply();
    }

    /**
     * Every locale country except these four codes is treated as metric.
     */
    private static boolean isMetricCountry() {
        String country = Locale.getDefault().getCountry().toUpperCase();
        return !country.equals("US") && !country.equals("GB") && !country.equals("MM") && !country.equals("LR");
    }

    /**
     * A stored 1 forces metric, 0 defers to the locale check, and any other stored value gives
     * false.
     */
    public static boolean isMetricFormat(Context context) {
        return getUnits(context) == 1 || (getUnits(context) == 0 && isMetricCountry());
    }

    public static int getUnits(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(UNITS, 0);
    }

    public static void setUnits(Context context, int units) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(UNITS, units);
        editor.apply();
    }

    /**
     * Defaults to 1 when nothing has been stored.
     */
    public static float getBrightness(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getFloat(BRIGHTNESS, 1);
    }

    public static void setBrightness(Context context, float brightness) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(BRIGHTNESS, brightness);
        editor.apply();
    }

    /**
     * Defaults to false; resetPremiumSettings removes this key, so it reads false again after
     * premium is revoked.
     */
    public static boolean getShowOverlayButton(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_OVERLAY, false);
    }

    public static void setShowOverlayButton(Context context, boolean show) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_OVERLAY, show);
        editor.apply();
    }

    /**
     * Also removed by resetPremiumSettings, falling back to false.
     */
    public static boolean getShowOverlayNavigationOnly(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_OVERLAY_NAVIGATION_ONLY, false);
    }

    public static void setShowOverlayNavigationOnly(Context context, boolean show) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_OVERLAY_NAVIGATION_ONLY, show);
        editor.apply();
    }

    static int getUsage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(USAGE_COUNTER, 0);
    }

    /**
     * True once the counter exceeds 3, that is from the fourth addUsage call onward.
     */
    static boolean askForRating(Context context) {
        return getUsage(context) > 3;
    }

    static boolean showGoogleNotifications(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(GOOGLE_NOTIFICATIONS, false);
    }

    public static void setShowGoogleNotifications(Context context, boolean showGoogleNotifications) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(GOOGLE_NOTIFICATIONS, showGoogleNotifications);
        editor.apply();
    }

    static boolean wasGoogleNotificationParsed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(GOOGLE_NOTIFICATION_PARSED, false);
    }

    public static void setWasGoogleNotificationParsed(Context context, boolean parsed) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(GOOGLE_NOTIFICATION_PARSED, parsed);
        editor.apply();
    }

    public static void setLaunchedNotificationSettings(Context context, boolean launched) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LAUNCHED_NOTIFICATION_SETTINGS, launched);
        editor.apply();
    }

    public static boolean getLaunchedAccessibilitySettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(LAUNCHED_ACCESSIBILITY_SETTINGS, false);
    }

    public static void setLaunchedAccessibilitySettings(Context context, boolean launched) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LAUNCHED_ACCESSIBILITY_SETTINGS, launched);
        editor.apply();
    }

    public static boolean getLaunchedNotificationSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(LAUNCHED_NOTIFICATION_SETTINGS, false);
    }

    public static void setLaunchHud(Context context, boolean launch) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LAUNCH_HUD, launch);
        editor.apply();
    }

    public static boolean getLaunchHud(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(LAUNCH_HUD, false);
    }

    /**
     * When revoking, premium-only keys are cleared before the flag is written, so their getters
     * revert to defaults; granting premium leaves existing values as they are.
     */
    public static void setPremium(Context context, boolean premium) {
        if (!premium) {
            resetPremiumSettings(context);
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREMIUM, premium);
        editor.apply();
    }

    /**
     * isFull returns true, so this returns true before the stored flag is ever read.
     */
    public static boolean isPremium(Context context) {
        if (isFull()) {
            return true;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(PREMIUM, false);
    }

    /**
     * The two overlay keys go in one editor, then each HUDSettings removes its own prefixed keys
     * with a separate editor and apply.
     */
    static void resetPremiumSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(SHOW_OVERLAY);
        editor.remove(SHOW_OVERLAY_NAVIGATION_ONLY);
        editor.apply();
        for (HUDSettings settings : hudSettings) {
            settings.resetPremiumSettings(context);
        }
    }

    /**
     * Relies on the list order above; an enum value whose ordinal lies past the end of the list
     * throws IndexOutOfBoundsException.
     */
    public static HUDSettings get(HudLayout.Type type) {
        return hudSettings.get(type.ordinal());
    }

    public static String getCurrentTeaserText(Context context) {
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; July reads as 6, becomes 7 and
        // matches the summer array.
        int month = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.MONTH) + 1;
        int[] spring = new int[]{3, 4, 5};
        int[] summer = new int[]{6, 7, 8};
        int[] autumn = new int[]{9, 10, 11};
        if (ArrayUtils.contains(spring, month)) return context.getString(R.string.teaser_buy_spring);
        if (ArrayUtils.contains(summer, month)) return context.getString(R.string.teaser_buy_summer);
        if (ArrayUtils.contains(autumn, month)) return context.getString(R.string.teaser_buy_autumn);
        // Months 12, 1 and 2 match none of the three arrays and fall through to the winter text.
        return context.getString(R.string.teaser_buy_winter);
    }

    /**
     * Copies the drawing cache into a new bitmap before disabling the cache, so the image survives
     * the cache being released. The copy is written as PNG to filename.png in the app cache
     * directory, replacing any earlier file of that name. Any exception is caught and ignored, so
     * the caller gets no sign of whether a file was written.
     */
    public static void takeScreenshot(Context context, View view, String filename) {
        try {
            view.setDrawingCacheEnabled(true);
            Bitmap screenShot = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            String mPath = context.getCacheDir() + "/" + filename + ".png";
            File imageFile = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                screenShot.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } finally {
                // Closing in finally releases the file stream even when compress or flush throws.
                outputStream.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Constant true; isPremium and SettingsBilling both branch on this value.
     */
    public static boolean isFull() {
        return true;
    }

    /**
     * One instance per layout type; every key it reads or writes is its prefix followed by one of
     * the outer class's key names.
     */
    public static class HUDSettings {
        HudLayout.Type hudLayoutType;
        String prefix;

        public HUDSettings(HudLayout.Type hudLayoutType) {
            this.hudLayoutType = hudLayoutType;
            // A type with ordinal 1 gets prefix "hud1", so its layout key is "hud1layout".
            prefix = "hud" + hudLayoutType.ordinal();
        }


        /**
         * Clears one info slot for each InfoNumber value, using that value's ordinal as the slot
         * number, and then removes every other prefixed key, so later reads return the getters'
         * defaults.
         */
        public void resetPremiumSettings(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for (HudLayout.InfoNumber infoNumber : HudLayout.InfoNumber.values()) {
                editor.remove(prefix + INFO + infoNumber.ordinal());
            }
            editor.remove(prefix + AUTOSTART);
            editor.remove(prefix + SHOW_COMPASS);
            editor.remove(prefix + SHOW_PROGRESS);
            editor.remove(prefix + LAYOUT);
            editor.remove(prefix + COLOR_INFO1);
            editor.remove(prefix + COLOR_INFO2);
            editor.remove(prefix + COLOR_DIRECTION);
            editor.remove(prefix + COLOR_PROGRESS);
            editor.remove(prefix + COLOR_INSTRUCTION);
            editor.remove(prefix + COLOR_DISTANCE);
            editor.remove(prefix + COLOR_SPEED);
            editor.apply();
        }

        public void setLayout(Context context, int layout) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefix + LAYOUT, layout);
            editor.apply();
        }

        public int getLayout(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // The default layout is 0 for Navigation and 2 for every other type.
            return prefs.getInt(prefix + LAYOUT, hudLayoutType == HudLayout.Type.Navigation ? 0 : 2);
        }

        public void setAutostart(Context context, boolean autoStart) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefix + AUTOSTART, autoStart);
            editor.apply();
        }

        public boolean getAutostart(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return prefs.getBoolean(prefix + AUTOSTART, false);
        }

        public void setShowCompass(Context context, boolean show) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefix + SHOW_COMPASS, show);
            editor.apply();
        }

        public boolean getShowCompass(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return prefs.getBoolean(prefix + SHOW_COMPASS, false);
        }

        public void setShowProgress(Context context, boolean show) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefix + SHOW_PROGRESS, show);
            editor.apply();
        }

        public boolean getShowProgress(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return prefs.getBoolean(prefix + SHOW_PROGRESS, false);
        }

        /**
         * number is the slot appended to the key; resetPremiumSettings only clears slots matching
         * InfoNumber ordinals, so other numbers persist.
         */
        public void setInfo(Context context, int number, int info) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefix + INFO + number, info);
            editor.apply();
        }

        /**
         * A stored value always wins, and only the default varies. Driving defaults to CurrentTime
         * for the Info1 slot and TripLength for any other, whatever the premium state. Navigation
         * with premium defaults to CurrentTime for Info1 and Eta otherwise. Without premium the
         * default is 0.
         */
        public int getInfo(Context context, int number) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (hudLayoutType == HudLayout.Type.Driving) {
                return prefs.getInt(prefix + INFO + number, number == HudLayout.InfoNumber.Info1.ordinal() ? HudLayout.InfoType.CurrentTime.ordinal() : HudLayout.InfoType.TripLength.ordinal());
            }
            if (Settings.isPremium(context)) {
                return prefs.getInt(prefix + INFO + number, number == HudLayout.InfoNumber.Info1.ordinal() ? HudLayout.InfoType.CurrentTime.ordinal() : HudLayout.InfoType.Eta.ordinal());
            } else {
                return prefs.getInt(prefix + INFO + number, 0);
            }
        }

        /**
         * The colour accessors below are thin wrappers that pass a fixed COLOR_ key name to
         * getColor and setColor.
         */
        public int getDirectionColor(Context context) {
            return getColor(context, COLOR_DIRECTION);
        }

        public void setDirectionColor(Context context, int color) {
            setColor(context, COLOR_DIRECTION, color);
        }

        public int getProgressColor(Context context) {
            return getColor(context, COLOR_PROGRESS);
        }

        public void setProgressColor(Context context, int color) {
            setColor(context, COLOR_PROGRESS, color);
        }

        public int getInstructionColor(Context context) {
            return getColor(context, COLOR_INSTRUCTION);
        }

        public void setInstructionColor(Context context, int color) {
            setColor(context, COLOR_INSTRUCTION, color);
        }

        public int getDistanceColor(Context context) {
            return getColor(context, COLOR_DISTANCE);
        }

        public void setDistanceColor(Context context, int color) {
            setColor(context, COLOR_DISTANCE, color);
        }

        public int getInfo1Color(Context context) {
            return getColor(context, COLOR_INFO1);
        }

        public void setInfo1Color(Context context, int color) {
            setColor(context, COLOR_INFO1, color);
        }

        public int getInfo2Color(Context context) {
            return getColor(context, COLOR_INFO2);
        }

        public void setInfo2Color(Context context, int color) {
            setColor(context, COLOR_INFO2, color);
        }

        public int getSpeedColor(Context context) {
            return getColor(context, COLOR_SPEED);
        }

        public void setSpeedColor(Context context, int color) {
            setColor(context, COLOR_SPEED, color);
        }

        public int getColor(Context context, String name) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Unset colours fall back to the almostwhite colour resource, resolved on each call;
            // this two-argument Resources.getColor needs API level 23.
            return prefs.getInt(prefix + name, context.getResources().getColor(R.color.almostwhite, null));
        }

        /**
         * name should be one of the COLOR_ constants, because resetPremiumSettings clears only
         * those keys.
         */
        public void setColor(Context context, String name, int color) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefix + name, color);
            editor.apply();
        }
    }
}
