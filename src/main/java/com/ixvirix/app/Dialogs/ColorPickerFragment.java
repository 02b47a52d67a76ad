/*
 * Shows a grid of colour swatches whose colours are computed in code from their row and column.
 * Tapping a swatch reports its colour to the listener given to setListener. A refresh listener is
 * registered on MainActivity while the view exists and removed in onDestroyView. It shows or hides
 * a lock image based on the premium flag, so the lock follows changes in premium status.
 */
package com.ixvirix.app.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvirix.app.MainActivity;
import com.ixvirix.app.R;
import com.ixvirix.app.Settings;

public class ColorPickerFragment extends DialogFragment {

    public interface ColorPickerListener { void onColorPicked(int color); }
    private ColorPickerListener m_listener;
    private MainActivity.RefreshListener m_refreshListener;

    public ColorPickerFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        final View dialog = activity.getLayoutInflater().inflate(R.layout.dialog_color_picker, null, false);

        // Runs once right away, then again whenever MainActivity notifies its refresh listeners.
        m_refreshListener = new MainActivity.RefreshListener() {
            @Override
            public void onRefresh() {
                View imageLock = dialog.findViewById(R.id.image_lock);
                // INVISIBLE rather than GONE keeps the lock's space in the layout.
                imageLock.setVisibility(Settings.isPremium(ColorPickerFragment.this.getContext()) ? View.INVISIBLE : View.VISIBLE);

                if (getView() != null)
                    getView().invalidate();
            }
        };

        m_refreshListener.onRefresh();
        ((MainActivity)getContext()).addRefreshListener(m_refreshListener);

        LinearLayout palette = dialog.findViewById(R.id.layout_palette);
        // The palette must hold LinearLayout rows of RelativeLayout items whose first child is the
        // swatch, or the casts fail.
        for (int i = 0; i < palette.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) palette.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                RelativeLayout item = (RelativeLayout) row.getChildAt(j);

                // The last palette row holds gray shades
                int color = (i+1 == palette.getChildCount()) ? getGrayColors(j+1) : getColorAt(i, j);
                // The item takes the click and its first child is tinted.
                setColorAndListener(item, item.getChildAt(0), color);
            }
        }

        return new AlertDialog.Builder(activity)
                .setView(dialog)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ColorPickerFragment.this.dismiss();
                    }
                }).create();
    }

    @Override
    public void onDestroyView() {
        ((MainActivity)getContext()).removeRefreshListener(m_refreshListener);
        super.onDestroyView();
    }

    private void setColorAndListener(View item, View text, final int color) {
        text.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_listener must be set through setListener before a swatch is tapped.
                // ColorDialogFragment sets it again when the system recreates the picker.
                m_listener.onColorPicked(color);
            }
        });
    }

    public ColorPickerFragment setListener(ColorPickerListener listener) {
        m_listener = listener;
        return this;
    }

    int getGrayColors(int j) {
        // The gray steps by 36 per index, for example j=1 gives 36/255, about 0.14, and j=7 gives
        // 252/255.
        float f = 36f * j / 255f;
        return Color.valueOf(f, f, f).toArgb();
    }

    int getColorAt(int i, int j) {
        // Red falls and blue rises with the row, while green rises with the column, each in steps
        // of 42. For example, i=1 and j=2 give red 213/255, green 84/255 and blue 42/255.
        int c = 42;
        return Color.valueOf((255-(c*i))/255f, (c*j)/255f, (c*i)/255f).toArgb();
    }
}
