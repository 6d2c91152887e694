/*
 * Cancel handler for the restore chooser; it only dismisses the dialog and leaves the stored
 * activity unused.
 */
package com.sydalio.core.settings;

import android.content.DialogInterface;

class DismissRestoreListener implements
		android.content.DialogInterface.OnClickListener {
	final SettingsActivity settings;
	
	DismissRestoreListener(SettingsActivity settings) {
		this.settings = settings;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
	}

}
