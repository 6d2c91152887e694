package com.sydalio.sms;

import android.content.Context;

import com.sydalio.core.PreferenceSettings;

/**
 * The SMS app's display settings (the conversations tab).
 */
public class AppSettings extends PreferenceSettings {

	public AppSettings(Context context) {
		super(context);
	}

	/**
	 * False until the user turns on two-pane.
	 */
	public boolean isTwoPaneEnabled() {
		return readBoolean("two_pane", false);
	}

	/** Threads shown as a grid instead of a list. */
	public boolean isGridLayout() {
		return readBoolean("grid_layout", false);
	}
}
