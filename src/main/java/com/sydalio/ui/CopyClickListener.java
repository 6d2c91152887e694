/*
 * Forwards clicks on the dialog's copy button to the activity's copyMessage.
 */
package com.sydalio.ui;

import android.view.View;

class CopyClickListener implements View.OnClickListener {
	final AskUserActivity activity;
	
	CopyClickListener(AskUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.copyMessage();
	}
}
