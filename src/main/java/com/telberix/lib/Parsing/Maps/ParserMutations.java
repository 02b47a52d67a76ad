/*
 * Locale variants of ParserMaps that each override only the hooks whose notification format
 * differs: the arrival-time separator, the distance/signs split, the ETA extraction and, for NB,
 * the whole length/duration/ETA line. Everything else, including the car-then-transit flow in
 * parse, is inherited unchanged, so which variant handles a notification decides only how those
 * strings are cut.
 */
package com.telberix.lib.Parsing.Maps;

import com.telberix.lib.Parsing.NavigationInfo;
import com.telberix.lib.Parsing.NotificationValues;

public class ParserMutations {

    public static class ParserMapsNB extends ParserMaps {

        @Override
        protected void parseEtaLengthDuration(String toParse, NavigationInfo navigationInfo) {
            // The text before the marker holds length and duration, the text after it the arrival
            // time; without the marker no field is set.
            String splitPattern = "Ank\\."; // Norway
            String[] etaLengthDurationArray = toParse.split(splitPattern);

            if (etaLengthDurationArray.length >= 2) {
                navigationInfo.eta = parseEta(etaLengthDurationArray[1]);
                String[] lengthDuration = parseLengthAndDuration(etaLengthDurationArray[0]);
                navigationInfo.length = lengthDuration[0];
                navigationInfo.duration = lengthDuration[1];
                navigationInfo.units = parseUnits(navigationInfo.length);
            }
        }

        /**
         * Scans words from the end: the last word is the unit and the numeric words before it join
         * the length, the rest form the duration; "1 t 20 min 95 km" gives length "95 km" and
         * duration "1 t 20 min " with a trailing space, and one word or fewer gives two empty
         * strings.
         */
        protected String[] parseLengthAndDuration(String toParse) {
            String[] lengthDuration = {"", ""};
            String[] split = toParse.split(" ");
            if (split.length <= 1) return lengthDuration;
            lengthDuration[0] = split[split.length - 1];
            int index = split.length - 2;
            while (index >= 0) {
                try {
                    // A comma decimal such as "9,5" does not parse, so it ends the length there.
                    Double.parseDouble(split[index]);
                    lengthDuration[0] = split[index] + " " + lengthDuration[0];
                    index--;
                } catch (NumberFormatException e) {
                    break;
                }
            }
            while (index >= 0) {
                lengthDuration[1] = split[index] + " " + lengthDuration[1];
                index--;
            }
            return lengthDuration;
        }
    }

    public static class ParserMapsIN extends ParserMaps {
        @Override
        protected String getTimeSeparator() {
            // Times written with a dot, such as "14.35", are matched by the inherited ETA scan.
            return ".";
        }
    }

    public static class ParserMapsDA extends ParserMaps {

        @Override
        protected void parseDistanceSigns(String toParse, NavigationInfo navigationInfo) {
            // Splits on the first hyphen, spaced or not, so a hyphen in a road name stays in signs.
            // With two parts and "GPS" in the first, both fields stay unset.
            String splitPattern = "-"; // Denmark
            String[] distanceSignsArray = toParse.split(splitPattern, 2);
            if (distanceSignsArray.length >= 2 && !distanceSignsArray[0].contains("GPS")) {
                navigationInfo.distance = distanceSignsArray[0];
                navigationInfo.signs = distanceSignsArray[1];
            } else if (distanceSignsArray.length == 1) {
                navigationInfo.signs = distanceSignsArray[0];
            }
        }

        @Override
        protected String getTimeSeparator() {
            // Dotted times, as in the other dot-separator variants.
            return ".";
        }
    }

    public static class ParserMapsFR extends ParserMaps {

        @Override
        protected String parseEta(String toParse) {
            String eta = "";
            int doublePointIdx = toParse.indexOf("\u00A0:"); //Non-breaking space \u00A0
            if (doublePointIdx == -1)
                return eta;

            eta = toParse.substring(doublePointIdx + 2).trim();  // Split eta array string to get the time
            return eta;
        }

        @Override
        protected String getEta(NotificationValues values) {
            String eta_string = "";
            if (values.texts.get("header_text") == null || values.texts.get("header_text").isEmpty())
                return eta_string;
            String string = values.texts.get("header_text");
            // Takes the trimmed rest of the header after the first " à ", or "" when it is absent.
            int doublePointIdx = string.indexOf(" \u00e0 ");
            if (doublePointIdx == -1)
                return eta_string;

            eta_string = string.substring(doublePointIdx + 3).trim();  // Split eta array string to get the time
            return eta_string;
        }

        @Override
        protected String getTimeSeparator() {
            return ":";
        }
    }

    public static class ParserMapsSI extends ParserMaps {
        @Override
        protected String getTimeSeparator() {
            // Dotted times, as in the other dot-separator variants.
            return ".";
        }
    }

    public static class ParserMapsFI extends ParserMaps {
        @Override
        protected String getTimeSeparator() {
            // Dotted times, as in the other dot-separator variants.
            return ".";
        }
    }
}
