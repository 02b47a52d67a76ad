/*
 * Shows a dialog with three radio buttons for the unit system, stored as an int where 0 means
 * automatic, 1 means metric and 2 means imperial. Each button is checked from the stored value and
 * writes its own value back as soon as it becomes checked. The OK button only closes the dialog,
 * so no change waits for confirmation and none can be reverted from here.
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

import com.ixvirix.app.R;
import com.ixvirix.app.Settings;

public class UnitsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The root is null because the AlertDialog, not a parent view, hosts this view.
        View dialogView = inflater.inflate(R.layout.dialog_units, null, false);

        // Units: 0 = automatic, 1 = metric, 2 = imperial
        makeSetting(dialogView.findViewById(R.id.radio_automatic), 0);
        makeSetting(dialogView.findViewById(R.id.radio_metric), 1);
        makeSetting(dialogView.findViewById(R.id.radio_imperial), 2);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The choice is already saved by the radio listeners, so dismissing is all
                        // OK has to do.
                        UnitsDialogFragment.this.dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Binds one radio button to one unit value. The button is checked only when the stored units
     * equal value; with stored units 2, only the imperial button starts checked.
     */
    void makeSetting(RadioButton radioButton, final int value) {
        // The check state is set before the listener is attached, so showing the stored choice
        // does not trigger a write.
        radioButton.setChecked(Settings.getUnits(getContext()) == value);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The button that is unchecked in the same change also fires with isChecked false;
                // skipping it leaves only the newly selected value stored.
                if(isChecked) {
                    Settings.setUnits(getContext(), value);
                }
            }
        });
    }
}
