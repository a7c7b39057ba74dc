/*
 * Builds and shows alert dialogs that carry the system alert icon, a title, a message and a single
 * fixed-label positive button that dismisses the dialog. Overloads accept literal strings or
 * string resource ids, and one also notifies a callback after the button closes the dialog.
 */
package com.tordabex.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertUtil {
    /**
     * Notified only from the positive button's click handler, so a dialog closed any other way
     * never reaches it.
     */
    public interface Callback {
        void onDismiss();
    }

    /**
     * Returns as soon as the dialog is shown and does not wait for the user.
     */
    public static void showWithTitle(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(message)
                .setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void showWithTitle(Context context, int titleId, int messageId) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle(titleId).setMessage(messageId)
                .setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void showWithTitle(Context context, String title, String message, final Callback callback) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(message)
                .setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Runs after dismiss(). The callback passed in must not be null, or the
                        // click throws.
                        callback.onDismiss();
                    }
                }).show();
    }
}
