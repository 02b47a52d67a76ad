/*
 * Drives the views of a navigation HUD layout: the turn arrow, distance, instruction, progress
 * bar, speed and two info slots. manage must run first to find the views, apply the Navigation
 * colors and icons from Settings and clear everything. Location updates then write speed and the
 * location-based info values, and navigation updates write the route fields and navigation-based
 * info values into the same two info views. The settings button reports to the listener set
 * through setListener.
 */
package com.ixvirix.app.Hud;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirix.app.Managers.LocationManager;
import com.ixvirix.app.Managers.NavigationManager;
import com.ixvirix.app.R;
import com.ixvirix.app.Settings;
import com.ixvirix.app.Views.ProgressView;
import com.telberix.lib.Parsing.NavigationInfo;

public class HudValueSetterNavigation implements NavigationManager.Listener, LocationManager.Listener {
    ImageButton buttonSettings;
    TextView instruction;
    TextView distance;
    TextView speed;
    ProgressView progressView;
    ImageView imageDirection;
    TextView info1;
    TextView info2;
    /**
     * Used by the settings button handler, so it must be set before the button can be tapped.
     */
    HudLayout.Listener listener;
    ImageView imageInfo1;
    ImageView imageInfo2;

    /**
     * Only the settings button exists here; INVISIBLE keeps its space so the layout does not
     * shift.
     */
    public void setMirrorMode(boolean isMirrorModeOn) {
        buttonSettings.setVisibility(isMirrorModeOn ? View.INVISIBLE : View.VISIBLE);
    }

    public void setListener(HudLayout.Listener listener) {
        this.listener = listener;
    }

    /**
     * Colors and info icons are read from the Navigation settings once here, so later setting
     * changes appear only in a newly built setter.
     */
    public void manage(Context context, View view) {
        buttonSettings = view.findViewById(R.id.button_settings);
        setMirrorMode(false);
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSettings();
            }
        });

        progressView = view.findViewById(R.id.view_progress);
        imageInfo1 = view.findViewById(R.id.image_info1);
        imageInfo2 = view.findViewById(R.id.image_info2);
        info1 = view.findViewById(R.id.info1);
        info2 = view.findViewById(R.id.info2);
        speed = view.findViewById(R.id.speed);
        distance = view.findViewById(R.id.distance);
        instruction = view.findViewById(R.id.instruction);
        imageDirection = view.findViewById(R.id.image_direction);

        distance.setTextColor(Settings.get(HudLayout.Type.Navigation).getDistanceColor(context));
        instruction.setTextColor(Settings.get(HudLayout.Type.Navigation).getInstructionColor(context));
        speed.setTextColor(Settings.get(HudLayout.Type.Navigation).getSpeedColor(context));
        info1.setTextColor(Settings.get(HudLayout.Type.Navigation).getInfo1Color(context));
        info2.setTextColor(Settings.get(HudLayout.Type.Navigation).getInfo2Color(context));

        imageInfo1.setColorFilter(Settings.get(HudLayout.Type.Navigation).getInfo1Color(context));
        imageInfo2.setColorFilter(Settings.get(HudLayout.Type.Navigation).getInfo2Color(context));

        progressView.setProgress(0);
        // A TextView only scrolls a marquee while it is selected, so this lets a long instruction
        // scroll if the layout enables marquee ellipsizing.
        instruction.setSelected(true);

        // The stored slot value indexes InfoType.values() directly and must lie in 0..8.
        int drawableRes1 = HudManager.selectInfoIcon(HudLayout.InfoType.values()[Settings.get(HudLayout.Type.Navigation).getInfo(context, HudLayout.InfoNumber.Info1.ordinal())]);
        int drawableRes2 = HudManager.selectInfoIcon(HudLayout.InfoType.values()[Settings.get(HudLayout.Type.Navigation).getInfo(context, HudLayout.InfoNumber.Info2.ordinal())]);
        imageInfo1.setImageDrawable(drawableRes1 != -1 ? context.getDrawable(drawableRes1) : null);
        imageInfo2.setImageDrawable(drawableRes2 != -1 ? context.getDrawable(drawableRes2) : null);

        clear();
    }

    void clear() {
        progressView.setProgress(0);
        // The bar stays hidden until an update with positive progress arrives while progress
        // display is enabled.
        progressView.setVisibility(View.INVISIBLE);
        distance.setText("");
        speed.setText("");
        instruction.setText("");
        imageDirection.setImageDrawable(null);
        info1.setText("");
        info2.setText("");
    }

    @Override
    public void onLocationInfo(Context context, LocationManager.LocationInfo locationInfo) {
        // Speed and location-based slots come from this path; navigation-based slots come from
        // onNavigationInfo into the same views.
        speed.setText(locationInfo.getCurrentSpeed(context));
        String info1 = HudManager.selectLocationInfo(context, HudLayout.Type.Navigation, locationInfo, HudLayout.InfoNumber.Info1);
        if (info1 != null)
            this.info1.setText(info1);

        String info2 = HudManager.selectLocationInfo(context, HudLayout.Type.Navigation, locationInfo, HudLayout.InfoNumber.Info2);
        if (info2 != null)
            this.info2.setText(info2);
    }

    @Override
    public void onNavigationInfo(Context context, NavigationInfo navigationInfo) {
        distance.setText(navigationInfo.distance);
        // The arrow bitmap is rebuilt on every update in the configured direction color.
        imageDirection.setImageBitmap(navigationInfo.getBitmapToSerialize(context, Settings.get(HudLayout.Type.Navigation).getDirectionColor(context)));
        // The text is set only when it changes, so repeated identical updates do not reassign it.
        if (!instruction.getText().equals(navigationInfo.signs))
            instruction.setText(navigationInfo.signs);
        // A progress of 0 or less, or progress display being off, leaves the bar as it was; once
        // shown, it stays visible until clear runs.
        if (navigationInfo.progress > 0 && Settings.get(HudLayout.Type.Navigation).getShowProgress(context)) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(navigationInfo.progress);
        }

        String info1 = HudManager.selectNavigationInfo(context, HudLayout.Type.Navigation, navigationInfo, HudLayout.InfoNumber.Info1);
        // Null means the slot shows a location value or is Off, so that text is kept instead of
        // being blanked by a navigation update.
        if (info1 != null)
            this.info1.setText(info1);

        String info2 = HudManager.selectNavigationInfo(context, HudLayout.Type.Navigation, navigationInfo, HudLayout.InfoNumber.Info2);
        if (info2 != null)
            this.info2.setText(info2);
    }

    /**
     * Intentionally empty; HudManager handles removal by switching layouts.
     */
    @Override
    public void onNavigationInfoRemoved(Context context) {

    }
}
