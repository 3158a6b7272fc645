/*
 * Keeps one ProgressDialog per helper, created on the first show and reused afterwards; each show
 * updates its message and whether back can cancel it.
 */
package net.taltaria.lottery.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** A spinning dialog with a message. */
public class ProgressDialogUtil {

    private final Context context;
    private ProgressDialog dialog;

    public ProgressDialogUtil(Context context) {
        this.context = context;
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // Built lazily with the context given to the constructor, so that context must still be
        // able to show a dialog.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismissProgressDialog() {
        // Calling this when nothing is shown, or before any show, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
