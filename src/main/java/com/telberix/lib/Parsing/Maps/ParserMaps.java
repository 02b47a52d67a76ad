/*
 * Turns a Google Maps notification's captured texts and drawables into a NavigationInfo, trying
 * the car layout first and falling back to the public transport layout when the car result has no
 * directions. parse drives the flow: it calls the car and transit builders, reports per-mode
 * success or failure to DatabaseManager when Utils detects that mode's directions, and notifies
 * the TelbeRix listener once directions are found. The protected steps (split patterns, time
 * separator, ETA extraction, distance, signs and duration lookups) are the hooks that locale
 * subclasses override. Text fields come from notificationValues.texts and icons from
 * notificationValues.drawables.
 */
package com.telberix.lib.Parsing.Maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.Log;

import com.telberix.lib.Firebase.DatabaseManager;
import com.telberix.lib.TelbeRix;
import com.telberix.lib.Parsing.NavigationInfo;
import com.telberix.lib.Parsing.NotificationValues;
import com.telberix.lib.Parsing.NotificationValuesParser;

import java.util.Map;

/**
 * Stateless: every method reads only its arguments, so one instance can parse many notifications.
 */
public class ParserMaps extends NotificationValuesParser {

    @Override
    public NavigationInfo parse(Context context, NotificationValues notificationValues) {
        // May be null when parseCar or the icon lookup throws.
        NavigationInfo carNavigationInfo = getCarNavigationInfo(notificationValues);

        // Logging happens only when Utils sees car directions, so a plain transit notification
        // does not count as a car failure.
        if (Utils.containsMapsCarDirections(notificationValues)) {
            if (carNavigationInfo == null || !carNavigationInfo.hasAllRequiredFieldsCar())
                DatabaseManager.logCarFailure(TelbeRix.GOOGLE_MAPS_PACKAGE, notificationValues);
            else
                DatabaseManager.logCarSuccess(TelbeRix.GOOGLE_MAPS_PACKAGE, notificationValues);
        }

        // The transit result replaces the car one, so the value returned and logged below may be
        // of either mode.
        if (carNavigationInfo == null || !carNavigationInfo.hasDirections()) {
            carNavigationInfo = getPublicTransportNavigationInfo(notificationValues);
        }

        if (Utils.containsMapsPTDirections(notificationValues)) {
            if (carNavigationInfo == null || !carNavigationInfo.hasAllRequiredFieldsPT())
                DatabaseManager.logPTFailure(TelbeRix.GOOGLE_MAPS_PACKAGE, notificationValues);
            else
                DatabaseManager.logPTSuccess(TelbeRix.GOOGLE_MAPS_PACKAGE, notificationValues);
        }

        // The listener hears only about results with directions; the result is returned either way
        // and may be null.
        if (carNavigationInfo != null && carNavigationInfo.hasDirections())
            if (TelbeRix.instance().getListener() != null)
                TelbeRix.instance().getListener().onParsingSuccess(context);

        return carNavigationInfo;
    }

    private NavigationInfo getCarNavigationInfo(NotificationValues notificationValues) {
        try {
            // parseCar always returns an object, possibly with no fields set, so a null here only
            // comes from the catch below.
            NavigationInfo res = parseCar(notificationValues);
            res.isPublicTransport = false;

            // Icon keys are tried in this order and the first non-null wins; if none is present
            // getBitmap receives null and yields null.
            Drawable largeIcon = notificationValues.drawables.get("android-largeIcon");
            if (largeIcon == null)
                largeIcon = notificationValues.drawables.get("right_icon_container-right_icon");
            if (largeIcon == null)
                largeIcon = notificationValues.drawables.get("right_icon");
            res.bitmap = getBitmap(largeIcon);

            return res;
        } catch (Exception e) {
            // Any failure, including a null field hit inside parseCar, is logged and turned into
            // null rather than thrown to parse.
            Log.e("navigationwear", "Unable to parse navigation info: " + e.getMessage());
            return null;
        }
    }

