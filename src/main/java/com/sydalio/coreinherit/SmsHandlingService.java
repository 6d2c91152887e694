/*
 * Specializes the shared SMS handling service for this app by naming SydaLioMainActivity as its
 * main activity and ServiceDialog as its ask-user screen.
 */
package com.sydalio.coreinherit;

import android.app.Activity;

import com.sydalio.SydaLioMainActivity;
import com.sydalio.filter.SmsHandlingServiceBase;
import com.sydalio.ui.AskUserActivity;

public class SmsHandlingService extends SmsHandlingServiceBase {

	@Override
	protected Class<? extends Activity> getMainActivityClass() {
		return SydaLioMainActivity.class;
	}

	@Override
	protected Class<? extends AskUserActivity> getAskActivityClass() {
		return ServiceDialog.class;
	}
}
