package com.sydalio.sms;

import android.content.Context;

import com.sydalio.core.PreferenceSettings;

/**
 * Preferences of the SMS app part.
 */
public class SmsPreferences extends PreferenceSettings {

	public SmsPreferences(Context context) {
		super(context);
	}

	/**
	 * On when messages arrive forwarded by another phone as "number: text".
	 */
	public boolean isForwardingEnabled() {
		// Off until the preference has been stored as true.
		return readBoolean("forwarding_enabled", false);
	}
}
