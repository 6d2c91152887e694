/*
 * Chooses at most one pending offer dialog and shows it on the main activity. The settings checks
 * run in a fixed priority: rate, share, buy, new features, then test mode. Only the first true
 * check shows its dialog.
 */
package com.sydalio.offer;

import com.sydalio.BillingManager;
import com.sydalio.SydaLioMainActivity;

public class OfferDialogDispatcher {

    SydaLioMainActivity activity;

    public OfferDialogDispatcher(SydaLioMainActivity activity) {
        this.activity = activity;
    }

    private void showBuyDialog() {
        // A buy offer can pass the settings checks and still show nothing when billing is
        // unsupported or isFullVersion() is false.
        if (BillingManager.isSupported() && activity.isFullVersion()) {
            new BuyOfferDialog().show(activity.getSupportFragmentManager(), "buy_dialog");
        }
    }

    private void showNewFeaturesDialog() {
        new NewFeaturesDialog().show(activity.getSupportFragmentManager(), "new_features_dialog");
    }

    private void showRateDialog() {
        new RateDialog().show(activity.getSupportFragmentManager(), "rate_dialog");
    }

    private void showShareDialog() {
        new ShareDialog().show(activity.getSupportFragmentManager(), "share_dialog");
    }

    private void showTestModeDialog() {
        new TestModeOfferDialog().show(activity.getSupportFragmentManager(), "test_mode_offer_dialog");
    }

    public void showPendingDialog() {
        OfferSettings settings = new OfferSettings(activity);
        try {
            // Short-circuiting matters: shouldShowBuyOffer may store a date as a side effect, but
            // only when rate and share are not due and the user is not premium.
            if (settings.shouldShowRateOffer()) {
                showRateDialog();
            } else if (settings.shouldShowShareOffer()) {
                showShareDialog();
            } else if (!settings.isPremium() && settings.shouldShowBuyOffer()) {
                showBuyDialog();
            } else if (settings.shouldShowNewFeatures()) {
                showNewFeaturesDialog();
            } else if (settings.shouldShowTestModeOffer()) {
                showTestModeDialog();
            }
        } catch (RuntimeException e) {
        }
    }

}
