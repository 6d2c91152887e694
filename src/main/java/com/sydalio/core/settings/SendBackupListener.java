/*
 * Shares the backup file tapped in the send chooser through a system chooser, as a JSON stream
 * attached by file URI.
 */
package com.sydalio.core.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.sydalio.R;

import java.io.File;

class SendBackupListener implements
		android.content.DialogInterface.OnClickListener {
	final SettingsActivity settings;
	final File[] files;
	final Context ctx;
	
	SendBackupListener(SettingsActivity settings, File[] files, Context ctx) {
		this.settings = settings;
		this.files = files;
		this.ctx = ctx;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes files in the same order the chooser listed their names.
		File file = files[which];
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intent.setType("application/json");
			settings.startActivity(Intent.createChooser(intent, settings.getResources().getText(R.string.send_to)));
		} catch (Exception e) {
			Toast.makeText(ctx, R.string.backup_failed_to_send, Toast.LENGTH_SHORT).show(); 
		}
	}
}
