/*
 * Builds an alert dialog from a custom layout. Callers chain the setters to store the title,
 * message, icon, button labels, cancelability and listener, then show the fragment. onCreateDialog
 * reads those fields to fill the layout and wire the buttons, and each button forwards its tap to
 * one of the two Listener methods. A static flag, shared by every instance, is raised when any
 * instance builds its dialog and lowered when any instance is dismissed.
 */
package com.ixvirix.app.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirix.app.R;

public class AlertDialogFragment extends DialogFragment {

    public interface Listener {
        void onPositiveButton();

        void onNegativeButton();
    }

    private boolean cancellable = true;
    /**
     * The int resource fields use -1 to mean "not set".
     */
    private int titleId = -1;
    private String message = null;
    private int messageId = -1;
    /**
     * Defaults to the platform OK label, so the positive button is added even when setPositive is
     * never called.
     */
    private int positiveId = android.R.string.ok;
    private int negativeId = -1;
    private int iconDrawable = -1;
    private Listener listener;

    /**
     * Static, so it is shared by every instance rather than tracking a single dialog.
     */
    private static boolean isShown = false;

    public AlertDialogFragment setIcon(int drawableId) {
        iconDrawable = drawableId;
        return this;
    }
    public AlertDialogFragment setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public AlertDialogFragment setTitle(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public AlertDialogFragment setMessage(int messageId) {
        this.messageId = messageId;
        return this;
    }

    public AlertDialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogFragment setPositive(int positiveId) {
        this.positiveId = positiveId;
        return this;
    }

    public AlertDialogFragment setNegative(int negativeId) {
        this.negativeId = negativeId;
        return this;
    }

    public AlertDialogFragment setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public static boolean isShown() {
        return isShown;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        View dialog = activity.getLayoutInflater().inflate(R.layout.dialog_alert, null, false);

        TextView textMessage = dialog.findViewById(R.id.textview_alert_message);
        if (messageId != -1)
            textMessage.setText(messageId);
        // When both a message id and a message string are set, the string wins because it is
        // applied second.
        if (message != null)
            textMessage.setText(message);

        TextView textTitle = dialog.findViewById(R.id.dialog_title);
        textTitle.setText(titleId);
        if (iconDrawable != -1)
        {
            ImageView icon = dialog.findViewById(R.id.dialog_icon);
            icon.setImageDrawable(getContext().getDrawable(iconDrawable));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialog)
                .setCancelable(cancellable)
                .setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // setListener must have been called before a button is tapped, because the
                        // listener is used here without a check.
                        AlertDialogFragment.this.listener.onPositiveButton();
                    }
                });
        // The negative button is added only after setNegative; otherwise the dialog shows just the
        // positive one.
        if (negativeId != -1) {
            builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AlertDialogFragment.this.listener.onNegativeButton();
                }
            });
        }

        // Raised while the dialog is being built, before it appears on screen; onDismiss lowers it
        // again.
        isShown = true;

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShown = false;
    }
}
