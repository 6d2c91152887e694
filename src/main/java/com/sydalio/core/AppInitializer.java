package com.sydalio.core;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.sydalio.R;

/**
 * Stores the settings screen's default values once, so that settings read before the user ever
 * opened Settings get the same defaults the screen shows.
 */
public class AppInitializer {

	public static void initialize(Activity activity) {
		// With false, only the first call ever applies the XML, and values already stored are
		// never overwritten.
		PreferenceManager.setDefaultValues(activity, R.xml.settings, false);
	}
}
