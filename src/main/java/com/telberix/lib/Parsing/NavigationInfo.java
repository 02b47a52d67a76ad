package com.telberix.lib.Parsing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Navigation state read from one notification: the instruction (signs), the distance to it, the
 * remaining duration and length, the arrival time and the direction image.
 */
public class NavigationInfo {
    // Text fields start empty, never null, as callers read them without null checks.
    public String signs = "";
    public String distance = "";
    public String duration = "";
    public String length = "";
    public String eta = "";
    public String units = "";
    public Bitmap bitmap;
    public boolean isPublicTransport;
    /**
     * Share of the start duration already driven, in percent.
     */
    public int progress;

    private static final Pattern DURATION_PART = Pattern.compile("(\\d+)\\s*(min|h|d)");

    public boolean hasDirections() {
        return isPresent(signs);
    }

    public boolean hasAllRequiredFieldsCar() {
        return hasAllRequiredFieldsPT() && isPresent(length);
    }

    public boolean hasAllRequiredFieldsPT() {
        return isPresent(signs) && isPresent(distance) && isPresent(duration) && isPresent(eta);
    }

    private static boolean isPresent(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Returns false, leaving progress as it was, when a duration can't be read or the current one
     * is longer than the start.
     */
    public boolean setProgress(Context context, String startDuration) {
        int start = toMinutes(startDuration);
        int current = toMinutes(duration);
        if (start <= 0 || current < 0 || current > start) {
            return false;
        }
        progress = 100 * (start - current) / start;
        return true;
    }

    /**
     * Minutes of a duration such as "25 min", "1 h 5 min" or "2 h", or -1 when none can be read.
     */
    private static int toMinutes(String text) {
        if (text == null) {
            return -1;
        }
        int minutes = -1;
        Matcher matcher = DURATION_PART.matcher(text);
        while (matcher.find()) {
            int value = Integer.parseInt(matcher.group(1));
            String unit = matcher.group(2);
            minutes = Math.max(minutes, 0) + (unit.equals("d") ? value * 1440 : unit.equals("h") ? value * 60 : value);
        }
        return minutes;
    }

    public NavigationInfo getCopy() {
        NavigationInfo copy = new NavigationInfo();
        copy.signs = signs;
        copy.distance = distance;
        copy.duration = duration;
        copy.length = length;
        copy.eta = eta;
        copy.units = units;
        copy.bitmap = bitmap;
        copy.isPublicTransport = isPublicTransport;
        copy.progress = progress;
        return copy;
    }

    /**
     * A new bitmap of the direction image in the given colour. The stored bitmap stays unchanged.
     */
    public Bitmap getBitmapToSerialize(Context context, int color) {
        if (bitmap == null) {
            return null;
        }
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }
}
