/*
 * Imports the backup file the user tapped in the restore chooser through the activity's RuleStore,
 * then reports the outcome in a short toast.
 */
package com.sydalio.core.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sydalio.R;

import java.io.File;

class ImportBackupListener implements
		android.content.DialogInterface.OnClickListener {
	final SettingsActivity settings;
	final File[] files;
	final Context ctx;
	
	ImportBackupListener(SettingsActivity settings, File[] files, Context ctx) {
		this.settings = settings;
		this.files = files;
		this.ctx = ctx;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped item's index, and it matches files because the chooser lists the
		// names in the same order.
		File file = files[which];
		try {
			settings.backupManager.importFile(file);
			Toast.makeText(ctx, R.string.imported_from_backup, Toast.LENGTH_SHORT).show(); 
		} catch (Exception e) {
			Toast.makeText(ctx, R.string.cannot_import_from_backup, Toast.LENGTH_SHORT).show(); 
		}
	}
}
