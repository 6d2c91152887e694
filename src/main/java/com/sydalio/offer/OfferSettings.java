/*
 * Stores the offer state in the app settings. Rate and share each keep a status code and a
 * counter, and update() raises a counter only while its status is "not done". Rate or share is due
 * once its counter reaches 10. The buy offer depends on a stored date, new features on a saved
 * versionCode, and test mode on a count and a flag. The dialogs write state back through the
 * setters, which changes what the show checks return next.
 */
package com.sydalio.offer;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sydalio.BillingManager;
import com.sydalio.R;
import com.sydalio.core.settings.AppSettings;

import java.util.Calendar;

public class OfferSettings extends AppSettings {

    private long getBuyDialogDelay() {
        return getDaysRemaining("buy_show_dialog_date", 10);
    }

    private void updateRateCount() {
        incrementCount(getRateStatus(), "rate_status_count");
    }

    private void updateShareCount() {
        // The share counter stays still while rate is "not done", which matches
        // shouldShowShareOffer waiting until rate is done or canceled.
        if (getRateStatus() == OfferStatus.WasNotDone) {
            return;
        }
        incrementCount(getShareStatus(), "share_status_count");
    }

    private void incrementCount(OfferStatus status, String key) {
        // Once done or canceled the counter is frozen, since that offer can never be due again.
        if (status == OfferStatus.WasDone || status == OfferStatus.WasCanceled) {
            return;
        }
        incrementInt(key);
    }

    // Stored values: 0 = not done, 1 = canceled, 3 = done
    private void saveStatus(String key, String counter, OfferStatus status) {
        // Only "not done" resets the counter, so a "later" choice restarts the count from 0.
        if (status == OfferStatus.WasNotDone) {
            writeInt(key, 0);
            writeInt(counter, 0);
        } else if (status == OfferStatus.WasCanceled) {
            writeInt(key, 1);
        } else if (status == OfferStatus.WasDone) {
            writeInt(key, 3);
        }
    }

    private boolean isDueForShow(String key, String counter) {
        OfferStatus status = readStatus(key);
        if (status == OfferStatus.WasDone || status == OfferStatus.WasCanceled) {
            return false;
        }

        // Example: a counter at 9 is not due; one more update() makes it 10, and the offer is due.
        return readInt(counter) >= 10;
    }

    private OfferStatus readStatus(String key) {
        int value = readInt(key);
        if (value == 0) {
            return OfferStatus.WasNotDone;
        }
        if (value == 1) {
            return OfferStatus.WasCanceled;
        }
        // Any value other than 0 or 1, not only the stored 3, reads as done.
        return OfferStatus.WasDone;
    }

    public boolean shouldShowTestModeOffer() {
        final int countThreshold = 5;
        return !hasTestModeStarted() &&
                getCount() >= countThreshold &&
                !wasTrialOffered();
    }

    /**
     * Checks run in order: premium, then billing support, then the date.
     */
    public boolean shouldShowBuyOffer() {
        if (isPremium()) {
            return false;
        }
        if (!BillingManager.isSupported()) {
            return false;
        }
        // With no date stored (-1), the current time is saved, so the first check starts the delay
        // instead of showing the offer.
        if (getLongSetting("buy_show_dialog_date", -1L) == -1L) {
            saveBuyDialogDate();
        }
        // getBuyDialogDelay passes the stored date key and 10 to getDaysRemaining; the offer is
        // due once that result is zero or less.
        return getBuyDialogDelay() <= 0;
    }

    public boolean shouldShowRateOffer() {
        return isDueForShow("rate_status", "rate_status_count");
    }

    public boolean shouldShowShareOffer() {
        OfferStatus rateStatus = getRateStatus();
        if (rateStatus == OfferStatus.WasDone || rateStatus == OfferStatus.WasCanceled) {
            return isDueForShow("share_status", "share_status_count");
        }
        return false;
    }

    public boolean shouldShowNewFeatures() {
        // The resource flag must be exactly "yes", or the notice is never due.
        if (!context.getString(R.string.whats_new_need).equals("yes")) {
            return false;
        }
        try {
            int ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            int savedVer = readInt("current_saved_version");
            // A saved version of 0 returns false.
            if (savedVer == 0) {
                return false;
            }
            // Example: installed versionCode 12 and saved 11 gives true; after saveCurrentVersion
            // writes 12 it gives false.
            return ver > savedVer;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the stack trace is printed and false is returned.
            e.printStackTrace();
        }
        return false;
    }

    public void saveCurrentVersion() {
        try {
            int ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            writeInt("current_saved_version", ver);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void saveBuyDialogDate() {
        putLongSetting("buy_show_dialog_date",
                Calendar.getInstance().getTimeInMillis());
    }

    public void markTrialOffered() {
        writeBoolean("was_offered_to_activate_try_period", true);
    }

    public boolean wasTrialOffered() {
        return readBoolean("was_offered_to_activate_try_period", false);
    }

    public void setRateStatus(OfferStatus value) {
        saveStatus("rate_status", "rate_status_count", value);
    }

    public void setShareStatus(OfferStatus value) {
        saveStatus("share_status", "share_status_count", value);
    }

    @Override
    public void update() {
        super.update();
        updateRateCount();
        updateShareCount();
    }

    public OfferStatus getRateStatus() {
        return readStatus("rate_status");
    }

    public OfferStatus getShareStatus() {
        return readStatus("share_status");
    }

    public OfferSettings(Context context) {
        super(context);
    }
}
