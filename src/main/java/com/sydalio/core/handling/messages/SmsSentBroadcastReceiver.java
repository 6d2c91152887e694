/*
 * Handles the sent broadcasts that SmsSender attaches to each message part. Under a partial wake
 * lock it pauses half a second, then, for the MESSAGE_SENT action, checks the result code. On
 * RESULT_OK it marks the row named by the intent's data as sent; on any other code it shows a
 * toast chosen by the SmsManager error code. Intents with another action, or without data, change
 * nothing.
 */
package com.sydalio.core.handling.messages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.sydalio.R;
import com.sydalio.log.AppLog;

public class SmsSentBroadcastReceiver extends BroadcastReceiver {

	
	private static final String TAG = "SmsSendBroadcastReceiver";

	/**
	 * Blocks the receiving thread for 500 ms; an interrupt is only logged, and the receiver
	 * carries on.
	 */
	private void waitBriefly() {
		try {
			AppLog.debugWithTag(TAG, "sleep(500)"); 
			Thread.sleep(500);
		} catch (InterruptedException e) {
			AppLog.debugWithTag(TAG, "interrupted in spinlock" + e);
			e.printStackTrace();
		}
	}
	
	private void handleSent(Context context, Intent intent, int result) {
		Uri uri = intent.getData();
		AppLog.debugWithTag(TAG, "sent message: " + uri + ", rc: " + result);
		if (uri == null) {
			AppLog.warnWithTag(TAG, "handleSent(null)");
			return;
		}
		if (result == Activity.RESULT_OK) {
			new SmsSender(context).markAsSent(uri);
		} else {
			showSendError(context, result);
		}
	}
	
	/**
	 * Codes 1 to 4 each get their own message; any other non-OK code falls to the unknown-error
	 * text.
	 */
	protected void showSendError(Context context, int result) {
		String msg;
		switch (result) {
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:  //1
			msg = context.getString(R.string.answer_to_desired_generic_failure);
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:  //2
			msg = context.getString(R.string.answer_to_desired_radio_off);
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:  //3
			msg = context.getString(R.string.answer_to_desired_null_pdu);
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE: //4
			msg = context.getString(R.string.answer_to_desired_no_service);
			break;
		default:
			msg = context.getString(R.string.answer_to_desired_unknown_error);
			break;
		}
		
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		// The lock is held across the pause and the handling, and released at the end.
		WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmsSendBroadcastReceiver");
		wl.acquire();
		waitBriefly();
		if ("com.android.mms.transaction.MESSAGE_SENT".equals(action)) {
			handleSent(context, intent, getResultCode());
		}
		wl.release();
	}
	
}
