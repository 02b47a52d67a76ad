/*
 * Shows a seek bar for brightness backed by Settings. Settings holds brightness as a fraction,
 * which the dialog turns into a percentage for the label and the bar. Each drag by the user writes
 * the new value straight back, so there is no separate save step.
 */
package com.ixvirix.app.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvirix.app.R;
import com.ixvirix.app.Settings;

public class BrightnessDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        View dialog = activity.getLayoutInflater().inflate(R.layout.dialog_brightness, null, false);

        final TextView percents = dialog.findViewById(R.id.textview_percents);
        final SeekBar seekbar = dialog.findViewById(R.id.seekbar_brightness);

        // The fraction is scaled and truncated, for example 0.75 gives "75%" and 0.755 also gives
        // 75.
        percents.setText((int)(Settings.getBrightness(getContext()) * 100) + "%");
        seekbar.setProgress((int)(Settings.getBrightness(getContext()) * 100));

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean manual) {
                // Only changes made by the user's touch are shown and saved; progress set from
                // code is ignored.
                if (!manual)
                    return;

                percents.setText(progress + "%");
                // Progress is turned back into a fraction, for example 40 is saved as 0.4F.
                Settings.setBrightness(getContext(), progress / 100.0F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        return builder.setView(dialog)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK only closes the dialog, because every change was already saved while
                        // dragging.
                        dismiss();
                    }
                }).create();
    }
}
