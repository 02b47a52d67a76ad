/*
 * Robolectric tests of the launcher screen and its dialogs. Each test launches MainActivity with
 * the notification listener marked disconnected, opens a dialog by clicking its button, acts on
 * the dialog's views and then checks what Settings holds. Dialogs are found by their fragment
 * tags, which also lets a test rebuild the activity while a dialog is open and check that the
 * restored dialog still saves. Other tests cover the buy dialog's premium state, the launch-HUD
 * flag, the notification-access button and the two switches.
 */
package com.ixvirix.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ixvirix.app.Hud.HudLayout;
import com.telberix.lib.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void launch() {
        // Set before setup, so onResume shows the notification-access button.
        NotificationService.connected = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the work that the billing callback and the refreshes posted to the main looper.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view and returns the dialog the click opened under the tag. */
    Dialog open(View button, String tag) {
        button.performClick();
        // show() commits the fragment transaction later; running the pending transactions lets
        // findFragmentByTag see it.
        activity.getFragmentManager().executePendingTransactions();
        idle();
        return shown(tag);
    }

    Dialog shown(String tag) {
        // If no fragment holds the tag, getDialog is called on null and the test fails.
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** As on a rotation: the system saves the activity, destroys it and builds it again. */
    void recreate() {
        // The rebuilt instance replaces the field, because later lookups must use the views of the
        // new activity.
        activity = controller.recreate().get();
        idle();
    }

    @Test
    public void launchShowsBothTabsAndTheNavigationPage() {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Navigation", tabs.getTabAt(0).getText());
        assertEquals("Driving", tabs.getTabAt(1).getText());
        // The navigation page is the one shown at launch.
        assertEquals(context.getString(R.string.hud_explanation_navigation), ((TextView) activity.findViewById(R.id.hud_info)).getText());
    }

    @Test
    public void colourPickedForOneFieldIsSaved() {
        Dialog colors = open(activity.findViewById(R.id.color_scheme), "dialog_color");
        // The picker tag carries the id of the field it edits, so each field's picker is found
        // separately.
        Dialog picker = open(colors.findViewById(R.id.layout_speed), "dialog_color_picker" + R.id.layout_speed);
        ViewGroup palette = picker.findViewById(R.id.layout_palette);
        ((ViewGroup) palette.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Color.RED, Settings.get(HudLayout.Type.Navigation).getSpeedColor(context));
        // The other fields keep the default almostwhite colour.
        assertEquals(context.getColor(R.color.almostwhite), Settings.get(HudLayout.Type.Navigation).getInfo1Color(context));
    }

    @Test
    public void settingsDialogsStillSaveAfterARotation() {
        open(activity.findViewById(R.id.layout_info1), "dialog_info");
        recreate();
        // The dialog restored by the system after the rebuild must still write to Settings.
        shown("dialog_info").findViewById(R.id.radio_duration).performClick();
        assertEquals(HudLayout.InfoType.Duration.ordinal(), Settings.get(HudLayout.Type.Navigation).getInfo(context, HudLayout.InfoNumber.Info1.ordinal()));

        open(activity.findViewById(R.id.layouts), "dialog_layout");
        recreate();
        shown("dialog_layout").findViewById(R.id.layout_hud2).performClick();
        assertEquals(1, Settings.get(HudLayout.Type.Navigation).getLayout(context));

        Dialog colors = open(activity.findViewById(R.id.color_scheme), "dialog_color");
        open(colors.findViewById(R.id.layout_speed), "dialog_color_picker" + R.id.layout_speed);
        recreate();
        ViewGroup palette = shown("dialog_color_picker" + R.id.layout_speed).findViewById(R.id.layout_palette);
        ((ViewGroup) palette.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Color.RED, Settings.get(HudLayout.Type.Navigation).getSpeedColor(context));
    }

    @Test
    public void layoutChosenIsSaved() {
        Dialog layouts = open(activity.findViewById(R.id.layouts), "dialog_layout");
        layouts.findViewById(R.id.layout_hud2).performClick();
        assertEquals(1, Settings.get(HudLayout.Type.Navigation).getLayout(context));
        assertTrue(layouts.findViewById(R.id.layout_hud2).isSelected());
        assertFalse(layouts.findViewById(R.id.layout_hud1).isSelected());
    }

    @Test
    public void infoSlotChosenIsSaved() {
        Dialog info = open(activity.findViewById(R.id.layout_info1), "dialog_info");
        info.findViewById(R.id.radio_duration).performClick();
        assertEquals(HudLayout.InfoType.Duration.ordinal(), Settings.get(HudLayout.Type.Navigation).getInfo(context, HudLayout.InfoNumber.Info1.ordinal()));
        // Info2 stays at its default, ETA.
        assertEquals(HudLayout.InfoType.Eta.ordinal(), Settings.get(HudLayout.Type.Navigation).getInfo(context, HudLayout.InfoNumber.Info2.ordinal()));
    }

    @Test
    public void unitsChosenAreSaved() {
        Dialog units = open(activity.findViewById(R.id.button_units), "dialog_units");
        units.findViewById(R.id.radio_imperial).performClick();
        // Imperial is stored as 2, and isMetricFormat then reports false.
        assertEquals(2, Settings.getUnits(context));
        assertFalse(Settings.isMetricFormat(context));
    }

    @Test
    public void brightnessIsSavedOnlyFromTheUsersDrag() {
        Dialog brightness = open(activity.findViewById(R.id.button_brightness), "dialog_brightness");
        SeekBar seekBar = brightness.findViewById(R.id.seekbar_brightness);
        // With nothing saved, the bar starts at 100, full brightness.
        assertEquals(100, seekBar.getProgress());
        // fromUser true stands for a drag: it saves 40 / 100 = 0.4 and updates the label.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40, true);
        assertEquals(0.4f, Settings.getBrightness(context), 0.001f);
        assertEquals("40%", ((TextView) brightness.findViewById(R.id.textview_percents)).getText().toString());
        // A setProgress call from code reports fromUser false, so the saved value stays 0.4.
        seekBar.setProgress(70);
        assertEquals(0.4f, Settings.getBrightness(context), 0.001f);
    }

    @Test
    public void overlaySwitchesAreRefusedWhileAPermissionIsMissing() {
        Dialog overlay = open(activity.findViewById(R.id.button_overlay), "dialog_overlay");
        Switch button = overlay.findViewById(R.id.switch_overlay_button);
        Switch navigation = overlay.findViewById(R.id.switch_overlay_navigation);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.layout_permissions).getVisibility());
        // The click is undone while a permission is missing, and nothing is saved.
        button.performClick();
        assertFalse(button.isChecked());
        assertFalse(Settings.getShowOverlayButton(context));

        // Permissions granted in the system's settings show on the next resume.
        grantOverlayPermissions(context);
        // Pausing and resuming runs onResume, whose refresh updates the open dialog.
        controller.pause().resume();
        assertEquals(View.GONE, overlay.findViewById(R.id.layout_permissions).getVisibility());
        // Turning on navigation-only also turns on the button overlay; switching the button off
        // then clears both.
        overlay.findViewById(R.id.layout_overlay_navigation).performClick();
        assertTrue(navigation.isChecked());
        assertTrue(Settings.getShowOverlayNavigationOnly(context));
        assertTrue(Settings.getShowOverlayButton(context));
        button.performClick();
        assertFalse(Settings.getShowOverlayButton(context));
        assertFalse(Settings.getShowOverlayNavigationOnly(context));
    }

    static void grantOverlayPermissions(Context context) {
        // Grants both permissions: drawing over other apps, and accessibility enabled with this
        // app's OverlayService in the list of enabled services.
        ShadowSettings.setCanDrawOverlays(true);
        android.provider.Settings.Secure.putInt(context.getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.ixvirix.app/com.ixvirix.app.OverlayService");
    }

    @Test
    public void buyDialogShowsThePremiumState() {
        Dialog buy = open(activity.findViewById(R.id.button_buy), "dialog_buy");
        // The dialog shows premium as owned: the image and the done mark are visible, and the
        // price and teaser are gone.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.image_premium_multi).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.done_multi).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.price_multi).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.teaser_multi).getVisibility());
    }

    @Test
    public void launchHudFlagStartsTheHudOnce() {
        shadowOf(activity).clearNextStartedActivities();
        Settings.setLaunchHud(context, true);
        // A second activity is built with the flag set; its start is read from the application's
        // shadow, and the flag is false afterwards.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(HudActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Settings.getLaunchHud(context));
    }

    @Test
    public void notificationAccessButtonOpensTheListenerSettings() {
        View button = activity.findViewById(R.id.button_notification_access);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Recorded before the settings screen opens, for the reopening described in MainActivity.
        assertTrue(Settings.getLaunchedNotificationSettings(context));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, intent.getAction());
    }

    @Test
    public void switchesTurnOnTheCompassAndTheProgressBar() {
        // Both switches start off under default settings; each click flips the switch and saves
        // the new state.
        activity.findViewById(R.id.switch_compass).performClick();
        activity.findViewById(R.id.switch_progress).performClick();
        assertTrue(Settings.get(HudLayout.Type.Driving).getShowCompass(context));
        assertTrue(Settings.get(HudLayout.Type.Navigation).getShowProgress(context));
        activity.findViewById(R.id.switch_compass).performClick();
        assertFalse(Settings.get(HudLayout.Type.Driving).getShowCompass(context));
    }
}
