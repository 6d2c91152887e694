/*
 * Shows the update link in an alert; show keeps the activity and url in fields because this same
 * object is OK's listener and reads them later.
 */
package com.sydalio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sydalio.R;

/**
 * Shows the link to the new version; OK opens it.
 */
public class UpdateLinkDialog implements DialogInterface.OnClickListener {
    private Activity activity;
    private String url;

    public void show(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_link_title)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK has this listener, so which needs no check.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
