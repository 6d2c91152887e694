/*
 * Shows a notice about new features. On dismissal it stores the installed versionCode, so
 * OfferSettings.shouldShowNewFeatures reports false until a higher version is installed.
 */
package com.sydalio.offer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sydalio.R;

public class NewFeaturesDialog extends android.support.v4.app.DialogFragment implements DialogInterface.OnDismissListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog
                .Builder(getActivity())
                .setMessage(R.string.social_message_new_features)
                .setPositiveButton(android.R.string.ok, null)
                .create();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for any dismissal: the OK button, back or a tap outside the dialog.
        new OfferSettings(getActivity()).saveCurrentVersion();
    }

}
