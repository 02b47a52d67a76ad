/*
 * Lets the user choose colours for HUD elements of one HUD layout type. Each row opens
 * ColorPickerFragment when tapped, and a picked colour is saved through the Settings.get(type)
 * setter for that row and painted onto the row's swatch. Which rows are shown depends on the type.
 * The compass row appears only for Driving, and the progress, direction, instruction and distance
 * rows appear only for Navigation. setHudType must be called before the dialog is shown, and the
 * type is saved in the instance state so it can be restored.
 */
package com.ixvirix.app.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;

import com.ixvirix.app.Hud.HudLayout;
import com.ixvirix.app.MainActivity;
import com.ixvirix.app.R;
import com.ixvirix.app.Settings;

public class ColorDialogFragment extends DialogFragment {

    /**
     * Chooses which Settings.get entry the colours are read from and written to, and which rows
     * are shown. It stays null unless setHudType or restored state sets it.
     */
    HudLayout.Type hudLayoutType;

    public ColorDialogFragment() {
    }

    public void setHudType(HudLayout.Type type) {
        this.hudLayoutType = type;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreateDialog.
        outState.putSerializable("hud_layout", hudLayoutType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system recreates, e.g. on a rotation, gets back what setHudType set.
        if (savedInstanceState != null)
            hudLayoutType = (HudLayout.Type) savedInstanceState.getSerializable("hud_layout");
        Activity activity = getActivity();
        View dialog = activity.getLayoutInflater().inflate(R.layout.dialog_color, null, false);

        // Each row follows the same three steps. It finds the row, wires a picker whose callback
        // writes one colour setting, then tints the swatch with the stored colour.
        View compass = dialog.findViewById(R.id.layout_compass);
        setViewsAndListener(compass, dialog.findViewById(R.id.compassVal), new ColorPickerFragment.ColorPickerListener() {
            @Override
            public void onColorPicked(int color) {
                Settings.get(hudLayoutType).setDirectionColor(getContext(), color);
            }
        });
        // SRC_ATOP paints the colour only where the swatch background is drawn, so its shape is
        // kept.
        dialog.findViewById(R.id.compassVal).getBackground().setColorFilter(Settings.get(hudLayoutType).getDirectionColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        View progress = dialog.findViewById(R.id.layout_progress);
        setViewsAndListener(progress, dialog.findViewById(R.id.progressVal), new ColorPickerFragment.ColorPickerListener() {
            @Override
            public void onColorPicked(int color) {
                Settings.get(hudLayoutType).setProgressColor(getContext(), color);
            }
        });
        dialog.findViewById(R.id.progressVal).getBackground().setColorFilter(Settings.get(hudLayoutType).getProgressColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        View direction = dialog.findViewById(R.id.layout_direction);
        setViewsAndListener(direction, dialog.findViewById(R.id.directionVal), new ColorPickerFragment.ColorPickerListener() {
            @Override
            public void onColorPicked(int color) {
                Settings.get(hudLayoutType).setDirectionColor(getContext(), color);
            }
        });
        dialog.findViewById(R.id.directionVal).getBackground().setColorFilter(Settings.get(hudLayoutType).getDirectionColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        View instruction = dialog.findViewById(R.id.layout_instruction);
        setViewsAndListener(instruction, dialog.findViewById(R.id.instructionVal), new ColorPickerFragment.ColorPickerListener() {
            @Override
            public void onColorPicked(int color) {
                Settings.get(hudLayoutType).setInstructionColor(getContext(), color);
            }
        });
        dialog.findViewById(R.id.instructionVal).getBackground().setColorFilter(Settings.get(hudLayoutType).getInstructionColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        View distance = dialog.findViewById(R.id.layout_distance);
        setViewsAndListener(distance, dialog.findViewById(R.id.distanceVal), new ColorPickerFragment.ColorPickerListener() {
            @Override
            public void onColorPicked(int color) {
                Settings.get(hudLayoutType).setDistanceColor(getContext(), color);
            }
        });
        dialog.findViewById(R.id.distanceVal).getBackground().setColorFilter(Settings.get(hudLayoutType).getDistanceColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        View speed = dialog.findViewById(R.id.layout_speed);
        setViewsAndListener(speed, dialog.findViewById(R.id.speedVal), new ColorPickerFragment.ColorPickerListener() {
            @Override
            public void onColorPicked(int color) {
                Settings.get(hudLayoutType).setSpeedColor(getContext(), color);
            }
        });
        dialog.findViewById(R.id.speedVal).getBackground().setColorFilter(Settings.get(hudLayoutType).getSpeedColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        View info1 = dialog.findViewById(R.id.layout_info1);
        setViewsAndListener(info1, dialog.findViewById(R.id.info1Val), new ColorPickerFragment.ColorPickerListener() {
            @Override
            public void onColorPicked(int color) {
                Settings.get(hudLayoutType).setInfo1Color(getContext(), color);
            }
        });
        dialog.findViewById(R.id.info1Val).getBackground().setColorFilter(Settings.get(hudLayoutType).getInfo1Color(getContext()), PorterDuff.Mode.SRC_ATOP);

        View info2 = dialog.findViewById(R.id.layout_info2);
        setViewsAndListener(info2, dialog.findViewById(R.id.info2Val), new ColorPickerFragment.ColorPickerListener() {
            @Override
            public void onColorPicked(int color) {
                Settings.get(hudLayoutType).setInfo2Color(getContext(), color);
            }
        });
        dialog.findViewById(R.id.info2Val).getBackground().setColorFilter(Settings.get(hudLayoutType).getInfo2Color(getContext()), PorterDuff.Mode.SRC_ATOP);

        // Visibility is applied after every row is wired. The speed and info rows are not touched
        // here and keep whatever the layout sets.
        compass.setVisibility(hudLayoutType == HudLayout.Type.Driving ? View.VISIBLE : View.GONE);
        progress.setVisibility(hudLayoutType == HudLayout.Type.Navigation ? View.VISIBLE : View.GONE);
        direction.setVisibility(hudLayoutType == HudLayout.Type.Navigation ? View.VISIBLE : View.GONE);
        instruction.setVisibility(hudLayoutType == HudLayout.Type.Navigation ? View.VISIBLE : View.GONE);
        distance.setVisibility(hudLayoutType == HudLayout.Type.Navigation ? View.VISIBLE : View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        return builder.setView(dialog).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK only closes the dialog, because each colour was saved when it was picked.
                dismiss();
            }
        }).create();
    }

    /**
     * Tapping a row opens the palette. A picked colour is applied to the swatch and saved only for
     * premium users. Each row's picker has its own tag, so that a picker the system recreates
     * gets its row's listener back here.
     */
    private void setViewsAndListener(View row, View text, final ColorPickerFragment.ColorPickerListener listener) {
        final ColorPickerFragment.ColorPickerListener pickerListener = new ColorPickerFragment.ColorPickerListener() {
            @Override
            public void onColorPicked(int color) {
                // A non-premium user is sent to the activity's buy flow instead, and nothing is
                // tinted or saved.
                if (Settings.isPremium(getContext())) {
                    text.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    listener.onColorPicked(color);
                } else {
                    ((MainActivity)getActivity()).buy();
                }
            }
        };
        // The tag is unique per row, for example a row with id 123 gives "dialog_color_picker123".
        final String tag = "dialog_color_picker" + row.getId();
        // Returns null when no picker with this tag is in the fragment manager, so a fresh build
        // leaves nothing to rewire.
        ColorPickerFragment picker = (ColorPickerFragment) getFragmentManager().findFragmentByTag(tag);
        if (picker != null)
            picker.setListener(pickerListener);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is created on each tap and shown in this dialog's fragment manager
                // under the row's tag.
                new ColorPickerFragment().setListener(pickerListener).show(ColorDialogFragment.this.getFragmentManager(), tag);
            }
        });
    }
}
