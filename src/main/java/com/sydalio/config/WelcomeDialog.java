/*
 * Shows a one-button welcome dialog whose message depends on the installed apps. When a known
 * competing SMS app is found on a device older than KitKat, a warning replaces the welcome text.
 */
package com.sydalio.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sydalio.R;

public class WelcomeDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private Dialog buildDialog(AlertDialog.Builder builder) {
        builder.setPositiveButton(android.R.string.yes, this);
        builder.setMessage(getMessageResId());
        return builder.create();
    }

    // Before KitKat, other installed SMS apps may intercept messages, so warn about them
    private int getMessageResId() {
        InstalledApps apps = new InstalledApps(getActivity());
        // GoSms is tested first, so with both apps installed the GoSms warning wins. On KitKat or
        // later both branches fail and the plain welcome text is used.
        if (apps.hasGoSms() && !apps.isKitKatOrLater()) {
            return R.string.go_sms_found;
        } else if (apps.hasSmsCenter() && !apps.isKitKatOrLater()) {
            return R.string.sms_center_found;
        } else {
            return R.string.welcome_message;
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog(new AlertDialog.Builder(getActivity()));
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
