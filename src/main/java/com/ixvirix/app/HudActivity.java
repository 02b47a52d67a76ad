/*
 * Shows the heads-up display, feeding compass and location readings into shared managers held by
 * Settings while HudManager draws on the main layout. onResume and onPause work as a pair: resume
 * selects the HUD, applies the app's brightness after storing the window's own value, and starts
 * location, compass and HUD updates; pause restores that brightness and stops all three. Tapping
 * the layout switches a mirrored mode on or off, which locks the orientation and plays a flip
 * animation. The navigate action opens the maps package or, if it is missing, offers a Play Store
 * link.
 */
package com.ixvirix.app;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvirix.app.Hud.HudLayout;
import com.ixvirix.app.Hud.HudManager;
import com.ixvirix.app.Managers.NavigationManager;
import com.ixvirix.app.Sensors.SensorCompass;
import com.ixvirix.app.Sensors.SensorLocation;

public class HudActivity extends AppCompatActivity
{
    /**
     * True while the mirrored view is shown; onFlip toggles it and passes it on to hudManager.
     */
    private boolean m_rotated = false;
    private View m_mainLayout;
    /**
     * Window brightness stored in onResume before it is overridden, so that onPause can put it
     * back.
     */
    private float m_userScreenBrightness;
    /**
     * Stops a second not-installed dialog from opening while one is on screen; either dialog
     * button clears it.
     */
    private boolean isGoogleMapsAlertShown = false;

    SensorCompass sensorCompass;
    SensorLocation sensorLocation;
    HudManager hudManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hud);

        m_mainLayout = findViewById(R.id.layout_activity_hud);

        sensorCompass = new SensorCompass(this);
        sensorLocation = new SensorLocation(this);

        hudManager = new HudManager(this, new HudLayout.Listener() {
            @Override
            public void onSettings()
            {
                // Settings relaunches this app's own launcher activity, then finishes the HUD so
                // it does not stay on the back stack.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
                finish();
            }

            @Override
            public void onNavigate()
            {
                launchNavigationApp();
            }
        }, m_mainLayout);

        m_mainLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onFlip();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        refreshUI();

        // The current brightness must be read before the new one is written; otherwise onPause
        // would restore the app's value instead of the earlier one.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        m_userScreenBrightness = lp.screenBrightness;
        lp.screenBrightness = Settings.getBrightness(this);
        getWindow().setAttributes(lp);

        startLocationUpdates();

        sensorCompass.start(new SensorCompass.Listener() {
            @Override
            public void onNewAzimuth(float azimuth) {
                Settings.compassManager.onNewAzimuth(HudActivity.this, azimuth);
            }
        });

        hudManager.start(this);
    }

    void refreshUI() {
        hudManager.selectHud(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = m_userScreenBrightness;
        getWindow().setAttributes(lp);

        sensorLocation.stopLocationUpdates();
        sensorCompass.stop();

        hudManager.stop(this);
    }

    /**
     * Location updates are restarted after any returned result, whatever the request or result
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        startLocationUpdates();
    }

    void onFlip()
    {
        if (m_rotated)
        {
            // Clearing the lock lets the system choose the orientation again before the view
            // animates back.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            flipToNormal(m_mainLayout);

            m_rotated = false;
            hudManager.setMirrorMode(m_rotated);
        }
        else
        {
            // Locks the orientation to the current display rotation so that the mirrored layout
            // does not turn while it is shown; e.g. ROTATION_90 maps to landscape and ROTATION_270
            // to reverse landscape.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();

            switch (rotation)
            {
                case Surface.ROTATION_0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;

                case Surface.ROTATION_90:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;

                case Surface.ROTATION_180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;

                case Surface.ROTATION_270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }

            flipToMirror(m_mainLayout);

            m_rotated = true;
            hudManager.setMirrorMode(m_rotated);
        }
    }

    void flipToMirror(View view)
    {
        if (view != null)
        {
            Animator spin = AnimatorInflater.loadAnimator(this, R.animator.flip_mirror);
            spin.setTarget(view);
            spin.start();
        }
    }

    void flipToNormal(View view)
    {
        if (view != null)
        {
            Animator spin = AnimatorInflater.loadAnimator(this, R.animator.flip_normal);
            spin.setTarget(view);
            spin.start();
        }
    }

    private void startLocationUpdates() {
        sensorLocation.startLocationUpdates(this, new SensorLocation.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    Settings.locationManager.onLocationChanged(HudActivity.this, location);
                }
            }
        });
    }

    void launchNavigationApp()
    {
        if (!Settings.isAppInstalled(this, Settings.GOOGLE_MAPS_PACKAGE))
        {
            showMessageGoogleMapsNotInstalled();
        }
        else
        {
            // If Settings reports that notifications were not yet parsed, showing them is switched
            // on first. The static flag on NavigationManager is then raised before the maps app
            // starts.
            if (!Settings.wasGoogleNotificationParsed(this)) {
                Settings.setShowGoogleNotifications(this, true);
            }
            NavigationManager.startActivityOnNavigation = true;
            Intent intent = getPackageManager().getLaunchIntentForPackage(Settings.GOOGLE_MAPS_PACKAGE);
            startActivity(intent);
        }
    }

    private void showMessageGoogleMapsNotInstalled()
    {
        if (isGoogleMapsAlertShown)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(HudActivity.this);
        builder.setMessage(R.string.explanation_maps).setTitle(R.string.disabled_maps);

        builder.setPositiveButton(R.string.install_it, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                isGoogleMapsAlertShown = false;
                openGoogleMapsPlaystore();
            }
        });

        // The dialog cannot be closed with back or an outside tap, so only the two buttons close
        // it, and both of them clear the guard flag.
        builder.setCancelable(false);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                isGoogleMapsAlertShown = false;
            }
        });

        builder.create().show();

        isGoogleMapsAlertShown = true;
    }

    void openGoogleMapsPlaystore()
    {
        // Tries the market: URI first and falls back to the web store page when no activity
        // handles it; a failure of the fallback is ignored.
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
        }
        catch (ActivityNotFoundException e)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                startActivity(intent);
            }
            catch (Exception ex)
            {
            }
        }
    }
}
