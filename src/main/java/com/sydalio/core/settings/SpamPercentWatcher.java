/*
 * Keeps the spam-percent field within 0 to 100 as the user types, and refreshes the preference
 * summary after each change.
 */
package com.sydalio.core.settings;

import android.text.Editable;
import android.widget.Toast;

import com.sydalio.R;

class SpamPercentWatcher extends TextWatcherAdapter {
	final SettingsActivity settings;
	
	SpamPercentWatcher(SettingsActivity settings) {
		this.settings = settings;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// An empty field is left as it is, and the summary is not refreshed.
		if (s.length() == 0) {
			return;
		}
		int val;
		try {
			val = Integer.parseInt(s.toString());
		} catch (NumberFormatException e) {
			// A lone minus sign or text too long for an int is clamped by its sign below.
			val = s.charAt(0) == '-' ? -1 : 101;
		}
		
		// Replacing the text calls afterTextChanged again with 100 or 0, which passes unchanged;
		// an entry of 250, for example, becomes 100 with a too-large toast.
		if (val > 100) {
			s.replace(0, s.length(), "100");
			Toast.makeText(settings.getApplicationContext(), R.string.settings_error_percent_too_large, Toast.LENGTH_LONG).show();
		}
		else if (val < 0) {
			s.replace(0, s.length(), "0");
			Toast.makeText(settings.getApplicationContext(), R.string.settings_error_percent_too_small, Toast.LENGTH_LONG).show();
		}
		settings.updatePercentSummary(s.toString());
	}
}
