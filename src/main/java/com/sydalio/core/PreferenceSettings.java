/*
 * Implements the antispam settings on the app's default shared preferences, with each getter
 * supplying its own default when a key is absent. The day and percent options are stored as
 * strings and parsed on read, while the blocked message count is stored as a real int. Reads and
 * writes go straight to preferences with no caching, and each write is committed synchronously.
 */
package com.sydalio.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sydalio.core.settings.ActionMode;

public class PreferenceSettings implements AntispamSettings {

	protected final Context context;
	
	public PreferenceSettings(Context context) {
		this.context = context;
	}

	protected int readInt(String key) {
		return readIntWithDefault(key, 0);
	}

	protected int readIntWithDefault(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	protected String readString(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}
	
	/**
	 * The value is stored as text because getDeleteFromHistoryAfter reads this key through
	 * readIntSetting, which parses a string.
	 */
	public void setDeleteFromHistoryAfter(int days) {
		writeString("delete_from_history_after", ""+days);
	}

	public void setAllowOnlineCheck(boolean allow) {
		writeBoolean("allow_online_check", allow);		
	}

	public boolean isShowDetailsInNotifications() {
		return readBoolean("show_details_in_notifications", true);
	}

	protected boolean readBoolean(String key, boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue );
	}

	/**
	 * The default is passed as text and parsed back. An empty stored string counts as 0, and any
	 * non-numeric text makes parseInt throw NumberFormatException.
	 */
	protected int readIntSetting(String key, int defaultValue) {
		String stringValue = readString(key, "" + defaultValue);
		if (stringValue.length() == 0) stringValue = "0";
		return Integer.parseInt(stringValue);
	}

	/**
	 * A missing key reads as 0, so the first call stores 1.
	 */
	protected void incrementInt(String key) {
		writeInt(key, readInt(key) + 1);
	}
	
	protected void writeString(String key, String value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(key, value);
		editor.commit();		
	}
	
	protected void writeBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean(key, value);
		editor.commit();	
	}
	
	public boolean isAllowOnlineCheck() {
		return readBoolean("allow_online_check", true);
	}

	public void incrementBlockedSmsCount() {
		incrementInt("blocked_sms_count");
	}

	protected void writeInt(String key, int value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * A missing key gives 14, and a stored "-3" is raised to 0.
	 */
	public int getDeleteFromHistoryAfter() {
		int result = readIntSetting("delete_from_history_after", 14);
		if (result < 0) result = 0;
		return result;
	}

	public boolean isNotifyAboutBlocking() {
		return readBoolean("notify_about_blocking", false);
	}

	/**
	 * The value is held within 0..100: a missing key gives 80 and a stored "150" gives 100.
	 */
	public int getSpamPercentForBlocking() {
		int result = readIntSetting("spam_percent_for_blocking", 80);
		if (result < 0) result = 0;
		else if (result > 100) result = 100;
		return result;
	}

	public int getBlockedSmsCount() {
		return readInt("blocked_sms_count");
	}

	/**
	 * Returns a fixed mode and reads no preference.
	 */
	public ActionMode getNotificationMode() {
		return ActionMode.Silent;
	}
	
	protected SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isAllowSydaLio() {
		return readBoolean( "allow_sms_antispam", true );
	}
}
