/*
 * Specializes the shared ask-user activity by naming SydaLioMainActivity as its main activity
 * class.
 */
package com.sydalio.coreinherit;

import android.app.Activity;

import com.sydalio.SydaLioMainActivity;
import com.sydalio.ui.AskUserActivity;

public class ServiceDialog extends AskUserActivity {

	@Override
	protected Class<? extends Activity> getMainActivityClass() {
		return SydaLioMainActivity.class;
	}

}
