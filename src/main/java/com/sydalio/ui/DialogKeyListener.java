/*
 * Handles keys on the ask-user dialog: back dismisses the dialog and finishes the activity.
 */
package com.sydalio.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final AskUserActivity activity;

    DialogKeyListener(AskUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode,
            KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogInterface.dismiss();
            activity.finish();
        }
        // Returning false leaves the key unconsumed, so the dialog's default handling also runs.
        return false;
    }
}
