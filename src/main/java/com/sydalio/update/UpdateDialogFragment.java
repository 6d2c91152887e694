/*
 * Dialog that shows an update message with OK and Cancel buttons, reading the message and URL from
 * the argument bundle filled by UpdateScheduler.showUpdateDialog. OK opens the URL through
 * UpdateLinkDialog and sets checks back to daily; Cancel sets checks to every thirty days. The
 * scheduler is created in onCreateDialog, so the click handlers rely on that having run first.
 */
package com.sydalio.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sydalio.dialog.UpdateLinkDialog;

public class UpdateDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {
    private UpdateScheduler scheduler;

    private String getUpdateMessage() {
        return getArguments().getString("update_message");
    }

    private String getUpdateUrl() {
        return getArguments().getString("update_url");
    }

    protected void postpone() {
        scheduler.setCheckEveryMonth();
    }

    protected void openUpdateUrl() {
        String url = getUpdateUrl();
        // A missing or empty URL does nothing, leaving the check frequency unchanged.
        if (url != null && !url.equals("")) {
            scheduler.setCheckEveryDay();
            UpdateLinkDialog dialog = new UpdateLinkDialog();
            dialog.show(getActivity(), url);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        scheduler = new UpdateScheduler(getActivity());
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                getActivity());
        builder = builder.setMessage(getUpdateMessage());
        builder = builder.setPositiveButton(android.R.string.ok, this);
        builder = builder.setNegativeButton(android.R.string.cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing with the back key does not call onClick, so the frequency stays as it was.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            openUpdateUrl();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            postpone();
        }
    }
}
