/*
 * Tests that parsing a Maps notification logs its values to the Firebase realtime database and
 * that TestManager can parse the logged records again. Before each test the database is emptied, a
 * config enabling every logging category is written under config, and the remote switch
 * active_db_data is turned on. Records land under success/ or failure/ paths built from the
 * package, navigation mode, language, SDK level, device and user id.
 */
package com.telberix.lib.Firebase;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telberix.lib.Parsing.NotificationParser;
import com.telberix.lib.Parsing.NotificationValues;
import com.telberix.lib.Parsing.NotificationValuesParser;
import com.telberix.lib.ParsingTest;
import com.telberix.lib.TelbeRix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void allowEveryCategory() {
        // Clearing the whole database keeps records from earlier tests out of the counts.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        DatabaseManager.Config config = new DatabaseManager.Config();
        // A frequency of 0 and all four category flags let every parsed notification be logged.
        config.logFrequency = 0;
        config.logSuccessCar = config.logFailureCar = config.logSuccessPT = config.logFailurePT = true;
        FirebaseDatabase.getInstance().getReference("config").setValue(config);
        setRemoteSwitch(true);
    }

    void setRemoteSwitch(boolean on) {
        FirebaseRemoteConfig.setServerValue("active_db_data", String.valueOf(on));
        // logEnd runs after the new server value is set, then the looper idles so the change takes
        // effect before the test parses.
        DatabaseManager.logEnd();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Parses a Maps car notification as NotificationService does. */
    void parseMapsNotification(String subText) {
        NotificationValues values = NotificationParser.parse(context, ParsingTest.mapsCarNotification(context, "350 m \u2013 Turn left", subText));
        NotificationValuesParser.build(TelbeRix.GOOGLE_MAPS_PACKAGE, "en").parse(context, values);
    }

    List<DataSnapshot> records(String path) throws Exception {
        // The task's result is read directly, so this relies on get() having completed by then.
        DataSnapshot snapshot = FirebaseDatabase.getInstance().getReference(path).get().getResult();
        List<DataSnapshot> records = new ArrayList<>();
        snapshot.getChildren().forEach(records::add);
        return records;
    }

    @Test
    public void parsedNotificationLandsUnderItsPathWhileTheSwitchIsOn() throws Exception {
        // The first record may only sign in; the second lands.
        parseMapsNotification("12 min \u00b7 5.3 km \u00b7 ETA 14:05");
        parseMapsNotification("12 min \u00b7 5.3 km \u00b7 ETA 14:05");
        // Every character outside letters, digits and underscore becomes an underscore, so a model
        // "Pixel 5" gives "Pixel_5"; manufacturer and model are joined by "__".
        String model = Build.MANUFACTURER.replaceAll("[^a-zA-Z0-9_]", "_") + "__" + Build.MODEL.replaceAll("[^a-zA-Z0-9_]", "_");
        String path = "success/com_google_android_apps_maps/car/en/" + Build.VERSION.SDK_INT + "/" + model + "/"
                + FirebaseAuth.getInstance().getCurrentUser().getUid();
        List<DataSnapshot> records = records(path);
        assertFalse(records.isEmpty());
        assertEquals("350 m \u2013 Turn left", records.get(0).getValue(NotificationValues.class).texts.get("android-title"));
        assertTrue(records("failure").isEmpty());

        setRemoteSwitch(false);
        FirebaseDatabase.getInstance().getReference().setValue(null);
        parseMapsNotification("12 min \u00b7 5.3 km \u00b7 ETA 14:05");
        // With the switch off and the database cleared, a new parse writes nothing.
        assertTrue(records("success").isEmpty());
    }

    /**
     * Records TestManager callbacks: the last progress counts and the order of download, failure
     * and finish events.
     */
    static class Report implements TestManager.Listener {
        final List<String> events = new ArrayList<>();
        int total;
        int successful;

        public void onProgress(int total, int successful) {
            this.total = total;
            this.successful = successful;
        }

        public void onDownloading() {
            events.add("downloading");
        }

        public void onDownloadingFailed() {
            events.add("failed");
        }

        public void onFinish() {
            events.add("finish");
        }
    }

    Report run(boolean success) throws Exception {
        Report report = new Report();
        if (success) {
            TestManager.doSuccessTests(context, report);
        } else {
            TestManager.doFailedTests(context, report);
        }
        // Polls up to 500 × 10 ms, about 5 s, idling the main looper each time so queued callbacks
        // can deliver finish.
        for (int i = 0; i < 500 && !report.events.contains("finish"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return report;
    }

    @Test
    public void testManagerParsesLoggedRecordsAgain() throws Exception {
        // Signing in first lets the very first record land.
        FirebaseAuth.getInstance().signInAnonymously();
        parseMapsNotification("12 min \u00b7 5.3 km \u00b7 ETA 14:05");
        Thread.sleep(2);
        parseMapsNotification("12 min \u00b7 5.3 km \u00b7 ETA 14:06");
        Thread.sleep(2);
        // Without an arrival time the car parse fails and the record goes to failure/.
        parseMapsNotification("12 min \u00b7 5.3 km");

        Report success = run(true);
        assertEquals(List.of("downloading", "finish"), success.events);
        assertEquals(2, success.total);
        // Both car records with an arrival time parse again successfully.
        assertEquals(2, success.successful);

        Report failure = run(false);
        assertEquals(List.of("downloading", "finish"), failure.events);
        assertEquals(1, failure.total);
        // The one failure record is parsed again and fails again: 0 of 1.
        assertEquals(0, failure.successful);
    }
}
