/*
 * Shows one blocked message in a dialog with its date, sender, body and full block reason. It
 * offers three actions on the history database: delete this record, clear all history, or mark the
 * message as not spam. The message arrives as a serializable argument under "message_to_display",
 * and onCreateDialog reads it before building the buttons. After any button, the target fragment
 * reloads its list when it is the history page.
 */
package com.sydalio.history;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sydalio.R;
import com.sydalio.filter.HistoryManager;
import com.sydalio.filter.verdict.FilterResult;
import com.sydalio.util.DateFormatter;

public class MessageDetailDialog extends DialogFragment implements DialogInterface.OnClickListener {

	HistoryManager database;
	private FilterResult message;

	private String formatReason(FilterResult result) {
		return new BlockReasonFormatter(getActivity()).getReason(result);
	}

	private void bindMessage(View dialogView, FilterResult result) {
		String date = DateFormatter.formatDateTime(result.getTimestamp());

		TextView tw;
		tw = dialogView.findViewById(R.id.textViewDate);
		tw.setText(date);

		String sender = getString(R.string.rule_by_sender) + ": " + result.getDecodedSender();
		tw = dialogView.findViewById(R.id.textViewSender);
		tw.setText(sender);

		tw = dialogView.findViewById(R.id.textViewMessage);
		tw.setText(result.getBody());

		tw = dialogView.findViewById(R.id.textViewReason);
		tw.setText(formatReason(result));
	}



	private void readMessageArgument(View dialogView) {
		Bundle arguments = getArguments();
		// The key must match the one MessagesHistoryFragment uses when it builds the bundle.
		Object value = arguments.getSerializable("message_to_display");

		if (!(value instanceof FilterResult))
			throw new IllegalArgumentException("wrong argument for dialog");

		message = (FilterResult) value;

		bindMessage(dialogView, message);
	}

	private void clearHistory() {
		database.clearHistory();
	}

	private void deleteMessage() {
		// Deletes by record id, so message must already be set, which onCreateDialog does before
		// any button can be pressed.
		database.deleteRecord(message.getId());
	}

	private void notifyParentFragment() {
		Fragment fragment = getTargetFragment();

		// There is nothing to refresh unless the target is the history page.
		if (!(fragment instanceof MessagesHistoryFragment)) return;

		MessagesHistoryFragment historyFragment = (MessagesHistoryFragment)fragment;
		historyFragment.reloadHistory();
	}

	private void markAsNotSpam() {
		// should check how db manager handles exceptions but do it later
		try {
			database.markAsNotSpam(message.getId());
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		@SuppressLint("InflateParams")
		View dialogView = inflater.inflate(R.layout.history_message_display_dialog, null);

		readMessageArgument(dialogView);

		// Created after the argument is read, and every button handler uses this instance.
		database = new HistoryManager(getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		return builder.setView(dialogView)
				.setNegativeButton(R.string.delete, this)
				.setNeutralButton(R.string.clear_history, this)
				.setPositiveButton(R.string.set_as_not_spam, this)
				.create();
	}

	// neutral = clear history
	// negative = delete message
	// positive = set as not spam
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE){
			markAsNotSpam();
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			clearHistory();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			deleteMessage();
		}

		// Runs after every button, so the list shows the change at once.
		notifyParentFragment();
	}
}
