/*
 * Background countdown that keeps the "later" button of BuyOfferDialog locked for about twenty
 * seconds. Each tick posts a ButtonLabelUpdater to the UI thread, and onPostExecute enables the
 * button when the loop ends.
 */
package com.sydalio.offer;

import android.os.AsyncTask;

import com.sydalio.R;

class CountdownTask extends AsyncTask< Void, Void, Void> {

    final BuyOfferDialog dialog;

    CountdownTask(BuyOfferDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * With no activity it returns at once, so onPostExecute enables the button without a
     * countdown.
     */
    private void runCountdown() throws InterruptedException {
        if (dialog.getActivity() == null) {
            return;
        }
        final int sleepSecond = 1000;
        final int sleepIntervals = 20;
        final String actionName = dialog.getString(R.string.social_button_prolong);
        // Show the remaining seconds on the button once per second
        for (int counter = 0; counter < sleepIntervals; ++ counter) {
            setButtonLabel(actionName + "(" + (sleepIntervals - counter) + ")");
            Thread.sleep(sleepSecond);
        }
        setButtonLabel(actionName);
    }

    /**
     * If the dialog has lost its activity, getActivity() returns null and the resulting
     * NullPointerException is swallowed, so that label update is dropped.
     */
    private void setButtonLabel(String label) {
        try {
            dialog.getActivity().runOnUiThread(new ButtonLabelUpdater(this, label));
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            runCountdown();
        } catch (InterruptedException e) {
            // An interrupt ends the countdown early; the stack trace is printed and null is still
            // returned.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // prolongButton is set in onShow; the null check covers a run without that assignment.
        if (dialog.prolongButton == null) {
            return;
        }
        dialog.prolongButton.setEnabled(true);
    }
}
