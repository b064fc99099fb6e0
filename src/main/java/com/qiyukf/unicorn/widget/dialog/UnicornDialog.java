/*
 * Shows a system alert dialog with OK and Cancel buttons and maps them to 0 and 1 for the SDK's
 * own listener.
 */
package com.qiyukf.unicorn.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The SDK's question dialogs.
 */
public final class UnicornDialog {

    /** which: 0 for the confirming button, 1 for the other. */
    public interface OnClickListener {
        void onClick(int which);
    }

    private UnicornDialog() {
    }

    public static void showDoubleBtnDialog(Context context, CharSequence title, String message, boolean cancelable,
                                           final OnClickListener listener) {
        // When cancelable, closing by back or by an outside touch calls neither button branch, so
        // the listener hears nothing.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onClick(0))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onClick(1))
                .show();
    }
}
