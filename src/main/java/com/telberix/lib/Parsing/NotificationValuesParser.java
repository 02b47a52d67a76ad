package com.telberix.lib.Parsing;

import android.content.Context;

import com.telberix.lib.Parsing.Maps.ParserMaps;
import com.telberix.lib.Parsing.Maps.ParserMutations;
import com.telberix.lib.TelbeRix;

import java.util.Locale;

/**
 * Turns the values of one app's notification into NavigationInfo.
 */
public abstract class NotificationValuesParser {

    public abstract NavigationInfo parse(Context context, NotificationValues notificationValues);

    /**
     * The parser for a package and a language code, or null when the package is unsupported.
     */
    public static NotificationValuesParser build(String packageName, String language) {
        if (!TelbeRix.GOOGLE_MAPS_PACKAGE.equals(packageName)) {
            return null;
        }
        switch (language.toUpperCase(Locale.ROOT)) {
            case "NB":
                return new ParserMutations.ParserMapsNB();
            // Indonesian: older JDKs report "in", newer ones "id".
            case "IN":
            case "ID":
                return new ParserMutations.ParserMapsIN();
            case "DA":
                return new ParserMutations.ParserMapsDA();
            case "FR":
                return new ParserMutations.ParserMapsFR();
            case "SI":
                return new ParserMutations.ParserMapsSI();
            case "FI":
                return new ParserMutations.ParserMapsFI();
            default:
                return new ParserMaps();
        }
    }
}
