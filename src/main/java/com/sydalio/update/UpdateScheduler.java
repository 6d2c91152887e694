/*
 * Decides whether an update offer may be shown and remembers when and how often, in default shared
 * preferences. showUpdateDialog checks shouldShowUpdate, shows an UpdateDialogFragment carrying
 * the message and URL, and records the time only if showing did not throw. The frequency in days
 * starts at 1 and is set to 1 or 30 by the dialog's buttons through setCheckEveryDay and
 * setCheckEveryMonth.
 */
package com.sydalio.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;

import com.sydalio.core.settings.AppSettings;

import java.util.Calendar;

public class UpdateScheduler {
    private Context context;

    public UpdateScheduler(Context context) {
        this.context = context;
    }

    private void saveFrequency(int value) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version_check_frequency", value);
        editor.apply();
    }

    private boolean containsPro(String inputString) {
        String str = inputString.toLowerCase();
        // Matches anywhere in the text, ignoring case, so a message containing "improved" also
        // counts as offering pro.
        return str.contains("pro");
    }

    private boolean shouldShowUpdate(String message) {
        boolean isPaid = isPaidUser();
        boolean isProOffered = containsPro(message);
        // A premium user is not offered the pro version
        if (isPaid && isProOffered) {
            return false;
        }
        return isCheckDue();
    }

    private int getFrequency() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Used until a button in UpdateDialogFragment saves a value.
        int defaultValue = 1;
        return preferences.getInt("version_check_frequency",
                defaultValue);
    }

    private Calendar getLastCheckDate() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // With no stored date the epoch is used, so the first check is due.
        long longDate = preferences.getLong("version_check_last_date", 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(longDate);
        return calendar;
    }

    private boolean isPaidUser() {
        AppSettings settings = new AppSettings(context);
        return settings.isPremium();
    }

    private void saveLastCheckDate() {
        long now = Calendar.getInstance().getTimeInMillis();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("version_check_last_date", now);
        editor.apply();
    }

    public boolean isCheckDue() {
        int daysCount = getFrequency();
        Calendar lastCheckDate = getLastCheckDate();
        // Due once the last date plus the frequency in days is strictly before now: an offer shown
        // at noon on the 5th with frequency 1 becomes due just after noon on the 6th.
        lastCheckDate.add(Calendar.DAY_OF_MONTH, daysCount);
        Calendar now = Calendar.getInstance();
        return lastCheckDate.getTime().before(now.getTime());
    }

    public boolean showUpdateDialog(FragmentManager fragmentManager,
            String urlToVisit, String messageToDisplay) {
        if (!shouldShowUpdate(messageToDisplay)) {
            return false;
        }
        UpdateDialogFragment dialog = new UpdateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("update_message", messageToDisplay);
        bundle.putString("update_url", urlToVisit);
        dialog.setArguments(bundle);
        // show throws IllegalStateException when the activity state is already saved; then false
        // is returned and no date is saved, so a later call may try again.
        try {
            dialog.show(fragmentManager, "offer_update");
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return false;
        }
        saveLastCheckDate();
        return true;
    }

    void setCheckEveryDay() {
        saveFrequency(1);
    }

    void setCheckEveryMonth() {
        saveFrequency(30);
    }
}
