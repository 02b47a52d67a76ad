/*
 * Robolectric tests of the HUD activity. They cover the driving HUD's speed and trip figures from
 * simulated GPS fixes, the compass from simulated sensor events, brightness, mirroring on tap, the
 * settings and navigate buttons, and the navigation layouts fed by Maps notifications through
 * NotificationService. Before each test, fine location is granted and the static navigation info
 * and Settings' location manager are reset, so no state carries over from an earlier test.
 * Notifications reach the HUD through the service's timer, so those tests poll with waitFor
 * instead of a single idle. The service is created only by post and is destroyed after the test.
 */
package com.ixvirix.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirix.app.Hud.HudLayout;
import com.ixvirix.app.Managers.NavigationManager;
import com.telberix.lib.NotificationService;
import com.telberix.lib.ParsingTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give bitmaps real pixels, which the direction-colour check reads with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudActivityTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Null until post first creates it; shared by the later posts of the same test.
     */
    NotificationService service;

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Static state would otherwise leak between tests.
        NotificationService.navigationInfo = null;
        // A new manager, so no trip figures from an earlier test remain.
        Settings.locationManager = new com.ixvirix.app.Managers.LocationManager();
    }

    @After
    public void stopService() {
        if (service != null) {
            // Only tests that posted a notification have a service to destroy.
            service.onDestroy();
        }
    }

    static void idle() {
        // Runs the tasks due now on the main looper without moving the shadow clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    HudActivity startHud() {
        // setup() takes the activity through create, start and resume before the looper is idled.
        HudActivity activity = Robolectric.buildActivity(HudActivity.class).setup().get();
        idle();
        return activity;
    }

    static String text(View layout, int id) {
        return ((TextView) layout.findViewById(id)).getText().toString();
    }

    /** A fix two seconds after the last, as the one-second request lets through. */
    Location fix(double latitude, float speed, long time) {
        // The shadow clock moves forward when the fix is built, not when it is simulated, so each
        // fix carries a later elapsed time than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(0);
        location.setAltitude(100);
        location.setSpeed(speed);
        location.setTime(time);
        // Elapsed realtime is read after the clock has moved, so it matches the advanced shadow
        // clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void drivingHudShowsSpeedAndTripFigures() {
        // Units 1 shows km/h here: 10 m/s × 3.6 = 36 and 20 m/s × 3.6 = 72, as the speed
        // assertions check.
        Settings.setUnits(context, 1);
        Settings.get(HudLayout.Type.Driving).setInfo(context, 0, HudLayout.InfoType.TripLength.ordinal());
        Settings.get(HudLayout.Type.Driving).setInfo(context, 1, HudLayout.InfoType.AverageSpeed.ordinal());
        HudActivity activity = startHud();
        // layout_hud3 is the driving layout; it shows while no navigation info exists.
        View layout = activity.findViewById(R.id.layout_hud3);
        assertEquals(View.VISIBLE, layout.getVisibility());

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location first = fix(0, 10, 1000);
        // 0.0009 degrees of latitude is about 100 m north of the first fix at the same longitude.
        Location second = fix(0.0009, 20, 3000);
        shadowOf(locationManager).simulateLocation(first);
        idle();
        assertEquals("36", text(layout, R.id.speed));
        shadowOf(locationManager).simulateLocation(second);
        idle();
        assertEquals("72", text(layout, R.id.speed));
        // The expected length is built with Location.distanceTo and Format.distance instead of a
        // literal.
        assertEquals(Format.distance(true, (int) first.distanceTo(second), false), text(layout, R.id.info1));
        // The average of 10 and 20 m/s.
        assertEquals(Format.speed(true, 15, true), text(layout, R.id.info2));

        // The new slot choices are picked up on the next fix, without restarting the activity.
        Settings.get(HudLayout.Type.Driving).setInfo(context, 0, HudLayout.InfoType.CurrentTime.ordinal());
        Settings.get(HudLayout.Type.Driving).setInfo(context, 1, HudLayout.InfoType.Altitude.ordinal());
        shadowOf(locationManager).simulateLocation(fix(0.0018, 20, 5000));
        idle();
        // Only the shape of the clock text is checked, because the real time varies.
        assertTrue(text(layout, R.id.info1).matches("\\d{1,2}:\\d\\d"));
        assertEquals(Format.altitude(true, 100), text(layout, R.id.info2));

        // Units 2 is imperial: 20 m/s is about 44.7 mph, and the speed assertion expects "44".
        Settings.setUnits(context, 2);
        Settings.get(HudLayout.Type.Driving).setInfo(context, 1, HudLayout.InfoType.TripDuration.ordinal());
        shadowOf(locationManager).simulateLocation(fix(0.0027, 20, 7000));
        idle();
        assertEquals("44", text(layout, R.id.speed));
        assertEquals(Format.timeSpan(4, true), text(layout, R.id.info2));
    }

    @Test
    public void compassTurnsWithTheSensors() {
        // Set before the HUD starts, so the compass view is visible from the start.
        Settings.get(HudLayout.Type.Driving).setShowCompass(context, true);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
        HudActivity activity = startHud();
        View compass = activity.findViewById(R.id.layout_hud3).findViewById(R.id.view_compass);
        assertEquals(View.VISIBLE, compass.getVisibility());
        // Cleared so that the later check shows the sensor events, not the first layout, redrew
        // the compass.
        shadowOf(compass).clearWasInvalidated();

        // Gravity along +z means the device lies flat and face up; in the field readings only the
        // x part, −30, is horizontal.
        for (int i = 0; i < 20; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).setTimestamp(i).build());
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetometer).setValues(new float[]{-30, 0, -40}).setTimestamp(i).build());
        }
        // Magnetic north lies to the device's left, so the heading is 90 degrees.
        assertEquals(-90, Settings.compassManager.getLastAngle(), 1);
        // The compass view must redraw when the angle changes, not only store it.
        assertTrue(shadowOf(compass).wasInvalidated());
    }

    @Test
    public void brightnessIsAppliedOnResumeAndRestoredOnPause() {
        // A window brightness fraction between 0 and 1.
        Settings.setBrightness(context, 0.3f);
        ActivityController<HudActivity> controller = Robolectric.buildActivity(HudActivity.class).setup();
        WindowManager.LayoutParams attributes = controller.get().getWindow().getAttributes();
        assertEquals(0.3f, attributes.screenBrightness, 0.001f);
        // On pause the window goes back to the system's own brightness.
        controller.pause();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, controller.get().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void tapMirrorsTheHudAndASecondTapUndoesIt() {
        HudActivity activity = startHud();
        View hud = activity.findViewById(R.id.layout_activity_hud);
        View layout = activity.findViewById(R.id.layout_hud3);
        // Idling one second of shadow time lets the change finish before the rotation is read.
        hud.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(180, hud.getRotationX(), 0.01);
        // The orientation is locked to portrait while mirrored and released again by the second
        // tap.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.INVISIBLE, layout.findViewById(R.id.button_settings).getVisibility());
        assertEquals(View.INVISIBLE, layout.findViewById(R.id.button_navigate).getVisibility());
        // No word of a button stays on the mirrored HUD.
        ArrayList<View> words = new ArrayList<>();
        layout.findViewsWithText(words, context.getString(R.string.settings), View.FIND_VIEWS_WITH_TEXT);
        layout.findViewsWithText(words, context.getString(R.string.navigate), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, words.size());

        hud.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, hud.getRotationX(), 0.01);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.button_settings).getVisibility());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.button_navigate).getVisibility());
        // After unmirroring, the buttons have their icons back as well as being visible.
        assertNotNull(((ImageButton) layout.findViewById(R.id.button_settings)).getDrawable());
        assertNotNull(((ImageButton) layout.findViewById(R.id.button_navigate)).getDrawable());
    }

    @Test
    public void settingsButtonOpensTheAppAndFinishesTheHud() {
        HudActivity activity = startHud();
        activity.findViewById(R.id.layout_hud3).findViewById(R.id.button_settings).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The HUD is already finishing right after the click.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navigateWithoutMapsOffersTheStore() {
        HudActivity activity = startHud();
        // Without Maps installed, the click shows a dialog titled disabled_maps; its positive
        // button opens the store entry of the Maps package.
        activity.findViewById(R.id.layout_hud3).findViewById(R.id.button_navigate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.disabled_maps), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(activity).getNextStartedActivity().getDataString());
        // The launch-on-navigation flag stays unset, because Maps could not be opened.
        assertFalse(NavigationManager.startActivityOnNavigation);
    }

    /**
     * Installs a package with a launcher activity so the package manager resolves a launch intent
     * for Maps.
     */
    static void installMaps(Context context) {
        PackageInfo maps = new PackageInfo();
        maps.packageName = Settings.GOOGLE_MAPS_PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(maps);
        ComponentName launcher = new ComponentName(Settings.GOOGLE_MAPS_PACKAGE, "com.google.android.maps.MapsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void navigateLaunchesMapsAndWaitsForNavigation() throws Exception {
        installMaps(context);
        HudActivity activity = startHud();
        activity.findViewById(R.id.layout_hud3).findViewById(R.id.button_navigate).performClick();
        assertEquals(Settings.GOOGLE_MAPS_PACKAGE, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // Setting this flag makes the first navigation info bring the app back.
        assertTrue(NavigationManager.startActivityOnNavigation);

        // The first navigation info then brings the app back with the launch-HUD flag set.
        shadowOf(activity).clearNextStartedActivities();
        // In the second argument, duration, length and ETA are separated by middle dots, and the
        // first argument has the distance and instruction joined by an en dash.
        post(ParsingTest.mapsCarNotification(context, "350 m \u2013 Turn left", "12 min \u00b7 5.3 km \u00b7 ETA 14:05"));
        // Polled because the info reaches the app through the service's timer, not within the post
        // call.
        waitFor(() -> Settings.getLaunchHud(context));
        // The flag is cleared after it has been used once.
        assertFalse(NavigationManager.startActivityOnNavigation);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    void post(StatusBarNotification notification) {
        if (service == null) {
            // The service is built once per test; onListenerConnected must set the static
            // connected flag before any post is handled.
            service = Robolectric.buildService(NotificationService.class).create().get();
            service.onListenerConnected();
            assertTrue(NotificationService.connected);
        }
        service.onNotificationPosted(notification);
    }

    /** Waits for NotificationService's one-second timer. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Sleeps in real time between idles, up to 100 × 50 ms = 5 s, then asserts once more so
        // that a timeout fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void navigationHudShowsTheNextTurnUntilMapsEnds() throws Exception {
        Settings.get(HudLayout.Type.Navigation).setShowProgress(context, true);
        Settings.get(HudLayout.Type.Navigation).setDirectionColor(context, Color.GREEN);
        Settings.get(HudLayout.Type.Navigation).setInfo(context, 0, HudLayout.InfoType.Duration.ordinal());
        StatusBarNotification start = ParsingTest.mapsCarNotification(context, "350 m \u2013 Turn left", "12 min \u00b7 5.3 km \u00b7 ETA 14:05");
        // A sub text without an arrival time sets no start duration, and the next post still shows.
        post(ParsingTest.mapsCarNotification(context, "2 km \u2013 Continue on M25", "31 min \u00b7 40 km"));
        // This notification sets the start duration of 12 minutes that progress is measured
        // against.
        post(start);
        HudActivity activity = startHud();
        View layout = activity.findViewById(R.id.layout_hud1);
        // layout_hud1, the first navigation layout, replaces the driving layout once navigation
        // info exists.
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_hud3).getVisibility());

        waitFor(() -> text(layout, R.id.distance).equals("350 m"));
        assertEquals("Turn left", text(layout, R.id.instruction));
        assertEquals("12 min", text(layout, R.id.info1));
        assertEquals("14:05", text(layout, R.id.info2));
        Bitmap direction = ((BitmapDrawable) ((ImageView) layout.findViewById(R.id.image_direction)).getDrawable()).getBitmap();
        // A pixel of the direction image takes the chosen colour, green.
        assertEquals(Color.GREEN, direction.getPixel(20, 20));
        // In this notification the duration equals the 12-minute start, which gives a progress of
        // 0, and the bar is still invisible.
        assertEquals(View.INVISIBLE, layout.findViewById(R.id.view_progress).getVisibility());

        Settings.get(HudLayout.Type.Navigation).setInfo(context, 0, HudLayout.InfoType.Length.ordinal());
        post(ParsingTest.mapsCarNotification(context, "100 m \u2013 Turn right", "6 min \u00b7 2.6 km \u00b7 ETA 14:05"));
        waitFor(() -> text(layout, R.id.distance).equals("100 m"));
        assertEquals("2.6 km", text(layout, R.id.info1));
        assertEquals(View.VISIBLE, layout.findViewById(R.id.view_progress).getVisibility());
        // setProgress computes 100 × (12 − 6) / 12 = 50 in integer arithmetic.
        assertEquals(50, NotificationService.navigationInfo.progress);

        // Removal clears the navigation info at once, without waiting for the timer, and the
        // driving layout returns.
        service.onNotificationRemoved(start);
        assertNull(NotificationService.navigationInfo);
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_hud3).getVisibility());
    }

    @Test
    public void secondNavigationLayoutWhenChosen() throws Exception {
        // Layout index 1 selects layout_hud2.
        Settings.get(HudLayout.Type.Navigation).setLayout(context, 1);
        // Navigation starts while the driving HUD shows.
        HudActivity activity = startHud();
        // Posted after the HUD has started, so the switch away from the driving layout happens
        // while it is showing.
        post(ParsingTest.mapsCarNotification(context, "350 m \u2013 Turn left", "12 min \u00b7 5.3 km \u00b7 ETA 14:05"));
        View layout = activity.findViewById(R.id.layout_hud2);
        waitFor(() -> text(layout, R.id.instruction).equals("Turn left"));
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_hud3).getVisibility());
    }
}
