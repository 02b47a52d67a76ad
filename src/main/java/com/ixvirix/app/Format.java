/*
 * Turns speeds, distances, altitudes and durations into locale-aware text through ICU
 * MeasureFormat at narrow width, in metric or imperial units as the caller asks. Each formatter
 * builds its own MeasureFormat for the current default locale on every call. distance can pass its
 * value through roundDistance before it picks a unit.
 */
package com.ixvirix.app;

import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;

import java.util.Locale;

public class Format
{
    /**
     * Speeds are truncated, not rounded, to whole units; e.g. 10 m/s becomes 36 km/h, and in
     * imperial 36 * 1000 / 1609 = 22.37, shown as 22 mph.
     */
    public static String speed(boolean metric, float metersPerSecond, boolean showUnit)
    {
        MeasureFormat measureFormat = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.NARROW);

        float speed = convertMetersPerSecondToKilometersPerHour(metersPerSecond);

        if (metric)
        {
            return showUnit ? measureFormat.formatMeasures(
                new Measure((int)(speed), MeasureUnit.KILOMETER_PER_HOUR)) : String.valueOf((int)(speed));
        }
        else
        {
            speed *= 1000.0f;
            speed /= 1609.0f;
            return showUnit ? measureFormat.formatMeasures(
                new Measure((int)(speed), MeasureUnit.MILE_PER_HOUR)) : String.valueOf((int)(speed));
        }
    }

    /**
     * The unit is chosen by size after any rounding: below 1000, whole metres; below 10 km,
     * kilometres with decimals (2350 m gives 2.35 km); from then on, whole kilometres by integer
     * division (12500 m gives 12 km). The imperial branch uses 1000 feet and 52800 feet (10 miles)
     * in the same way.
     */
    public static String distance(boolean metric, int distanceInMeters, boolean round)
    {
        MeasureFormat measureFormat = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.NARROW);

        if (metric)
        {
            if (round) {
                distanceInMeters = roundDistance(distanceInMeters);
            }

            if (distanceInMeters < 1000)
            {
                return measureFormat.formatMeasures(
                    new Measure(distanceInMeters, MeasureUnit.METER));
            }
            else if (distanceInMeters < 10000)
            {
                return measureFormat.formatMeasures(
                    new Measure((double)(distanceInMeters) / 1000, MeasureUnit.KILOMETER));
            }
            else
            {
                return measureFormat.formatMeasures(
                    new Measure(distanceInMeters / 1000, MeasureUnit.KILOMETER));
            }
        }
        else
        {
            // Feet are truncated before rounding; e.g. 100 m gives 328.084, kept as 328, which
            // then rounds to 350 in the 50-foot step.
            int distanceInFeet = (int)(distanceInMeters * 3.28084f);
            if (round) {
                distanceInFeet = roundDistance(distanceInFeet);
            }

            if (distanceInFeet < 1000)
            {
                return measureFormat.formatMeasures(
                    new Measure(distanceInFeet, MeasureUnit.FOOT));
            }
            else if (distanceInFeet < 10 * 5280)
            {
                return measureFormat.formatMeasures(
                    new Measure(distanceInFeet / 5280.0f, MeasureUnit.MILE));
            }
            else
            {
                return measureFormat.formatMeasures(
                    new Measure(distanceInFeet / 5280, MeasureUnit.MILE));
            }
        }
    }

    /**
     * Rounds half up to the nearest multiple of a step that grows with size (5, 10, 50, 100, 1000)
     * by adding half the step and then removing the remainder; e.g. 123 with step 10 gives 128 - 8
     * = 120, while 125 gives 130. Anything below 5, negatives included, returns 0.
     */
    public static int roundDistance(final int distance)
    {
        int divider;
        if (distance < 5) {
            return 0;
        } else if (distance < 30) {
            divider = 5;
            return distance + (divider / 2) - ((distance + (divider / 2)) % divider);
        } else if (distance < 250) {
            divider = 10;
            return distance + (divider / 2) - ((distance + (divider / 2)) % divider);
        } else if (distance < 800) {
            divider = 50;
            return distance + (divider / 2) - ((distance + (divider / 2)) % divider);
        } else if (distance < 10000) {
            divider = 100;
            return distance + (divider / 2) - ((distance + (divider / 2)) % divider);
        } else {
            divider = 1000;
            return distance + (divider / 2) - ((distance + (divider / 2)) % divider);
        }
    }

    public static String altitude(boolean metric, float altitudeInMeters)
    {
        MeasureFormat measureFormat = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.NARROW);

        if (metric)
        {
            return measureFormat.formatMeasures(new Measure((int) (altitudeInMeters), MeasureUnit.METER));
        }
        else
        {
            // Multiplying by 328084 and dividing by 100000 applies 3.28084 feet per metre, so 100
            // m shows as 328 ft.
            altitudeInMeters = altitudeInMeters * 328084;
            altitudeInMeters /= 100000;
            return measureFormat.formatMeasures(
                new Measure((int)(altitudeInMeters), MeasureUnit.FOOT));
        }
    }

    /**
     * Successive division splits the total into days, hours, minutes and seconds. Minutes appear
     * only when there are no days, and appear even at zero when showSeconds is false. Seconds
     * appear only when hours are zero and showSeconds is true. E.g. 3725 s prints only the hour
     * and minute parts, and 45 s without seconds prints zero minutes.
     */
    public static String timeSpan(int remainingSeconds, boolean showSeconds) {
        MeasureFormat measureFormat = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.NARROW);
        if (remainingSeconds < 0) return "";

        int daysLeft = remainingSeconds / (24 * 60 * 60);
        remainingSeconds -= daysLeft * 24 * 60 * 60;
        int hoursLeft = remainingSeconds / (60 * 60);
        remainingSeconds -= hoursLeft * 60 * 60;
        int minutesLeft = remainingSeconds / (60);
        remainingSeconds -= minutesLeft * 60;

        String text = "";
        if (daysLeft > 0) {
            text += measureFormat.formatMeasures(new Measure(daysLeft, MeasureUnit.DAY));
        }
        if (hoursLeft > 0) {
            text += (text.isEmpty() ? "" : " ") + measureFormat.formatMeasures(new Measure(hoursLeft, MeasureUnit.HOUR));
        }
        if (minutesLeft > 0 && daysLeft <= 0 || (!showSeconds && minutesLeft >= 0 && daysLeft <= 0)) {
            text += (text.isEmpty() ? "" : " ") + measureFormat.formatMeasures(new Measure(minutesLeft, MeasureUnit.MINUTE));
        }
        if (remainingSeconds >= 0 && hoursLeft <= 0 && showSeconds) {
            text += (text.isEmpty() ? "" : " ") + measureFormat.formatMeasures(new Measure(remainingSeconds, MeasureUnit.SECOND));
        }
        return text;
    }

    public static float convertMetersPerSecondToKilometersPerHour(final float speed) {
        return (speed * 3.6f);
    }
}
