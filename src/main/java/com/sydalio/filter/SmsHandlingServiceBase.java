/*
 * Runs as an unbound service that takes a serialized message snapshot from its start intent and
 * rebuilds SmsMessage objects from the snapshot's PDUs. It groups them by sender and hands each
 * group, with the snapshot's verdict, to a MessageHandler. Subclasses supply the activity classes
 * the handler needs. The handler is built in onCreate, which the system calls before any start
 * command, and the service stops itself after each command.
 */
package com.sydalio.filter;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsMessage;

import com.sydalio.ui.AskUserActivity;
import com.sydalio.log.AppLog;
import com.sydalio.filter.verdict.Verdict;

public abstract class SmsHandlingServiceBase extends Service {
	private MessageHandler handler;

	protected abstract Class<? extends AskUserActivity> getAskActivityClass();
	protected abstract Class<? extends Activity> getMainActivityClass();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service offers no binding and is used only through start
		// commands.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new MessageHandler(this, getMainActivityClass(), getAskActivityClass());
	}
	
	private void checkMessages(SmsMessage[] messages, Verdict result) {
		for (SmsMessageGroup group : SmsMessageGroup.groupBySender(messages)) {
			AppLog.debug("SmsHandlingServiceBase.checkMessages(). check: " + 
					group.getSenderNumber() + " - " + group.getBody());
			handler.handleSpamResult(group, result);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This expects a "message_to_handle" extra holding a MessageSnapshot. A missing extra
		// throws here.
		Bundle extras = intent.getExtras();
		MessageSnapshot snapshot = (MessageSnapshot) extras.getSerializable("message_to_handle");
		checkMessages(PduConverter.createSmsMessages(snapshot.getPdusDecoded()), snapshot.getResult());
		stopSelf();
		// Not sticky: a killed service is not restarted with a null intent.
		return START_NOT_STICKY;
	}
}
