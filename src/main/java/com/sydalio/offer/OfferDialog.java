/*
 * Base class for the rate and share offer dialogs, which share a positive, a cancel and a "later"
 * button. onCreateDialog loads OfferSettings, builds the message with the stored count and the
 * subclass's ending, and routes clicks to the three handlers. The handlers persist an OfferStatus
 * through the subclass's setStatus, which decides whether and when OfferSettings offers the dialog
 * again.
 */
package com.sydalio.offer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sydalio.R;

public abstract class OfferDialog extends android.support.v4.app.DialogFragment implements DialogInterface.OnClickListener {

    protected OfferSettings settings;

    /**
     * Subclasses write the value under their own status key in OfferSettings.
     */
    protected abstract void setStatus(OfferStatus value);

    protected String buildMessage() {
        String msg =
                getString(R.string.social_message_part1) +
                " " +
                settings.getCount() +
                " " +
                getString(R.string.social_message_part2) +
                " ";
        msg += getEndMessage();
        return msg;
    }

    protected abstract String getEndMessage();

    protected abstract int getButtonText();

    protected abstract void performAction();

    /**
     * A cancel status makes isDueForShow return false for good.
     */
    protected void onCancelClicked() {
        setStatus(OfferStatus.WasCanceled);
    }

    /**
     * "Later" stores WasNotDone, which also resets the counter to 0, so the dialog returns after
     * ten more counter increments.
     */
    protected void onLaterClicked() {
        setStatus(OfferStatus.WasNotDone);
    }

    protected void onPositiveClicked() {
        // The status is stored before the action runs, so it is recorded even if the action fails.
        setStatus(OfferStatus.WasDone);
        performAction();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must precede buildMessage, which reads settings.getCount().
        settings = new OfferSettings(getActivity());
        return new
                AlertDialog
                .Builder(getActivity())
                .setMessage(buildMessage())
                .setPositiveButton(getButtonText(), this)
                .setNegativeButton(R.string.social_button_cancel, this)
                .setNeutralButton(R.string.social_button_later, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onPositiveClicked();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            onCancelClicked();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            onLaterClicked();
        }
    }
}
