/*
 * Stores app settings in shared preferences through the base class: a password, message counters
 * and the premium state. Premium holds when billing is unsupported, the full-version flag is set,
 * or a 15-day test mode is active. Test mode is kept only as its start timestamp in milliseconds,
 * and the days left are recomputed from it on each read.
 */
package com.sydalio.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydalio.BillingManager;
import com.sydalio.core.PreferenceSettings;

import java.util.Calendar;

// manages a storage of different application settings
public class AppSettings extends PreferenceSettings {

	public AppSettings(Context context) {
		super(context);
	}

	/**
	 * Saved with apply(), so the write finishes in the background while reads in this process see
	 * the new value at once.
	 */
	protected void putLongSetting(String key, long value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putLong(key, value);
		editor.apply();
	}

	protected long getLongSetting(String key, long defval) {
		return getPreferences().getLong(key, defval);
	}


	public void setPassword(String password) {
		writeString("password", password);
	}

	public String getPassword() {
		return readString("password", "");
	}


	public void incrementTotalSmsCount() {
		incrementInt("total_sms_count");
	}

	public int getTotalSmsCount() {
		return readInt("total_sms_count");
	}

	/**
	 * One more message was blocked.
	 */
	public void update() {
		incrementBlockedSmsCount();
	}

	/**
	 * How many messages were blocked.
	 */
	public int getCount() {
		return getBlockedSmsCount();
	}


	public boolean isPremium() {

		// Any one of the three conditions grants premium, and when billing is unsupported the flag
		// and the trial are never consulted.
		return !BillingManager.isSupported() || readBoolean("is_full_version", false) || isTestModeActive();
	}

	public boolean isTestModeActive() {
		return hasTestModeStarted() && !isTestModeExpired();
	}

	public boolean hasTestModeStarted() {
		// A start time exists only after markTestModeStarted, and -1 marks its absence.
		return getLongSetting("test_mode_act_date", -1) != -1;
	}

	public boolean isTestModeExpired() {
		// getDaysRemaining returns -1 only after expiry, so before the trial starts (15 returned)
		// this is false.
		return getTestDaysLeft() < 0;
	}

	public boolean isDemoAllowed() {
		return true;
	}


	public boolean isSyncAllowed() {
		return true;
	}


	public void unlockFullVersion() {
		writeBoolean("is_full_version", true);
	}

	public void lockFullVersion() {
		writeBoolean("is_full_version", false);
	}

	public boolean isFullVersion() {
		return readBoolean("is_full_version", false);
	}


	// returns days remaining (a partial day counts as one), -1 once expired, availableDays if never started
	protected long getDaysRemaining(String key, int availableDays) {
		long start = getPreferences().getLong(key, 0);

		if (start == 0) return availableDays;

		Calendar current = Calendar.getInstance();

		Calendar expireDate = Calendar.getInstance();
		expireDate.setTimeInMillis(start);
		// Adds calendar days, so a daylight-saving change alters the span in milliseconds.
		expireDate.add(Calendar.DATE, availableDays);

		long expirationDateMillis = expireDate.getTimeInMillis();
		long nowMillis = current.getTimeInMillis();

		long millisecondsDifference = expirationDateMillis - nowMillis;

		if(millisecondsDifference <= 0 ) return -1;
		// Example: 2.5 days left gives 2 whole days plus 1, so 3; a single millisecond left still
		// gives 1.
		return (millisecondsDifference / (1000*60*60*24)) + 1;
	}
	

	public void markTestModeStarted() {
		Calendar current = Calendar.getInstance();
		long timestamp = current.getTimeInMillis();

		putLongSetting("test_mode_act_date", timestamp);
	}

	public void startTestModeIfNew() {
		// An expired trial is never started again.
		if (isTestModeExpired()) return;
		markTestModeStarted();
	}

	public long getTestDaysLeft() {
		return getDaysRemaining("test_mode_act_date", 15);
	}

}
