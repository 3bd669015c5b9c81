package com.dorvozo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class ViewUtil {

    /**
     * The one mask shown, or null. It is static, so it can outlive the activity that showed it.
     */
    private static ProgressDialog mask;

    /**
     * Shows a modal progress with the message; only one is shown at a time.
     */
    public static void maskView(Context context, String message) {
        unmaskView();
        // Indeterminate and not cancelable, so only unmaskView removes it.
        mask = ProgressDialog.show(context, null, message, true, false);
    }

    public static void unmaskView() {
        if (mask != null) {
            mask.dismiss();
            mask = null;
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
