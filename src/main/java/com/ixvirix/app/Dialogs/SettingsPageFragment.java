/*
 * Shows the settings page for one HUD layout type, read from the fragment arguments as a
 * HudLayout.Type ordinal under HUD_LAYOUT. The page explains that type and wires four entries to
 * dialogs for color scheme, layout choice and the two info slots. Each tap builds a fresh dialog,
 * passes it the stored type and shows it through the hosting MainActivity. The arguments must be
 * set before the view is created, because onViewCreated reads them unconditionally.
 */
package com.ixvirix.app.Dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvirix.app.Hud.HudLayout;
import com.ixvirix.app.MainActivity;
import com.ixvirix.app.R;

public class SettingsPageFragment extends Fragment {
    /**
     * Set once in onViewCreated and read by every click listener, so all dialogs from this page
     * target the same HUD type.
     */
    private HudLayout.Type hudLayoutType;
    /**
     * Argument key whose int value is a HudLayout.Type ordinal: 0 means Navigation and 1 means
     * Driving.
     */
    public static final String HUD_LAYOUT = "hud_layout";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getView() != null) {
            getView().requestLayout();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Bundle.getInt returns 0 for a missing key, so an absent value selects Navigation. A
        // value outside 0..1 throws ArrayIndexOutOfBoundsException, and a null arguments bundle
        // throws before this index is reached.
        hudLayoutType = HudLayout.Type.values()[arguments.getInt(HUD_LAYOUT)];
        ((TextView) view.findViewById(R.id.hud_info)).setText(getString(hudLayoutType == HudLayout.Type.Navigation ? R.string.hud_explanation_navigation : R.string.hud_explanation_driving));
        view.findViewById(R.id.color_scheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDialogFragment dialog = new ColorDialogFragment();
                dialog.setHudType(hudLayoutType);
                // getContext() must be a MainActivity, and it is null once the fragment is
                // detached, so a click is only handled while the fragment is attached to that
                // activity.
                dialog.show(((MainActivity) getContext()).getFragmentManager(), "dialog_color");
            }
        });
        view.findViewById(R.id.layouts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutDialogFragment dialog = new LayoutDialogFragment();
                dialog.setHudType(hudLayoutType);
                dialog.show(((MainActivity) getContext()).getFragmentManager(), "dialog_layout");
            }
        });
        view.findViewById(R.id.layout_info1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoDialogFragment dialog = new InfoDialogFragment();
                // The slot passed here is what tells the shared InfoDialogFragment which info
                // field to edit; both info entries use the same "dialog_info" tag.
                dialog.setHudType(hudLayoutType, HudLayout.InfoNumber.Info1);
                dialog.show(((MainActivity) getContext()).getFragmentManager(), "dialog_info");
            }
        });
        view.findViewById(R.id.layout_info2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoDialogFragment dialog = new InfoDialogFragment();
                dialog.setHudType(hudLayoutType, HudLayout.InfoNumber.Info2);
                dialog.show(((MainActivity) getContext()).getFragmentManager(), "dialog_info");
            }
        });
    }
}
