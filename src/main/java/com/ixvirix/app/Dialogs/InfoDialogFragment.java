/*
 * Shows a dialog of radio buttons that picks which kind of information fills one of two info slots
 * for one HUD layout type, and saves the pick through Settings. setHudType must be called before
 * the dialog is shown, because onCreateDialog reads both fields at once; onSaveInstanceState and
 * onCreateDialog carry them across a recreation. A refresh listener is added to MainActivity in
 * onCreateDialog and removed in onDestroyView, and it keeps a lock image in step with premium
 * status. For any type other than Driving without premium, radio taps are undone and the purchase
 * flow opens instead of a save.
 */
package com.ixvirix.app.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvirix.app.Hud.HudLayout;
import com.ixvirix.app.MainActivity;
import com.ixvirix.app.R;
import com.ixvirix.app.Settings;

public class InfoDialogFragment extends DialogFragment {

    /**
     * Selects which Settings entry is read and written, which lock rule applies and whether the
     * navigation-only radios are shown.
     */
    HudLayout.Type hudLayoutType;
    /**
     * The slot being edited; its ordinal is the index passed to getInfo and setInfo.
     */
    HudLayout.InfoNumber infoNumber;

    private MainActivity.RefreshListener m_refreshListener;

    public void setHudType(HudLayout.Type type, HudLayout.InfoNumber number) {
        hudLayoutType = type;
        infoNumber = number;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("hud_layout", hudLayoutType);
        outState.putSerializable("info_number", infoNumber);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system recreates, e.g. on a rotation, gets back what setHudType set.
        if (savedInstanceState != null) {
            hudLayoutType = (HudLayout.Type) savedInstanceState.getSerializable("hud_layout");
            infoNumber = (HudLayout.InfoNumber) savedInstanceState.getSerializable("info_number");
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_info, null, false);

        final TextView titleText = dialogView.findViewById(R.id.dialog_title);
        // Only Info1 gets the info1 title; any other slot value gets the info2 title.
        final int titleId = infoNumber == HudLayout.InfoNumber.Info1 ? R.string.info1_title : R.string.info2_title;
        titleText.setText(getString(titleId));

        m_refreshListener = new MainActivity.RefreshListener() {
            @Override
            public void onRefresh() {
                final View lockImage = dialogView.findViewById(R.id.image_lock);
                // Visible under the same condition that makes makeSetting refuse a change: not
                // Driving and not premium.
                lockImage.setVisibility(hudLayoutType != HudLayout.Type.Driving && !Settings.isPremium(getContext()) ? View.VISIBLE : View.INVISIBLE);

                if (getView() != null) {
                    getView().invalidate();
                }
            }
        };
        // Run once directly so the lock starts in the right state before MainActivity sends any
        // refresh.
        m_refreshListener.onRefresh();

        ((MainActivity) getContext()).addRefreshListener(m_refreshListener);

        // Each radio starts checked when the stored info value equals its InfoType ordinal, so a
        // stored 0 checks only the Off radio when Off is the first constant.
        makeSetting(dialogView.findViewById(R.id.radio_off), HudLayout.InfoType.Off);
        makeSetting(dialogView.findViewById(R.id.radio_current_time), HudLayout.InfoType.CurrentTime);
        makeSetting(dialogView.findViewById(R.id.radio_eta), HudLayout.InfoType.Eta);
        makeSetting(dialogView.findViewById(R.id.radio_duration), HudLayout.InfoType.Duration);
        makeSetting(dialogView.findViewById(R.id.radio_length), HudLayout.InfoType.Length);
        makeSetting(dialogView.findViewById(R.id.radio_trip_duration), HudLayout.InfoType.TripDuration);
        makeSetting(dialogView.findViewById(R.id.radio_trip_length), HudLayout.InfoType.TripLength);
        makeSetting(dialogView.findViewById(R.id.radio_altitude), HudLayout.InfoType.Altitude);
        makeSetting(dialogView.findViewById(R.id.radio_avg_speed), HudLayout.InfoType.AverageSpeed);

        // ETA, duration and length only apply to Navigation; GONE also frees their space. Their
        // listeners are still attached.
        dialogView.findViewById(R.id.radio_eta).setVisibility(hudLayoutType == HudLayout.Type.Navigation ? View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.radio_duration).setVisibility(hudLayoutType == HudLayout.Type.Navigation ? View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.radio_length).setVisibility(hudLayoutType == HudLayout.Type.Navigation ? View.VISIBLE : View.GONE);

        // Chain together various setter methods to set the dialog characteristics
        return new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .create();
    }

    /**
     * Must pair with the addRefreshListener in onCreateDialog, or MainActivity keeps calling into
     * a dialog view that no longer exists.
     */
    @Override
    public void onDestroyView() {
        ((MainActivity) getContext()).removeRefreshListener(m_refreshListener);

        super.onDestroyView();
    }

    /**
     * setChecked runs before the listener is attached, so setting the starting state writes
     * nothing to Settings.
     */
    void makeSetting(final RadioButton radio, final HudLayout.InfoType infoType) {
        radio.setChecked(Settings.get(hudLayoutType).getInfo(getContext(), infoNumber.ordinal()) == infoType.ordinal());

        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A callback that reports an uncheck stores nothing, so switching from one radio
                // to another leads to one write, from the newly checked one.
                if (hudLayoutType == HudLayout.Type.Driving || Settings.isPremium(getContext())) {
                    if (isChecked) {
                        Settings.get(hudLayoutType).setInfo(getContext(), infoNumber.ordinal(), infoType.ordinal());
                    }
                } else {
                    // Flips the button back. CompoundButton does not notify its listener again for
                    // a setChecked made inside that listener, so this does not recurse.
                    radio.setChecked(!isChecked);
                    // Only the callback that reports a check opens the purchase flow; one that
                    // reports an uncheck just restores the button.
                    if (isChecked) {
                        ((MainActivity) getActivity()).buy();
                    }
                }
            }
        });
    }
}
