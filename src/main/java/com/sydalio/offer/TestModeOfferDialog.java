/*
 * Offers the user a test mode. OK asks OfferSettings to start it, and cancel changes nothing.
 * Whatever the choice, dismissal sets the "trial offered" flag, so shouldShowTestModeOffer returns
 * false from then on.
 */
package com.sydalio.offer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sydalio.R;

public class TestModeOfferDialog extends android.support.v4.app.DialogFragment implements DialogInterface.OnClickListener {

    private void onCancelClicked() {
    }

    private void onActivateClicked() {
        // Delegates to startTestModeIfNew in the settings.
        new OfferSettings(getActivity()).startTestModeIfNew();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog
                .Builder(getActivity())
                .setMessage(R.string.social_message_offer_to_activate_test_mode)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onActivateClicked();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            onCancelClicked();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The flag is also set when the dialog is closed without pressing a button.
        new OfferSettings(getActivity()).markTrialOffered();
    }
}
