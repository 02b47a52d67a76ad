/*
 * Drives the views of a driving HUD layout. manage must run first: it finds the views, applies the
 * Driving colors, compass visibility and info icons from Settings, and clears the texts. activate
 * hands the compass view to the shared compass manager, and each location update fills speed and
 * the two info slots. Button taps go to the HudLayout.Listener given through setListener.
 */
package com.ixvirix.app.Hud;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirix.app.Managers.LocationManager;
import com.ixvirix.app.R;
import com.ixvirix.app.Settings;
import com.ixvirix.app.Views.CompassView;

public class HudValueSetterDriving implements LocationManager.Listener {
    ImageButton buttonSettings;
    ImageButton buttonNavigate;
    TextView speed;
    TextView info1;
    TextView info2;
    CompassView compassView;
    /**
     * Called from both button click handlers, so it must be set before the user can tap.
     */
    HudLayout.Listener listener;
    ImageView imageInfo1;
    ImageView imageInfo2;

    /**
     * INVISIBLE keeps the buttons' space, so other views do not move when mirror mode toggles.
     */
    public void setMirrorMode(boolean isMirrorModeOn) {
        buttonSettings.setVisibility(isMirrorModeOn ? View.INVISIBLE : View.VISIBLE);
        buttonNavigate.setVisibility(!isMirrorModeOn ? View.VISIBLE : View.INVISIBLE);
    }

    public void setListener(HudLayout.Listener listener) {
        this.listener = listener;
    }

    /**
     * Settings are read once here, so the colors, compass visibility and icons match the settings
     * at the time the layout was built.
     */
    public void manage(Context context, View view) {
        buttonSettings = view.findViewById(R.id.button_settings);
        buttonNavigate = view.findViewById(R.id.button_navigate);
        // Runs after the buttons are looked up, because setMirrorMode dereferences both.
        setMirrorMode(false);
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSettings();
            }
        });
        buttonNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNavigate();
            }
        });

        compassView = view.findViewById(R.id.view_compass);
        compassView.setVisibility(Settings.get(HudLayout.Type.Driving).getShowCompass(context) ? View.VISIBLE : View.INVISIBLE);

        imageInfo1 = view.findViewById(R.id.image_info1);
        imageInfo2 = view.findViewById(R.id.image_info2);

        info1 = view.findViewById(R.id.info1);
        info2 = view.findViewById(R.id.info2);
        speed = view.findViewById(R.id.speed);


        info1.setTextColor(Settings.get(HudLayout.Type.Driving).getInfo1Color(context));
        info2.setTextColor(Settings.get(HudLayout.Type.Driving).getInfo2Color(context));
        speed.setTextColor(Settings.get(HudLayout.Type.Driving).getSpeedColor(context));
        compassView.setColor(Settings.get(HudLayout.Type.Driving).getDirectionColor(context));

        imageInfo1.setColorFilter(Settings.get(HudLayout.Type.Driving).getInfo1Color(context));
        imageInfo2.setColorFilter(Settings.get(HudLayout.Type.Driving).getInfo2Color(context));

        // The stored slot value indexes InfoType.values() directly, so it must lie in 0..8 or this
        // throws.
        int drawableRes1 = HudManager.selectInfoIcon(HudLayout.InfoType.values()[Settings.get(HudLayout.Type.Driving).getInfo(context, HudLayout.InfoNumber.Info1.ordinal())]);
        int drawableRes2 = HudManager.selectInfoIcon(HudLayout.InfoType.values()[Settings.get(HudLayout.Type.Driving).getInfo(context, HudLayout.InfoNumber.Info2.ordinal())]);
        // -1 from selectInfoIcon clears the icon rather than loading a drawable.
        imageInfo1.setImageDrawable(drawableRes1 != -1 ? context.getDrawable(drawableRes1) : null);
        imageInfo2.setImageDrawable(drawableRes2 != -1 ? context.getDrawable(drawableRes2) : null);

        // The texts stay empty until the first location update arrives.
        clear();
    }

    public void activate() {
        // Makes compassView the listener of the shared compass manager; HudManager calls this when
        // it shows this layout.
        Settings.compassManager.setListener(compassView);
    }

    void clear() {
        speed.setText("");
        info1.setText("");
        info2.setText("");
    }

    @Override
    public void onLocationInfo(Context context, LocationManager.LocationInfo locationInfo) {
        speed.setText(locationInfo.getCurrentSpeed(context));
        String info1 = HudManager.selectLocationInfo(context, HudLayout.Type.Driving, locationInfo, HudLayout.InfoNumber.Info1);
        // A null value means the slot shows nothing derived from location, so the current text,
        // empty after clear, is kept.
        if (info1 != null)
            this.info1.setText(info1);

        String info2 = HudManager.selectLocationInfo(context, HudLayout.Type.Driving, locationInfo, HudLayout.InfoNumber.Info2);
        if (info2 != null)
            this.info2.setText(info2);
    }
}
