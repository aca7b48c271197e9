/*
 * Every button dialog goes through builder, which adds a button only for a non-null text and calls
 * the matching listener when that button is taken. The showDialog family then makes the dialog
 * non-cancelable and shows it, skipping an activity that is null or finishing. The progress dialog
 * lives in one static field: showProgressDialog closes the previous one before making a new one,
 * and dismiss, dismissProgress and dismissDialog all close it and clear the field.
 */
package com.prilalix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The app's message, confirm and progress dialogs. One progress dialog is shown at a time.
 */
public class DialogUtil {

    /**
     * Only the progress dialog is held; message dialogs are not kept, and dismiss never touches
     * them.
     */
    private static ProgressDialog progressDialog;

    /** A message with one OK button; the listener, if any, runs when it is taken. */
    public static void showMessage(Activity activity, String message, final ActionListener listener) {
        // Message only, with no title and no cancel button.
        showDialog(activity, null, message, "确定", null, listener, null);
    }

    public static void showAlert(Activity activity, String message, ActionListener listener) {
        showMessage(activity, message, listener);
    }

    public static void show(Activity activity, String message, ActionListener listener) {
        showMessage(activity, message, listener);
    }

    public static void showDialog(Activity activity, String message, ActionListener listener) {
        showMessage(activity, message, listener);
    }

    /**
     * A dialog with up to two buttons; a null text leaves its button out. Each listener runs when
     * its button is taken.
     */
    public static void showDialog(Activity activity, String title, String message, String ok,
            String cancel, ActionListener onOk, ActionListener onCancel) {
        // Showing a dialog on a finishing activity can fail with a window error, so such a call is
        // dropped quietly.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Not cancelable: back and outside taps do nothing, so one of the buttons has to be taken.
        builder(activity, title, message, ok, cancel, onOk, onCancel).setCancelable(false).show();
    }

    /** The builder of such a dialog, for a caller that adds to it. */
    public static AlertDialog.Builder builder(Context context, String title, String message,
            String ok, String cancel, final ActionListener onOk, final ActionListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message);
        if (ok != null) {
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog closes after either button, whether or not a listener is set.
                    if (onOk != null) {
                        onOk.onAction();
                    }
                }
            });
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onCancel != null) {
                        onCancel.onAction();
                    }
                }
            });
        }
        return builder;
    }

    public static void showConfirmDialog(Activity activity, String title, String message,
            String ok, String cancel, ActionListener onOk, ActionListener onCancel) {
        showDialog(activity, title, message, ok, cancel, onOk, onCancel);
    }

    public static void showProgressDialog(Activity activity, String message) {
        // Closes any earlier progress dialog first, so the field only ever holds the newest one.
        dismiss();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismiss() {
        if (progressDialog != null) {
            // dismiss can throw when the dialog's activity is already gone. The error is logged,
            // and the field is cleared anyway so the next show starts fresh.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                DebugLog.log("dismiss: " + e);
            }
            progressDialog = null;
        }
    }

    public static void dismissProgress() {
        dismiss();
    }

    public static void dismissDialog() {
        dismiss();
    }

    public static void showToast(Activity activity, String text) {
        // Unlike showDialog, there is no check for a finishing activity here.
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