    private NavigationInfo getPublicTransportNavigationInfo(NotificationValues notificationValues) {
        try {
            NavigationInfo res = parsePublicTransport(notificationValues);
            res.isPublicTransport = true;

            Drawable icon = notificationValues.drawables.get("icon");
            // The transit icon is padded to a square; a null or non-bitmap icon leaves bitmap
            // null.
            res.bitmap = createSquaredBitmap(getBitmap(icon));

            return res;
        } catch (Exception e) {
            Log.e("navigationwear", "Unable to parse navigation info: " + e.getMessage());
            return null;
        }
    }

    /**
     * Parses the car navigation notification, either from the title/subtext fields or from
     * the main column fields.
     */
    protected NavigationInfo parseCar(NotificationValues values) {
        // Fields left unset here stay unset when a required text is missing, and the object is
        // returned anyway.
        NavigationInfo navigationInfo = new NavigationInfo();

        // A missing or empty title, or a missing subText, switches to the main-column layout,
        // which still needs subText for the ETA line.
        if (values.texts.get("android-title") == null || values.texts.get("android-title").isEmpty() || values.texts.get("android-subText") == null) {
            String mainColumnTitle = getMainColumnTitle(values);
            if (mainColumnTitle == null || values.texts.get("notification_main_column-text") == null || values.texts.get("android-subText") == null)
                return navigationInfo;
            navigationInfo.distance = mainColumnTitle;
            navigationInfo.signs = values.texts.get("notification_main_column-text");
            parseEtaLengthDuration(values.texts.get("android-subText"), navigationInfo);
            return navigationInfo;
        }

        parseDistanceSigns(values.texts.get("android-title"), navigationInfo);
        parseEtaLengthDuration(values.texts.get("android-subText"), navigationInfo);
        return navigationInfo;
    }

    /**
     * Returns the first text whose key contains both substrings, in the map's iteration order, or
     * null if none matches.
     */
    protected String getMainColumnTitle(NotificationValues values) {
        for (Map.Entry<String, String> entry : values.texts.entrySet()) {
            if (entry.getKey().contains("notification_main_column") && entry.getKey().contains("title"))
                return entry.getValue();
        }
        return null;
    }

    protected void parseDistanceSigns(String toParse, NavigationInfo navigationInfo) {
        // Splits on a hyphen or en dash with a space or non-breaking space on each side, so "300 m
        // – Turn left" gives distance "300 m" and signs "Turn left", while a hyphen inside a word
        // is kept.
        String splitPattern = " \u2013 | - |\u00a0\u2013 |\u00a0- |\u00a0\u2013\u00a0|\u00a0-\u00a0| \u2013\u00a0| -\u00a0";
        String[] distanceSignsArray = toParse.split(splitPattern);
        // Parts beyond the second are dropped; a text with no separator goes wholly into signs and
        // distance stays unset.
        if (distanceSignsArray.length >= 2) {
            navigationInfo.distance = distanceSignsArray[0];
            navigationInfo.signs = distanceSignsArray[1];
        } else if (distanceSignsArray.length == 1) {
            navigationInfo.signs = distanceSignsArray[0];
        }
    }

    protected void parseEtaLengthDuration(String toParse, NavigationInfo navigationInfo) {
        // Expects duration, length and arrival time in that order, e.g. "25 min · 18 km · 14:35"
        // gives duration "25 min", length "18 km", units "km/h", eta "14:35"; with fewer than
        // three parts nothing is set.
        String splitPattern = " · ";
        String[] etaLengthDurationArray = toParse.split(splitPattern);

        if (etaLengthDurationArray.length >= 3) {
            navigationInfo.duration = etaLengthDurationArray[0];
            navigationInfo.length = etaLengthDurationArray[1];
            navigationInfo.units = parseUnits(navigationInfo.length);
            navigationInfo.eta = parseEta(etaLengthDurationArray[2]);
        }
    }

