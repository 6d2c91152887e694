/*
 * Cancel handler for the send-backup chooser; it only dismisses the dialog and never reads the
 * stored activity.
 */
package com.sydalio.core.settings;

import android.content.DialogInterface;

class DismissBackupListener implements
		android.content.DialogInterface.OnClickListener {
	final SettingsActivity settings;
	
	DismissBackupListener(SettingsActivity settings) {
		this.settings = settings;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
	}

}
