/*
 * Runs the purchase offer dialog, which shows a buy button and a "later" button that stays locked
 * for a countdown. onCreateDialog resolves the host activity as the BuyingSubject, builds the
 * settings and the CountdownTask, and installs a DialogShowListener. When the dialog is shown,
 * that listener fills prolongButton, disables it and starts the task, which counts down on the
 * button and enables it at the end. Either button stores the current time as the buy-dialog date,
 * which OfferSettings uses to push the next offer back.
 */
package com.sydalio.offer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;

import com.sydalio.R;
import com.sydalio.SydaLioMainActivity;

public class BuyOfferDialog extends android.support.v4.app.DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Created in onCreateDialog and started by DialogShowListener; an AsyncTask can be executed
     * only once.
     */
    AsyncTask<Void, Void, Void> countdownTask;
    /**
     * Left null until the dialog is shown; CountdownTask and ButtonLabelUpdater read it.
     */
    Button prolongButton;
    protected OfferSettings settings;

    private BuyingSubject subject;

    private void notifyActivity(String buttonName) {
    }

    /**
     * Saving the date on every choice restarts the delay that shouldShowBuyOffer checks, so the
     * offer stays hidden for another full period.
     */
    private void recordChoice(String buttonName) {
        settings.saveBuyDialogDate();
        if (subject instanceof SydaLioMainActivity) {
            notifyActivity(buttonName);
        }
    }

    /**
     * Throws unless the host activity implements BuyingSubject, so the dialog cannot open without
     * a purchase target.
     */
    private BuyingSubject getSubject() {
        android.support.v4.app.FragmentActivity activity = getActivity();
        if (!(activity instanceof BuyingSubject)) {
            throw new RuntimeException("BuyOfferDialog can be created only in Activity that extend IBuyingSubject");
        }
        return (BuyingSubject) activity;
    }

    /**
     * Joins the two message parts around settings.getCount(), so settings must already be set, as
     * onCreateDialog ensures.
     */
    protected String buildMessage() {
        return getString(R.string.social_message_part1) +
                " " +
                settings.getCount() +
                " " +
                getString(R.string.social_message_part2) +
                " " +
                getString(R.string.social_message_buy_end);
    }

    protected void onLaterClicked() {
        recordChoice("later");
    }

    protected void onBuyClicked() {
        // The purchase is started before the date is stored.
        subject.purchase();
        recordChoice("buy");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Done first because onBuyClicked needs subject and buildMessage needs settings.
        subject = getSubject();
        settings = new OfferSettings(getActivity());
        countdownTask = new CountdownTask(this);
        AlertDialog dialog = new AlertDialog
                .Builder(getActivity())
                .setMessage(buildMessage())
                .setPositiveButton(R.string.social_button_buy, this)
                .setNeutralButton(R.string.social_button_prolong, this)
                .create();
        dialog.setOnShowListener(new DialogShowListener(this));
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any other button code is ignored.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onBuyClicked();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            onLaterClicked();
        }
    }
}