    /**
     * Chooses units from the last character of the length: "m" or Cyrillic "м" gives km/h (e.g.
     * "18 km"), "t" or "i" gives mph (e.g. "500 ft", "5 mi"), anything else km/h, and an empty
     * length gives "".
     */
    protected String parseUnits(String toParse) {
        String units = "";
        if (!toParse.isEmpty())
            if (toParse.charAt(toParse.length() - 1) == 'm' || toParse.charAt(toParse.length() - 1) == 'м')
                units = "km/h";
            else if (toParse.charAt(toParse.length() - 1) == 't')
                units = "mph";
            else if (toParse.charAt(toParse.length() - 1) == 'i')
                units = "mph";
            else
                units = "km/h";
        return units;
    }

    protected String parseEta(String toParse) {
        String eta = "";
        // Takes the first space-separated word that has one or two digits on each side of the
        // first separator; "at 9:05pm" gives "9:05" and "14:35" gives "14:35", extra digits or
        // letters are cut off.
        String[] split = toParse.split(" ");
        for (String word : split) {
            if (word.contains(getTimeSeparator())) {
                int doublePointIdx = word.indexOf(getTimeSeparator());
                if (doublePointIdx > 0 && doublePointIdx < (word.length() - 1) && Character.isDigit(word.charAt(doublePointIdx - 1)) && Character.isDigit(word.charAt(doublePointIdx + 1))) {
                    int leftBorder = doublePointIdx - 1;
                    if (doublePointIdx - 2 >= 0 && Character.isDigit(word.charAt(doublePointIdx - 2)))
                        leftBorder = doublePointIdx - 2;
                    int rightBorder = doublePointIdx + 1;
                    if (doublePointIdx + 2 < word.length() && Character.isDigit(word.charAt(doublePointIdx + 2)))
                        rightBorder = doublePointIdx + 2;
                    // rightBorder is at most word.length() - 1, so the substring runs to the last
                    // matched digit.
                    eta = rightBorder + 1 <= word.length() ? word.substring(leftBorder, rightBorder + 1) : "";
                    break;
                }
            }
        }
        return eta;
    }

    protected String getTimeSeparator() {
        return ":";
    }

    /**
     * Same word scan as parseEta but over header_text, also splitting on non-breaking spaces; a
     * missing or empty header gives "".
     */
    protected String getEta(NotificationValues values) {
        String eta_string = "";
        if (values.texts.get("header_text") == null || values.texts.get("header_text").isEmpty())
            return eta_string;
        String string = values.texts.get("header_text");
        String[] split = string.split(" |\u00A0");
        for (String word : split) {
            if (word.contains(getTimeSeparator())) {
                int doublePointIdx = word.indexOf(getTimeSeparator());
                if (doublePointIdx > 0 && doublePointIdx < (word.length() - 1) && Character.isDigit(word.charAt(doublePointIdx - 1)) && Character.isDigit(word.charAt(doublePointIdx + 1))) {
                    int leftBorder = doublePointIdx - 1;
                    if (doublePointIdx - 2 >= 0 && Character.isDigit(word.charAt(doublePointIdx - 2)))
                        leftBorder = doublePointIdx - 2;
                    int rightBorder = doublePointIdx + 1;
                    if (doublePointIdx + 2 < word.length() && Character.isDigit(word.charAt(doublePointIdx + 2)))
                        rightBorder = doublePointIdx + 2;
                    eta_string = rightBorder + 1 <= word.length() ? word.substring(leftBorder, rightBorder + 1) : "";
                    break;
                }
            }
        }
        return eta_string;
    }

