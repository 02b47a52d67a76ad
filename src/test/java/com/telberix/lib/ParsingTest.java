/*
 * Tests the parsing chain for Maps navigation notifications: NotificationParser reads a
 * StatusBarNotification into NotificationValues (texts, drawables and buttons keyed by view ids),
 * and NotificationValuesParser, built for a package and language, turns those values into a
 * NavigationInfo. Most tests fill NotificationValues by hand with the keys of a car or public
 * transport layout. They also check the Utils detectors for car and public transport directions,
 * the required-field and progress rules of NavigationInfo, and that other packages get no parser.
 * mapsCarNotification is shared with the overlay and database tests.
 */
package com.telberix.lib;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.Button;

import com.telberix.lib.Parsing.Maps.Utils;
import com.telberix.lib.Parsing.NavigationInfo;
import com.telberix.lib.Parsing.NotificationParser;
import com.telberix.lib.Parsing.NotificationValues;
import com.telberix.lib.Parsing.NotificationValuesParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    static final String MAPS = TelbeRix.GOOGLE_MAPS_PACKAGE;
    final Context context = RuntimeEnvironment.getApplication();

    /** A Google Maps car navigation notification as Maps posts it. */
    public static StatusBarNotification mapsCarNotification(Context context, String title, String subText) {
        // A plain 40×40 white bitmap stands for the turn arrow and ends up as info.bitmap.
        Bitmap arrow = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        arrow.eraseColor(Color.WHITE);
        Notification notification = new Notification.Builder(context, "navigation")
                .setSmallIcon(android.R.drawable.ic_dialog_map)
                .setContentTitle(title)
                .setSubText(subText)
                .setLargeIcon(arrow)
                .addAction(new Notification.Action.Builder(null, "Exit navigation",
                        PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)).build())
                .build();
        // The notification is posted under the Maps package with id 1, so parsers pick the Maps
        // rules.
        return new StatusBarNotification(MAPS, MAPS, 1, null, Process.myUid(), 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis());
    }

    NavigationInfo parse(String language, NotificationValues values) {
        // build gives null for unsupported packages, so this helper only suits Maps.
        return NotificationValuesParser.build(MAPS, language).parse(context, values);
    }

    Button button(String text) {
        Button button = new Button(context);
        button.setText(text);
        return button;
    }

    @Test
    public void mapsCarNotificationGivesEveryCarField() {
        NotificationValues values = NotificationParser.parse(context,
                mapsCarNotification(context, "350 m \u2013 Turn left", "12 min \u00b7 5.3 km \u00b7 ETA 14:05"));
        assertEquals("Exit navigation", values.buttons.values().iterator().next().getText());
        assertTrue(Utils.containsMapsCarDirections(values));

        NavigationInfo info = parse("en", values);
        // The title splits at the en dash into distance and sign; the subtext splits at the middle
        // dots into duration, length and "ETA 14:05", whose time becomes eta, and the km length
        // gives km/h units.
        assertEquals("350 m", info.distance);
        assertEquals("Turn left", info.signs);
        assertEquals("12 min", info.duration);
        assertEquals("5.3 km", info.length);
        assertEquals("km/h", info.units);
        assertEquals("14:05", info.eta);
        assertNotNull(info.bitmap);
        assertFalse(info.isPublicTransport);
        assertTrue(info.hasAllRequiredFieldsCar());
    }

    @Test
    public void mainColumnIsTheFallbackWithoutTitle() {
        NotificationValues values = new NotificationValues();
        // With no android-title, the main-column title and text give distance and sign.
        values.texts.put("notification_main_column-title", "0.2 mi");
        values.texts.put("notification_main_column-text", "Turn right");
        values.texts.put("android-subText", "5 min \u00b7 2 mi \u00b7 ETA 9:30pm");
        NavigationInfo info = parse("en", values);
        assertEquals("0.2 mi", info.distance);
        assertEquals("Turn right", info.signs);
        assertEquals("mph", info.units);
        // "mi" gives mph, and the pm suffix is dropped from "9:30pm".
        assertEquals("9:30", info.eta);

        values.texts.remove("notification_main_column-text");
        assertFalse(parse("en", values).hasDirections());
    }

    @Test
    public void publicTransportReadsTheKeysOfItsLayout() {
        NotificationValues values = new NotificationValues();
        // The sign is built from android-title with the layout's text and text2 parts around it,
        // so the middle "bus 12" is wrapped in bold tags.
        values.texts.put("android-title", "Take bus 12 to Central");
        values.texts.put("title_container-notification_text_container-text", "Take");
        values.texts.put("title_container-notification_text_container-text2", "to Central");
        // The arrival time follows a non-breaking space.
        values.texts.put("header_text", "Arrive\u00a014:05");
        values.texts.put("description_container-notification_text_container-text", "8 min");
        values.texts.put("description_container-notification_text_container-text1", "3 stops");
        values.texts.put("description_container-notification_text_container-text2", "10 min");
        values.texts.put("description_container-notification_text_container-text3", " \u00b7 5 stops");
        // With this icon present, distance and duration come from text3 and text2; " · 5 stops" is
        // trimmed to "5 stops".
        values.drawables.put("description_container-notification_text_container-icon_image", new ColorDrawable());
        values.drawables.put("icon", new ColorDrawable());
        values.buttons.put("actions-action_stop-action_stop_text", button("End trip"));
        assertTrue(Utils.containsMapsPTDirections(values));

        NavigationInfo info = parse("en", values);
        assertTrue(info.isPublicTransport);
        assertEquals("Take <b> bus 12 </b> to Central", info.signs);
        assertEquals("14:05", info.eta);
        assertEquals("5 stops", info.distance);
        assertEquals("10 min", info.duration);
        // Public transport has no length, so "-" fills it.
        assertEquals("-", info.length);
        assertNotNull(info.bitmap);
        assertTrue(info.hasAllRequiredFieldsPT());

        // Without the icon and the third text, the distance and the duration fall back.
        values.drawables.remove("description_container-notification_text_container-icon_image");
        values.texts.remove("description_container-notification_text_container-text3");
        info = parse("en", values);
        assertEquals("3 stops", info.distance);
        assertEquals("8 min", info.duration);

        // Without an arrival time there are no directions.
        values.texts.remove("header_text");
        assertFalse(parse("en", values).hasDirections());
    }

    NotificationValues carValues(String title, String subText) {
        NotificationValues values = new NotificationValues();
        values.texts.put("android-title", title);
        values.texts.put("android-subText", subText);
        return values;
    }

    @Test
    public void localeVariantsReadTheirOwnFormats() {
        // Norwegian subtexts have no separators; the duration keeps its trailing space.
        NavigationInfo nb = parse("nb", carValues("350 m \u2013 Sving til venstre", "25 min 12.5 km Ank. 14:05"));
        assertEquals("12.5 km", nb.length);
        assertEquals("25 min ", nb.duration);
        assertEquals("14:05", nb.eta);

        // Danish uses a hyphen after the distance; only the first one splits, so the street name
        // keeps its own hyphen.
        NavigationInfo da = parse("da", carValues("350 m-Drej til venstre ad N\u00f8rre-All\u00e9", "12 min \u00b7 5 km \u00b7 Ank. 14.05"));
        assertEquals("350 m", da.distance);
        assertEquals("Drej til venstre ad N\u00f8rre-All\u00e9", da.signs);
        assertEquals("14.05", da.eta);
        // A title whose text before the hyphen is no distance gives an empty distance.
        assertEquals("", parse("da", carValues("GPS-signal mangler", "12 min \u00b7 5 km \u00b7 14.05")).distance);

        // French puts a non-breaking space before the colon.
        NavigationInfo fr = parse("fr", carValues("350 m \u2013 Tournez \u00e0 gauche", "12 min \u00b7 5 km \u00b7 Arriv\u00e9e\u00a0: 14:05"));
        assertEquals("14:05", fr.eta);

        // The language code comes from Java's Locale, which older JDKs report as the legacy "in"
        // for Indonesian, so the parser must accept what the platform returns.
        assertEquals("18.47", parse(Locale.forLanguageTag("id").getLanguage(), carValues("350 m \u2013 Belok kiri", "12 min \u00b7 5 km \u00b7 Tiba 18.47")).eta);
        assertEquals("14.05", parse("fi", carValues("350 m \u2013 K\u00e4\u00e4nny", "12 min \u00b7 5 km \u00b7 perill\u00e4 14.05")).eta);
        // English expects a colon, so a dotted time gives no eta.
        assertEquals("", parse("en", carValues("350 m \u2013 Turn", "12 min \u00b7 5 km \u00b7 ETA 14.05")).eta);
    }

    @Test
    public void carDirectionsNeedTheExitButtonAndNoRerouting() {
        NotificationValues values = carValues("350 m \u2013 Turn left", "12 min \u00b7 5.3 km \u00b7 ETA 14:05");
        // Without an Exit navigation button the values are not car directions, whatever the texts
        // say.
        assertFalse(Utils.containsMapsCarDirections(values));
        values.buttons.put("any-key", button("Exit navigation"));
        assertTrue(Utils.containsMapsCarDirections(values));
        values.texts.put("notification_main_column-text", "Rerouting\u2026");
        // A Rerouting text in the main column cancels car directions even with the button.
        assertFalse(Utils.containsMapsCarDirections(values));

        NotificationValues pt = new NotificationValues();
        pt.buttons.put("actions-other", button("End trip"));
        // End trip under another key is not enough; the public transport check wants it under the
        // stop-action key, among other fields.
        assertFalse(Utils.containsMapsPTDirections(pt));
    }

    @Test
    public void navigationInfoRules() {
        NavigationInfo info = parse("en", carValues("350 m \u2013 Turn left", "5 min \u00b7 2 km \u00b7 ETA 9:30"));
        // Car info needs length; public transport info does without it but needs eta.
        assertTrue(info.hasAllRequiredFieldsCar());
        info.length = null;
        assertFalse(info.hasAllRequiredFieldsCar());
        assertTrue(info.hasAllRequiredFieldsPT());
        info.eta = "";
        assertFalse(info.hasAllRequiredFieldsPT());

        // The argument is the starting duration: 5 min left of 20 gives (20 − 5) / 20 = 75 %.
        assertTrue(info.setProgress(context, "20 min"));
        assertEquals(75, info.progress);
        info.duration = "25 min";
        // 25 min left of 1 h 15 min, 75 min, gives 50 / 75 = 66.7, truncated to 66.
        assertTrue(info.setProgress(context, "1 h 15 min"));
        assertEquals(66, info.progress);
        // A longer duration than the start, or an unreadable one, leaves progress alone.
        assertFalse(info.setProgress(context, "20 min"));
        assertFalse(info.setProgress(context, "soon"));
        assertEquals(66, info.progress);
    }

    @Test
    public void otherPackagesAreUnsupported() {
        // Packages without parsing rules get no parser.
        assertNull(NotificationValuesParser.build("com.example.chat", "en"));
    }
}
