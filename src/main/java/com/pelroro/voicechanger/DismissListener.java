/*
 * Dialog button handler that dismisses the dialog, logging and swallowing any
 * IllegalArgumentException thrown by dismiss.
 */
package com.pelroro.voicechanger;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