    /**
     * A ColorDrawable yields a new 1×1 ARGB_8888 bitmap that is never drawn on here; drawable
     * types not listed, and null, give null.
     */
    protected Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            // vector drawables are not converted to bitmaps
            return null;
        } else if (drawable instanceof ColorDrawable) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        return null;
    }

    protected String trim(String str) {
        // Removes only one leading " · " separator; a separator elsewhere is kept.
        if (str.startsWith(" · "))
            return str.replaceFirst(" · ", "");
        return str;
    }

    protected NavigationInfo parsePublicTransport(NotificationValues values) {
        NavigationInfo navigationInfo = new NavigationInfo();

        navigationInfo.eta = getEta(values);
        // Without an arrival time no other transit field is filled, so the returned object holds
        // only the empty eta.
        if (navigationInfo.eta.isEmpty())
            return navigationInfo;

        navigationInfo.signs = getSigns(values);
        navigationInfo.distance = trim(getDistance(values));
        navigationInfo.duration = getDuration(values);
        // Transit has no route length, so a fixed "-" is used.
        navigationInfo.length = "-";

        return navigationInfo;
    }

    protected String getSigns(NotificationValues notificationValues) {
        String combinedSigns = "";

        // Needs both the first line and the title; with no second line the first line alone is
        // returned, and without either of the other two the result is "".
        String signs_before = notificationValues.texts.get("title_container-notification_text_container-text");
        String signs_after = notificationValues.texts.get("title_container-notification_text_container-text2");
        String signs_bolded = notificationValues.texts.get("android-title");
        if (signs_before != null && signs_bolded != null) {
            if (signs_after == null)
                return signs_before;
            // The bold middle is the title with the first and second lines removed, e.g. "Walk to"
            // + "Walk to Main St stop" + "stop" gives "Walk to <b> Main St </b> stop".
            String signs_bolded_without_before = signs_bolded.replace(signs_before, "");
            String signs_bolded_without_before_without_after = signs_bolded_without_before.replace(signs_after, "");
            combinedSigns = signs_before + " <b>" + signs_bolded_without_before_without_after + "</b> " + signs_after;
        }

        return combinedSigns;
    }

    protected String getDistance(NotificationValues notificationValues) {
        String distance_text = notificationValues.texts.get("description_container-notification_text_container-text");
        String distance_text1 = notificationValues.texts.get("description_container-notification_text_container-text1");
        String distance_text3 = notificationValues.texts.get("description_container-notification_text_container-text3");
        String distance_text2 = notificationValues.texts.get("android-text");
        Drawable distance_icon = notificationValues.drawables.get("description_container-notification_text_container-icon_image");

        // Priority: text3 if longer than one character, then android-text only when the icon is
        // present, then text1, then text, then "".
        if (distance_text3 != null && distance_text3.length() > 1) return distance_text3;
        if (distance_icon != null && distance_text2 != null && !distance_text2.isEmpty())
            return distance_text2;
        if (distance_text1 != null && !distance_text1.isEmpty()) return distance_text1;
        if (distance_text != null && !distance_text.isEmpty()) return distance_text;
        return "";
    }

    protected String getDuration(NotificationValues notificationValues) {
        String duration_text = notificationValues.texts.get("description_container-notification_text_container-text");
        String duration_text1 = notificationValues.texts.get("description_container-notification_text_container-text1");
        String duration_text2 = notificationValues.texts.get("description_container-notification_text_container-text2");
        Drawable duration_icon = notificationValues.drawables.get("description_container-notification_text_container-icon_image");

        // The icon marks a layout where text2 holds the duration.
        if (duration_icon != null) {
            if (duration_text2 != null && !duration_text2.isEmpty()) return duration_text2;
        }
        // text is used only when text1 is also non-empty; otherwise the fallback is "-".
        if (duration_text1 != null && !duration_text1.isEmpty()) {
            if (duration_text != null && !duration_text.isEmpty()) return duration_text;
        }
        return "-"; // Time not available or duration null
    }

    private Bitmap createSquaredBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        // The square side is the longer edge plus 5%, truncated: a 100×60 icon gives 105, drawn at
        // offsets 2 and 22 so it is centred with a transparent margin.
        int size = (int) (Math.max(bitmap.getWidth(), bitmap.getHeight()) * 1.05f);
        Bitmap squaredBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squaredBitmap);

        canvas.drawColor(Color.TRANSPARENT);

        int centerX = (size - bitmap.getWidth()) / 2;
        int centerY = (size - bitmap.getHeight()) / 2;
        canvas.drawBitmap(bitmap, centerX, centerY, null);
        return squaredBitmap;
    }
}
