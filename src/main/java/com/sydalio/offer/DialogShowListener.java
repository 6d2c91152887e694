/*
 * Listens for the purchase dialog being shown, because the AlertDialog's buttons can only be
 * looked up at that point.
 */
package com.sydalio.offer;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DialogShowListener implements DialogInterface.OnShowListener {

    final BuyOfferDialog dialog;

    DialogShowListener(BuyOfferDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        final AlertDialog alertDialog = (AlertDialog) dialogInterface;
        // The button must be stored before execute(), since the task's label updates and
        // onPostExecute both read it.
        dialog.prolongButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        dialog.prolongButton.setEnabled(false);
        dialog.countdownTask.execute();
    }
}
