/*
 * Shows a dialog for choosing the HUD layout of one HudLayout.Type, stored as an index from 0 to
 * 3. Four preview views are coloured and given icons from the current Settings. Tapping a preview
 * marks it as the only selected one and saves its index. Index 1 needs premium, and a tap on it
 * opens the purchase flow otherwise. setHudType must be called before the dialog is shown; the
 * type survives recreation through the saved bundle. A refresh listener, added to MainActivity in
 * onCreateDialog and removed in onDestroyView, shows lock images while the user has no premium.
 */
package com.ixvirix.app.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirix.app.Hud.HudLayout;
import com.ixvirix.app.Hud.HudManager;
import com.ixvirix.app.MainActivity;
import com.ixvirix.app.R;
import com.ixvirix.app.Settings;

public class LayoutDialogFragment extends DialogFragment {

    /**
     * Picks the Settings entry for every colour, info and layout read or write below, and which
     * pair of previews is visible.
     */
    HudLayout.Type hudLayoutType;

    private MainActivity.RefreshListener m_refreshListener;

    public void setHudType(HudLayout.Type type) {
        hudLayoutType = type;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("hud_layout", hudLayoutType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system recreates, e.g. on a rotation, gets back what setHudType set.
        if (savedInstanceState != null)
            hudLayoutType = (HudLayout.Type) savedInstanceState.getSerializable("hud_layout");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_layout, null, false);

        // Previews that are clicked to select layouts 0 to 3 in this order.
        final View layoutHud1 = dialogView.findViewById(R.id.layout_hud1);
        final View layoutHud2 = dialogView.findViewById(R.id.layout_hud2);
        final View layoutHud3 = dialogView.findViewById(R.id.layout_hud3);
        final View layoutHud4 = dialogView.findViewById(R.id.layout_hud4);

        // Colours and icons are applied only here, so later changes to Settings show only once the
        // dialog is built again.
        setColorsAndIcons(layoutHud1);
        setColorsAndIcons(layoutHud2);
        setColorsAndIcons(layoutHud3);
        setColorsAndIcons(layoutHud4);

        m_refreshListener = new MainActivity.RefreshListener() {
            @Override
            public void onRefresh() {
                ImageView hud2LockImage = dialogView.findViewById(R.id.image_lock_layout2);
                ImageView hud3LockImage = dialogView.findViewById(R.id.image_lock_layout3);

                // Both locks are visible exactly when the user has no premium; the two lines use
                // opposite forms of the same test.
                hud2LockImage.setVisibility(Settings.isPremium(getContext()) ? View.INVISIBLE : View.VISIBLE);
                hud3LockImage.setVisibility(!Settings.isPremium(getContext()) ? View.VISIBLE : View.INVISIBLE);

                // onCreateView is not overridden, so getView() can be null; the check skips the
                // redraw then.
                if (getView() != null) {
                    getView().invalidate();
                }
            }
        };
        // Run once directly so the locks are right before any refresh arrives.
        m_refreshListener.onRefresh();

        ((MainActivity) getContext()).addRefreshListener(m_refreshListener);

        // Each preview starts selected when the stored layout equals its index; a stored 2 leaves
        // only layoutHud3 selected.
        layoutHud1.setSelected(Settings.get(hudLayoutType).getLayout(getContext()) == 0);
        layoutHud1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the other three keeps at most one preview selected, as a radio group
                // would.
                layoutHud1.setSelected(true);
                layoutHud2.setSelected(false);
                layoutHud3.setSelected(false);
                layoutHud4.setSelected(false);

                Settings.get(hudLayoutType).setLayout(getContext(), 0);
            }
        });

        layoutHud2.setSelected(Settings.get(hudLayoutType).getLayout(getContext()) == 1);
        layoutHud2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without premium, the selection and the stored layout stay unchanged and only the
                // purchase flow opens.
                if (Settings.isPremium(getContext())) {
                    layoutHud1.setSelected(false);
                    layoutHud2.setSelected(true);
                    layoutHud3.setSelected(false);
                    layoutHud4.setSelected(false);

                    Settings.get(hudLayoutType).setLayout(getContext(), 1);
                } else {
                    ((MainActivity) getContext()).buy();
                }
            }
        });

        // Unlike layout 1, this preview and layout 4 are saved without a premium check.
        layoutHud3.setSelected(Settings.get(hudLayoutType).getLayout(getContext()) == 2);
        layoutHud3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutHud1.setSelected(false);
                layoutHud2.setSelected(false);
                layoutHud3.setSelected(true);
                layoutHud4.setSelected(false);

                Settings.get(hudLayoutType).setLayout(getContext(), 2);
            }
        });

        layoutHud4.setSelected(Settings.get(hudLayoutType).getLayout(getContext()) == 3);
        layoutHud4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutHud1.setSelected(false);
                layoutHud2.setSelected(false);
                layoutHud3.setSelected(false);
                layoutHud4.setSelected(true);

                Settings.get(hudLayoutType).setLayout(getContext(), 3);
            }
        });

        // Navigation shows the hud1 and hud2 groups, and Driving shows hud3 and hud4; a type that
        // is neither shows none of them.
        dialogView.findViewById(R.id.hud1).setVisibility(hudLayoutType == HudLayout.Type.Navigation ? View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.hud2).setVisibility(hudLayoutType == HudLayout.Type.Navigation ? View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.hud3).setVisibility(hudLayoutType == HudLayout.Type.Driving ? View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.hud4).setVisibility(hudLayoutType == HudLayout.Type.Driving ? View.VISIBLE : View.GONE);

        // Chain together various setter methods to set the dialog characteristics
        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .create();
    }

    /**
     * Undoes the addRefreshListener from onCreateDialog so MainActivity stops touching this view.
     */
    @Override
    public void onDestroyView() {
        ((MainActivity) getContext()).removeRefreshListener(m_refreshListener);

        super.onDestroyView();
    }

    /**
     * Styles one preview from the stored colours and info choices. Distance, instruction and
     * direction views are checked for null because a preview may lack them. Speed, the info texts
     * and the info images are used without a check, so every preview must contain them.
     */
    private void setColorsAndIcons(View layoutHud) {
        final ImageView info1Image = layoutHud.findViewById(R.id.image_info1);
        final ImageView info2Image = layoutHud.findViewById(R.id.image_info2);

        final TextView info1Text = layoutHud.findViewById(R.id.info1);
        final TextView info2Text = layoutHud.findViewById(R.id.info2);
        final TextView speedText = layoutHud.findViewById(R.id.speed);
        final TextView distanceText = layoutHud.findViewById(R.id.distance);
        final TextView instructionText = layoutHud.findViewById(R.id.instruction);

        final ImageView iconImage = layoutHud.findViewById(R.id.image_direction);

        if (distanceText != null) {
            distanceText.setTextColor(Settings.get(hudLayoutType).getDistanceColor(getContext()));
        }
        if (instructionText != null) {
            instructionText.setTextColor(Settings.get(hudLayoutType).getInstructionColor(getContext()));
        }
        if (iconImage != null) {
            iconImage.setColorFilter(Settings.get(hudLayoutType).getDirectionColor(getContext()));
        }
        // Info text and its icon share one colour per slot, so icon and value always match.
        speedText.setTextColor(Settings.get(hudLayoutType).getSpeedColor(getContext()));
        info1Text.setTextColor(Settings.get(hudLayoutType).getInfo1Color(getContext()));
        info2Text.setTextColor(Settings.get(hudLayoutType).getInfo2Color(getContext()));
        info1Image.setColorFilter(Settings.get(hudLayoutType).getInfo1Color(getContext()));
        info2Image.setColorFilter(Settings.get(hudLayoutType).getInfo2Color(getContext()));

        // The stored info value is used as an index into InfoType.values(); a value outside 0 to
        // length-1 throws ArrayIndexOutOfBoundsException.
        HudLayout.InfoType info1Type = HudLayout.InfoType.values()[Settings.get(hudLayoutType).getInfo(getContext(), HudLayout.InfoNumber.Info1.ordinal())];
        HudLayout.InfoType info2Type = HudLayout.InfoType.values()[Settings.get(hudLayoutType).getInfo(getContext(), HudLayout.InfoNumber.Info2.ordinal())];
        int icon1 = HudManager.selectInfoIcon(info1Type);
        int icon2 = HudManager.selectInfoIcon(info2Type);
        // When selectInfoIcon returns -1, slot 1 falls back to ic_time and slot 2 to ic_eta.
        info1Image.setImageDrawable(icon1 != -1 ? getContext().getDrawable(icon1) : getContext().getDrawable(R.drawable.ic_time));
        info2Image.setImageDrawable(icon2 != -1 ? getContext().getDrawable(icon2) : getContext().getDrawable(R.drawable.ic_eta));
    }
}
