// Stand-in for MMAlertDialog (com.mumu.dialog): an AlertDialog with a negative and a positive button.
package com.mumu.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class MMAlertDialog {
    private MMAlertDialog() {
    }

    public static AlertDialog showDialog(Context context, String title, String message, String negativeText,
                                         String positiveText, boolean cancelable,
                                         DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnClickListener positiveListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener)
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }
}
