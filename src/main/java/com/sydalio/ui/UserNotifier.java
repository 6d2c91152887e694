/*
 * Tells the user about a held message, either by launching the ask-user dialog at once or, in
 * silent mode, by posting a notification that opens it. Both routes use the same intent, which
 * carries the message id under "message" and starts the dialog in a new, cleared task.
 * Notification text either hides details behind generic strings or, when the preference allows,
 * shows the sender and the body read from SmsQueue. Only not-spam notifications get sound,
 * vibration and lights.
 */
package com.sydalio.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.sydalio.R;
import com.sydalio.core.PreferenceSettings;
import com.sydalio.filter.queue.SmsQueue;
import com.sydalio.log.AppLog;
import com.sydalio.filter.verdict.SmsRecord;
import com.sydalio.filter.verdict.Verdict;
import com.sydalio.platform.contacts.ContactInfo;
import com.sydalio.platform.contacts.ContactLookup;
import com.sydalio.core.settings.ActionMode;

public class UserNotifier {
	private final Context context;
	private final Class<? extends AskUserActivity> dialogClass;
	
	public UserNotifier(Context context, Class<? extends AskUserActivity> dialogClass) {
		this.context = context;
		this.dialogClass = dialogClass;
	}
	
	private String buildTitle(Verdict verdict, String number) {
		// Unknown gives "need confirmation (name)", spam gives "blocked (number)", and anything
		// else gives just the contact name or number.
		if (verdict == Verdict.Unknown) {
			return buildNeedConfirmationText(number);
		} else {
			if (verdict == Verdict.Spam)
				return buildSpamTitle(number);
			return lookupContactName(number);
		}
	}

	private String buildSpamTitle(String number) {
		return context.getString(R.string.notification_blocked) + " (" + number + ")";
	}
	
	private void applyAlertFlags(Notification notification) {
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE
				| Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		// Blue LED blinking 500 ms on and 500 ms off.
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 500;
		notification.ledOffMS = 500;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	}
	
	private void launchActivity(Intent intent) {
		context.startActivity(intent);
	}

	private void showMessageNotification(Intent intent, Verdict result, long messageId) {
		String title = null;
		String body = null;
		// With details hidden, the title is the app name and the body only says whether
		// confirmation is needed.
		if (!new PreferenceSettings(context).isShowDetailsInNotifications()) {
			title = context.getString(R.string.app_name);
			int resId = (result == Verdict.Unknown) ? 
					R.string.notification_need_confirmation : R.string.notification_new_sms;
			body = context.getString(resId);
		} else {
			SmsQueue messageStorage = new SmsQueue(context, dialogClass);
			// The record is read back from the queue by id to get its sender and body.
			SmsRecord messageInfo = messageStorage.get(messageId);
			title = buildTitle(result, messageInfo.getDecodedSender());
			body = messageInfo.getBody();
		}
		postNotification(intent, title, body, result);
	}

	private void postNotification(Intent intent, String title, String text, Verdict result) {
		// One PendingIntent per notification id, updated with the newest message's extras.
		PendingIntent pintent = PendingIntent.getActivity(context,
				NotificationHelper.getNotificationId(result), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(context);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setContentIntent(pintent);
		
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setAutoCancel(true);
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification n = builder.build();
		if (result == Verdict.NotSpam) {
			applyAlertFlags(n);
		}
		nm.notify(NotificationHelper.getNotificationId(result), n);
	}

	private Intent createAskIntent(long messageId) {
		AppLog.debug("UserNotifier.createAskDialogIntent(), dialog class - " + dialogClass.getName());
		AppLog.debug("UserNotifier.createAskDialogIntent(), context - " + context);
		Intent intent = new Intent(context, dialogClass);
		// NEW_TASK is needed to start an activity from a non-activity context such as a service,
		// and CLEAR_TASK with it clears any existing task for the dialog first.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("message", messageId);
		return intent;
	}
	
	/**
	 * Returns the display name alone, without the number, or the number when no named contact
	 * matches.
	 */
	private String lookupContactName(String senderNumber) {
		ContactInfo contact = new ContactLookup(context).findContact(senderNumber);
		if (contact == null || contact.getDisplayName().equals(""))
			return senderNumber;
		return contact.getDisplayName();
	}

	private String buildNeedConfirmationText(String senderNumber) {
		String contactName = lookupContactName(senderNumber);
		return context.getString(R.string.notification_need_confirmation)
				+ " (" + contactName + ")";
	}

	/**
	 * Opens the dialog immediately, whatever the notification mode.
	 */
	public void launchAskDialog(long messageId) {
		Intent intent = createAskIntent(messageId);
		launchActivity(intent);
	}
	
	public void notifyUser(long messageId, Verdict result) {
		PreferenceSettings preferenceSettings = new PreferenceSettings(context);
		ActionMode notificationMode = preferenceSettings.getNotificationMode();

		Intent intent = createAskIntent(messageId);
		
		// Silent mode posts a notification; any other mode opens the dialog at once.
		if (notificationMode == ActionMode.Silent)
			showMessageNotification(intent, result, messageId);
		else
			launchActivity(intent);
	}
}
