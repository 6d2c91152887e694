/*
 * Handles the restore-from-backup click: non-premium users get the purchase prompt and premium
 * users the restore chooser, with false returned either way.
 */
package com.sydalio.core.settings;

import android.preference.Preference;

class RestoreFromBackupListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity settings;
	
	RestoreFromBackupListener(SettingsActivity settings) {
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (!settings.settingsStore.isPremium()) {
			settings.showPurchaseDialog();
			return false;
		}
		settings.restoreFromBackup();
		return false;
	}
}
