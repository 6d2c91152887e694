/*
 * Shows a dialog for one held SMS record and applies the user's choice: into the inbox, delete,
 * mark as spam, or send a reply and then move it to the inbox. onCreate takes the DialogLock,
 * builds the MessageHandler and SmsQueue for this subclass, and loads the record named by the
 * intent, falling back to the queue's peek. Each choice removes the record from the queue, and
 * finishDialog then asks the queue to send the next one. finish is overridden to release the lock,
 * and cancel, back, stop and each applied choice all end through it.
 */
package com.sydalio.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalio.R;
import com.sydalio.filter.MessageAction;
import com.sydalio.filter.MessageHandler;
import com.sydalio.filter.SmsMessageGroup;
import com.sydalio.filter.queue.SmsQueue;
import com.sydalio.log.AppLog;
import com.sydalio.filter.verdict.SmsRecord;
import com.sydalio.filter.verdict.Verdict;
import com.sydalio.platform.contacts.ContactInfo;
import com.sydalio.platform.contacts.ContactLookup;
import com.sydalio.core.handling.messages.SmsSender;

public abstract class AskUserActivity extends Activity 
		implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener {

	/**
	 * Intent extra holding the long id of the record; UserNotifier puts the id under the same
	 * name.
	 */
	private static final String EXTRA_MESSAGE_KEY = "message";
	private EditText answerInput;
	Button answerButton;
	private boolean answered = false;

	private MessageHandler controller;
	private SmsQueue messageStore;
	/**
	 * The record on screen; it stays null only when loading failed, and then the activity is
	 * finishing.
	 */
	protected SmsRecord message;
	
	private AlertDialog dialog = null;

	/**
	 * Without a named contact this returns the bare number; with one it returns the name followed
	 * by the number in parentheses.
	 */
	private String formatSender(String senderNumber) {
		ContactInfo contact = new ContactLookup(this).findContact(senderNumber);
		if (contact == null || contact.getDisplayName().equals(""))
			return senderNumber;
		return contact.getDisplayName() + " (" + senderNumber + ")";
	}
	
	private void loadMessage(Intent intent) {
		// A missing extra gives -1, and the activity finishes without a message.
		long messageId = intent.getLongExtra(EXTRA_MESSAGE_KEY, -1); 
		if (messageId == -1) {
			finish();
			return;
		}
		// An id not found in the queue, for example one already handled, falls back to whatever
		// peek returns.
		message = messageStore.get(messageId);
		if (message == null) {
			AppLog.debug("wrong message id: " + messageId);
			message = messageStore.peek();
		}
		// With no record at all the activity finishes, and onCreate then skips the dialog.
		if (message == null)
			finish();
	}
	
	private void bindAnswerViews(View dialogView) {
		answerButton = dialogView.findViewById(R.id.buttonAnswer);
		answerButton.setOnClickListener(this);

		answerInput = dialogView.findViewById(R.id.editTextAnswer);
		answerInput.addTextChangedListener(new AnswerTextWatcher(this));
	}
	
	private void bindCopyButton(View dialogView) {
		View button = dialogView.findViewById(R.id.buttonCopy);
		button.setOnClickListener(new CopyClickListener(this));
	}
	
	final void copyMessage() {
		if (message == null)
			return;
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (clipboardManager == null)
			return;
		// The sender becomes the clip label and the body the copied text.
		ClipData clipData = ClipData.newPlainText(message.getDecodedSender(), message.getBody());
		clipboardManager.setPrimaryClip(clipData);
		Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_LONG).show();
	}

	private AlertDialog buildDialog() {
		LayoutInflater dialogInflater = LayoutInflater.from(this);
		View dialogView = dialogInflater.inflate(R.layout.ask_user_dialog, null);
		bindViews(dialogView);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(getString(R.string.choose_message_action));
		builder.setView(dialogView);
		// All three buttons share one listener, and onClick(DialogInterface, int) tells them apart
		// by the which value.
		builder.setPositiveButton(R.string.into_inbox, this);
		builder.setNegativeButton(R.string.delete, this);
		builder.setNeutralButton(R.string.set_as_spam, this);
		builder.setOnCancelListener(this);
		dialog = builder.create();
		// Outside touches do not close the dialog, so the user has to press a button or back.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogKeyListener(this));
		return dialog;
	}

	/**
	 * An empty reply sends nothing, yet the caller still moves the message into the inbox.
	 */
	private void sendAnswer() {
		String answer = answerInput.getText().toString();
		if (answer.equals(""))
			return;
		new SmsSender(this).sendMessage(message.getDecodedSender(), answer);
	}

	private void showDialog() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears the unknown and not-spam notifications as the dialog opens; a spam notification
		// is left in place.
		nm.cancel(NotificationHelper.getNotificationId(Verdict.NotSpam));
		nm.cancel(NotificationHelper.getNotificationId(Verdict.Unknown));
		dialog = buildDialog();
		dialog.show();
	}

	protected abstract Class<? extends Activity> getMainActivityClass();
	
	protected void bindViews(View dialogView) {
		String from = getString(R.string.from);
		// Any runtime failure while building the label, such as a null record, leaves only the
		// from text.
		try {
			from += " " + getSenderLabel();
		} catch (RuntimeException ex) {}
		
		((TextView) dialogView.findViewById(R.id.textViewSender)).setText(from);
		
		try {
			((TextView) dialogView.findViewById(R.id.textViewMessage)).setText(message.getBody());
		} catch (RuntimeException ex) {}
		bindAnswerViews(dialogView);
		bindCopyButton(dialogView);
	}

	protected void handleMessage(SmsMessageGroup group) {
		ContactLookup cl = new ContactLookup(this);
		boolean contactExist = cl.hasContact(group.getSenderNumber());
		// Senders without a contact entry go to allowMessage, and senders found in contacts go to
		// queueMessage.
		if (!contactExist)
			controller.allowMessage(group);
		else
			controller.queueMessage(group);
	}
	
	protected void moveIntoInbox(SmsRecord record) {
		applyAction(record, MessageAction.IntoInbox);
	}
	
	protected void applyAction(SmsRecord record, MessageAction operation) {
		if (record == null)
			return;

		// The group is rebuilt from the stored PDUs and passed through applyForwarding before the
		// controller sees it.
		SmsMessageGroup group = new SmsMessageGroup(record.getPdus()).applyForwarding(this);
		// Delete has no case here, so for it removing the record from the queue is the whole
		// effect.
		switch (operation) {
			case SetAsSpam: controller.blockMessage(group); break;
			case IntoInbox: handleMessage(group); break;
		}
		messageStore.remove(record.getId());
		answered = true;
	}
	
	protected void finishDialog() {
		try {
			// The lock is released before sendNext so it is free for whatever sendNext starts; a
			// NullPointerException here still ends the activity.
			if (!messageStore.isEmpty()) {
				DialogLock.release();
				messageStore.sendNext();
			}
			finish();
		} catch (NullPointerException ex) {
			finish();
		}
	}

	protected String getSenderLabel() {
		return formatSender(message.getDecodedSender());
	}
	
	@Override
	public void finish() {
		DialogLock.release();
		super.finish();
	}

	// DialogInterface.OnCancelListener methods

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	// DialogInterface.OnClickListener methods

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Positive, or any other value, means IntoInbox; neutral means spam and negative means
		// delete.
		MessageAction operation = MessageAction.IntoInbox;
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			operation = MessageAction.SetAsSpam;
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			operation = MessageAction.Delete;
		}
		applyAction(message, operation);			
		finishDialog();
	}

	// View.OnClickListener methods
	
	@Override
	public void onClick(View view) {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	       
		// The reply is sent and the message moves to the inbox only when mobile radio is available.
		// Otherwise nothing is sent, the message stays and a toast is shown.
		boolean isOnline = networkInfo.isAvailable();
		if (isOnline) {
			sendAnswer();
			// The message moves to the inbox only after the reply is handed off.
			moveIntoInbox(message);
			finishDialog();
		} else {
			Toast.makeText(this, R.string.answer_to_desired_radio_off, Toast.LENGTH_LONG).show();
		}
	}

	// Activity methods

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug("ServiceDialogBase.onCreate()");
		DialogLock.acquire();
		// Both get the concrete subclass, so they work with this dialog class rather than the
		// base.
		this.controller = new MessageHandler(this, getMainActivityClass(), getClass());
		this.messageStore = new SmsQueue(this, getClass());
		loadMessage(getIntent());
		// Skipped when loadMessage has already finished the activity for want of a record.
		if (!isFinishing())
			showDialog();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (!answered) {
			answered = true;
		}
		// Leaving the screen dismisses the dialog and finishes, so a record with no choice applied
		// stays in the queue.
		if (dialog != null) {
			dialog.dismiss();
		}
		finish();
	}
}
