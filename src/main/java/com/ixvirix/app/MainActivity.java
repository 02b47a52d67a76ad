/*
 * Runs the launcher screen. Its buttons open the HUD activity, the units, brightness, overlay and
 * buy dialogs, and the system's notification-listener settings. Two switches read and write the
 * compass option of the driving HUD and the progress option of the navigation HUD. On each resume
 * it starts the HUD if the launch flag is set, hides the notification-access button while the
 * listener service reports a connection, and asks billing for owned purchases. Registered
 * RefreshListeners are called at once on resume and again when the purchase query answers, so open
 * dialogs redraw with current permissions and purchases.
 */
package com.ixvirix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvirix.app.Dialogs.AlertDialogFragment;
import com.ixvirix.app.Dialogs.BrightnessDialogFragment;
import com.ixvirix.app.Dialogs.BuyDialogFragment;
import com.ixvirix.app.Dialogs.OverlayDialogFragment;
import com.ixvirix.app.Dialogs.UnitsDialogFragment;
import com.ixvirix.app.Hud.HudLayout;
import com.ixvirix.app.Sensors.SensorLocation;
import com.telberix.billing.SimpleBilling;
import com.telberix.lib.NotificationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: the settings of both HUDs, the dialogs, billing and the permissions the HUD
 * needs. Open dialogs register RefreshListeners to follow permission and purchase changes.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Can run twice per resume: once straight away and once when the purchase query returns, so
     * implementations must tolerate repeated calls.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * The activity holds listeners until removeRefreshListener is called, so a dialog that adds
     * one must remove it when it closes or it keeps being called.
     */
    private final List<RefreshListener> refreshListeners = new ArrayList<>();
    private SimpleBilling billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // One billing client per activity instance; dialogs reach it through getBilling().
        billing = new SimpleBilling(this, SettingsBilling.GOOGLE_BILLING_LICENSE_KEY);

        findViewById(R.id.button_hud).setOnClickListener(v -> startActivity(new Intent(this, HudActivity.class)));
        // The tags let the fragment manager find a shown dialog again, also after the activity is
        // rebuilt.
        findViewById(R.id.button_units).setOnClickListener(v -> new UnitsDialogFragment().show(getFragmentManager(), "dialog_units"));
        findViewById(R.id.button_brightness).setOnClickListener(v -> new BrightnessDialogFragment().show(getFragmentManager(), "dialog_brightness"));
        findViewById(R.id.button_overlay).setOnClickListener(v -> new OverlayDialogFragment().show(getFragmentManager(), "dialog_overlay"));
        findViewById(R.id.button_buy).setOnClickListener(v -> buy());
        findViewById(R.id.button_notification_access).setOnClickListener(v -> {
            // NavigationManager reopens this screen when the service connects.
            Settings.setLaunchedNotificationSettings(this, true);
            startActivity(new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        });

        Switch showCompass = findViewById(R.id.switch_compass);
        // The checked state is set before the listener is attached, so loading the saved value
        // does not write it straight back.
        showCompass.setChecked(Settings.get(HudLayout.Type.Driving).getShowCompass(this));
        showCompass.setOnCheckedChangeListener((button, checked) -> Settings.get(HudLayout.Type.Driving).setShowCompass(this, checked));
        Switch showProgress = findViewById(R.id.switch_progress);
        showProgress.setChecked(Settings.get(HudLayout.Type.Navigation).getShowProgress(this));
        showProgress.setOnCheckedChangeListener((button, checked) -> Settings.get(HudLayout.Type.Navigation).setShowProgress(this, checked));

        // The lambda shows a rationale dialog when checkPermissions calls it; only its positive
        // button requests the permission, and the negative button does nothing.
        if (!SensorLocation.hasLocationPermission(this)) {
            SensorLocation.checkPermissions(this, () -> new AlertDialogFragment()
                    .setTitle(R.string.location_title)
                    .setMessage(R.string.location_rationale)
                    .setListener(new AlertDialogFragment.Listener() {
                        @Override
                        public void onPositiveButton() {
                            SensorLocation.requestPermissions(MainActivity.this);
                        }

                        @Override
                        public void onNegativeButton() {
                        }
                    })
                    .show(getFragmentManager(), "alert_dialog"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set by the overlay button and by NavigationManager before they start this screen.
        if (Settings.getLaunchHud(this)) {
            // Cleared before starting the HUD, so a later resume, such as returning from the HUD,
            // does not start it again.
            Settings.setLaunchHud(this, false);
            startActivity(new Intent(this, HudActivity.class));
        }

        // Checked on each resume because access is granted in the system settings, away from this
        // screen.
        findViewById(R.id.button_notification_access).setVisibility(NotificationService.connected ? View.GONE : View.VISIBLE);

        // Permissions and purchases change outside the app, so every resume refreshes.
        billing.loadOwnedPurchases(this, SettingsBilling.getAllProductIds(), (owned, ownedIds, missing) -> {
            // Owned purchases are written to settings before the refresh, so listeners read the
            // new state.
            SettingsBilling.setPurchasesToSettings(this, owned);
            refresh();
        });
        // Refreshes at once for permission changes rather than waiting for the billing answer.
        refresh();
    }

    private void refresh() {
        // Iterates over a copy, so a listener may add or remove listeners during the loop, for
        // example a dialog closing itself, without a ConcurrentModificationException.
        for (RefreshListener listener : new ArrayList<>(refreshListeners)) {
            listener.onRefresh();
        }
    }

    public void addRefreshListener(RefreshListener listener) {
        refreshListeners.add(listener);
    }

    public void removeRefreshListener(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    public SimpleBilling getBilling() {
        return billing;
    }

    /**
     * Also used by the buy button in onCreate.
     */
    public void buy() {
        new BuyDialogFragment().show(getFragmentManager(), "dialog_buy");
    }
}
