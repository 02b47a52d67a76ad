/*
 * Robolectric tests that drive OverlayService with accessibility window-state events and check the
 * floating OverlayView it adds to the window manager. Each test starts from a fresh service with
 * the overlay setting on, no static navigation info and a non-Maps app already reported. The tests
 * cover showing and hiding on app switches, the navigation-only mode that also needs
 * NotificationService to have parsed a Maps notification, tapping and dragging the button, and
 * reopening MainActivity after the accessibility settings screen.
 */
package com.ixvirix.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.ixvirix.app.Managers.OverlayManager;
import com.ixvirix.app.Views.OverlayView;
import com.telberix.lib.NotificationService;
import com.telberix.lib.ParsingTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    final Context context = RuntimeEnvironment.getApplication();
    OverlayService service;

    @Before
    public void showOverlaySetting() {
        // navigationInfo is static, so it is cleared here; otherwise navigation parsed in an
        // earlier test could satisfy the navigation-only check.
        NotificationService.navigationInfo = null;
        Settings.setShowOverlayButton(context, true);
        service = Robolectric.buildService(OverlayService.class).create().get();
        event("com.example.chat");
    }

    @After
    public void removeOverlay() {
        OverlayManager.hideOverlay(service);
        // Idling runs any work the hide queued on the main looper before the next test builds its
        // own service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void event(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(packageName + ".Window");
        service.onAccessibilityEvent(event);
        // Robolectric's main looper is paused, so idling makes work the service posted while
        // handling the event run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the 200 ms after the last Maps event pass. */
    static void wait250ms() throws InterruptedException {
        Thread.sleep(250);
        // Advances both the real clock and the paused looper's clock, so the 200 ms window passes
        // whichever clock the service reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    List<View> overlays() {
        // The shadow window manager keeps every view added through addView, so this list is what
        // the service put on screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    OverlayView overlay() {
        for (View view : overlays()) {
            if (view instanceof OverlayView) {
                return (OverlayView) view;
            }
        }
        // Null means no overlay is shown; other window views are skipped.
        return null;
    }

    @Test
    public void mapsEventAddsTheButtonAndAnotherAppRemovesIt() throws Exception {
        assertNull(overlay());
        event(Settings.GOOGLE_MAPS_PACKAGE);
        assertTrue(overlay() != null);
        // A switch within 200 ms of the Maps event keeps the button; only the event after the wait
        // removes it.
        event("com.example.chat");
        assertTrue(overlay() != null);
        wait250ms();
        event("com.example.chat");
        assertNull(overlay());
    }

    @Test
    public void navigationOnlyButtonNeedsNavigationInfo() throws Exception {
        Settings.setShowOverlayNavigationOnly(context, true);
        event(Settings.GOOGLE_MAPS_PACKAGE);
        // In navigation-only mode a Maps event alone shows nothing.
        assertNull(overlay());

        NotificationService notifications = Robolectric.buildService(NotificationService.class).create().get();
        StatusBarNotification navigation = ParsingTest.mapsCarNotification(context, "350 m \u2013 Turn left", "12 min \u00b7 5.3 km \u00b7 ETA 14:05");
        // Posting a parsed Maps car notification gives NotificationService the navigation info the
        // overlay then requires.
        notifications.onNotificationPosted(navigation);
        event(Settings.GOOGLE_MAPS_PACKAGE);
        assertTrue(overlay() != null);
        // The end of navigation hides it.
        notifications.onNotificationRemoved(navigation);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay());
        notifications.onDestroy();
    }

    @Test
    public void tapOpensTheHudAndADragMovesTheButton() {
        event(Settings.GOOGLE_MAPS_PACKAGE);
        View button = overlay().findViewById(R.id.headup_button);
        // A tap both stores the launch-HUD flag and starts MainActivity.
        button.performClick();
        assertTrue(Settings.getLaunchHud(context));
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        button.performLongClick();
        // The long click between down and move starts the drag; the move is 160 − 100 = 60 px
        // right of the down point, which is the window x asserted next.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, 160, 130, 0));
        assertEquals(60, ((WindowManager.LayoutParams) overlay().getLayoutParams()).x);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 160, 130, 0));
        // Releasing saves the x under portraitX in the overlayview preferences; -1 would mean
        // nothing was saved.
        assertEquals(60, context.getSharedPreferences("overlayview", Context.MODE_PRIVATE).getInt("portraitX", -1));
    }

    @Test
    public void firstEventAfterAccessibilitySettingsReopensTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.button_overlay).performClick();
        activity.getFragmentManager().executePendingTransactions();
        Dialog overlayDialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_overlay")).getDialog();
        overlayDialog.findViewById(R.id.button_enable_accessibility).performClick();
        activity.getFragmentManager().executePendingTransactions();
        android.app.AlertDialog disclosure = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        disclosure.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The first window event from the settings package after the disclosure reopens
        // MainActivity; FLAG_ACTIVITY_NEW_TASK is needed because a service, not an activity,
        // starts it.
        event("com.android.settings");
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        event("com.android.settings");
        // A second settings event starts nothing, so the reopen happens only once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
