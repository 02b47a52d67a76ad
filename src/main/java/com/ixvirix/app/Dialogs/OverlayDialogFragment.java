/*
 * Shows a dialog that leads the user through granting overlay and accessibility permission, with
 * two switches: one for the overlay button and one that limits it to navigation. A switch can only
 * be turned on while OverlayManager reports both permissions and the user has premium. Otherwise
 * the switch is turned back off, and if premium is what is lacking, the purchase flow opens. The
 * switches are linked: turning navigation-only on turns the main switch on, and turning the main
 * switch off turns navigation-only off. A refresh listener, added to MainActivity in
 * onCreateDialog and removed in onDestroyView, checks permissions and premium again on each
 * refresh.
 */
package com.ixvirix.app.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ixvirix.app.MainActivity;
import com.ixvirix.app.Managers.OverlayManager;
import com.ixvirix.app.R;
import com.ixvirix.app.Settings;

public class OverlayDialogFragment extends DialogFragment {
    /**
     * Kept so that onDestroyView can remove the same instance it added.
     */
    private MainActivity.RefreshListener m_refreshListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_overlay, null, false);

        final Button buttonOverlayEnable = dialogView.findViewById(R.id.button_enable_overlay);
        buttonOverlayEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens the system screen; this dialog updates from the next refresh, not
                // from this click.
                OverlayManager.launchOverlaySettings(getActivity());
            }
        });

        final Button buttonAccessibility = dialogView.findViewById(R.id.button_enable_accessibility);
        buttonAccessibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The disclosure comes first, and the accessibility settings open only on accept.
                // It cannot be cancelled, so one of its two buttons must be chosen, and cancel
                // does nothing.
                final AlertDialogFragment alertDialog = new AlertDialogFragment();
                alertDialog.setTitle(R.string.accessibility_services_disclosure)
                        .setMessage(getString(R.string.accessibility_service_description) + "\n" + getString(R.string.accessibility_tap_accept))
                        .setPositive(R.string.accept)
                        .setNegative(android.R.string.cancel)
                        .setCancellable(false)
                        .setListener(new AlertDialogFragment.Listener() {
                            @Override
                            public void onPositiveButton() {
                                OverlayManager.launchAccessibilitySettings(getActivity());
                            }

                            @Override
                            public void onNegativeButton() { }
                        });
                alertDialog.show(getFragmentManager(), "alert_dialog");
            }
        });

        final Switch showOverlaySwitch = dialogView.findViewById(R.id.switch_overlay_button);
        final Switch showOverlayNavigationSwitch = dialogView.findViewById(R.id.switch_overlay_navigation);

        // Set before the listeners are attached, so the starting state skips the permission and
        // premium checks and writes nothing.
        showOverlaySwitch.setChecked(Settings.getShowOverlayButton(getContext()));
        showOverlayNavigationSwitch.setChecked(Settings.getShowOverlayNavigationOnly(getContext()));

        showOverlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Turning off with permissions stores false and then unchecks navigation-only.
                // That change fires the other listener with false, which stores navigation-only as
                // false too.
                if (OverlayManager.canDrawOverlay(getActivity()) && OverlayManager.canViewRunningApp(getActivity())) {
                    if (!checked || Settings.isPremium(getContext())) {
                        Settings.setShowOverlayButton(getContext(), checked);

                        if (!checked) {
                            showOverlayNavigationSwitch.setChecked(false);
                        }
                    } else {
                        // Unchecking navigation-only here fires its own listener with false, which
                        // stores false for it when permissions are granted.
                        showOverlaySwitch.setChecked(false);
                        showOverlayNavigationSwitch.setChecked(false);
                        ((MainActivity) getContext()).buy();
                    }
                } else {
                    // Missing permission: the switch is undone and nothing is stored, whatever its
                    // value.
                    showOverlaySwitch.setChecked(false);
                }
            }
        });
        // Tapping the row toggles the switch
        dialogView.findViewById(R.id.layout_overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row tap goes through the same listener, so the same permission and premium
                // checks apply.
                showOverlaySwitch.setChecked(!showOverlaySwitch.isChecked());
            }
        });

        showOverlayNavigationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (OverlayManager.canDrawOverlay(getActivity()) && OverlayManager.canViewRunningApp(getActivity())) {
                    if (!checked || Settings.isPremium(getContext())) {
                        // Checking the main switch first fires its listener; with permissions and
                        // premium it stores the overlay button as on before navigation-only is
                        // stored.
                        if (checked) {
                            showOverlaySwitch.setChecked(true);
                        }
                        Settings.setShowOverlayNavigationOnly(getContext(), checked);
                    } else {
                        // Reverts a turn-on without premium; the main switch and stored values
                        // stay as they were.
                        showOverlayNavigationSwitch.setChecked(false);
                        ((MainActivity) getContext()).buy();
                    }
                } else {
                    // Missing permission: navigation-only is undone and nothing is written.
                    showOverlayNavigationSwitch.setChecked(false);
                }
            }
        });
        // Tapping the row toggles the switch
        dialogView.findViewById(R.id.layout_overlay_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOverlayNavigationSwitch.setChecked(!showOverlayNavigationSwitch.isChecked());
            }
        });

        final View layoutOverlayEnable = dialogView.findViewById(R.id.layout_overlay_enable);
        final View layoutAccessibility = dialogView.findViewById(R.id.layout_accessibility);
        final View layoutPermissions = dialogView.findViewById(R.id.layout_permissions);

        m_refreshListener = new MainActivity.RefreshListener() {
            @Override
            public void onRefresh() {
                // The enable row and its button hide once overlay permission is granted; the
                // accessibility pair below works the same way.
                layoutOverlayEnable.setVisibility(OverlayManager.canDrawOverlay(getActivity()) ? View.GONE : View.VISIBLE);
                buttonOverlayEnable.setVisibility(OverlayManager.canDrawOverlay(getActivity()) ? View.GONE : View.VISIBLE);

                layoutAccessibility.setVisibility(OverlayManager.canViewRunningApp(getActivity()) ? View.GONE : View.VISIBLE);
                buttonAccessibility.setVisibility(OverlayManager.canViewRunningApp(getActivity()) ? View.GONE : View.VISIBLE);

                // Reads the visibilities set just above, so it must come after them. The outer
                // group stays visible while either permission is still missing.
                layoutPermissions.setVisibility(layoutOverlayEnable.getVisibility() == View.VISIBLE || layoutAccessibility.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

                // Both switches are cleared when a permission is missing. Their listeners then
                // take the no-permission branch, so no Settings value is written.
                if (!(OverlayManager.canDrawOverlay(getActivity()) && OverlayManager.canViewRunningApp(getActivity()))) {
                    showOverlaySwitch.setChecked(false);
                    showOverlayNavigationSwitch.setChecked(false);
                }

                View overlayLockImage = dialogView.findViewById(R.id.image_lock_overlay);
                View overlayNavigationLockImage = dialogView.findViewById(R.id.image_lock_overlay_navigation);

                // Locks show on both switches while the user has no premium.
                overlayLockImage.setVisibility(Settings.isPremium(getContext()) ? View.INVISIBLE : View.VISIBLE);
                overlayNavigationLockImage.setVisibility(Settings.isPremium(getContext()) ? View.INVISIBLE : View.VISIBLE);

                // onCreateView is not overridden, so getView() can be null; the layout request is
                // skipped then.
                if (getView() != null) {
                    getView().requestLayout();
                }
            }
        };
        // Run once so rows, switches and locks are right before the first refresh from
        // MainActivity.
        m_refreshListener.onRefresh();

        ((MainActivity) getContext()).addRefreshListener(m_refreshListener);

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
     * Pairs with addRefreshListener in onCreateDialog, so refreshes stop reaching views that are
     * gone.
     */
    @Override
    public void onDestroyView() {
        ((MainActivity) getContext()).removeRefreshListener(m_refreshListener);

        super.onDestroyView();
    }
}
