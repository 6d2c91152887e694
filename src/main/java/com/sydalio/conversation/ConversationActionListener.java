/*
 * Turns the choice made in a conversation's long-press menu into an action: the fragment builds
 * this listener with the tapped conversation's recipient, name, number and thread, and the dialog
 * calls onClick with the chosen row index. Rows 0 to 3 map to call, view or add contact, delete
 * thread and toggle spam filter, in the same order as the fragment's menu titles.
 */
package com.sydalio.conversation;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sydalio.R;
import com.sydalio.log.AppLog;
import com.sydalio.sms.Conversation;
import com.sydalio.sms.MessagingUtils;
import com.sydalio.sms.contact.common.IntentLauncher;
import com.sydalio.sms.contact.common.Recipient;

class ConversationActionListener implements DialogInterface.OnClickListener {

	final ConversationListFragment fragment;
	final Recipient contact;
	final String name;
	final String phoneNumber;
	final Conversation conversation;
	
	ConversationActionListener(final ConversationListFragment fragment, final Recipient contact, final String name,
			final String phoneNumber, final Conversation conversation) {
		this.fragment = fragment;
		this.contact = contact;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.conversation = conversation;
	}
	
	/**
	 * The item index is the row position in the dialog's list, so its cases must stay in step with
	 * the fragment's menuTitles order; any other index does nothing.
	 */
	public void onClick(DialogInterface dialog, int item) {
		try {
			final IntentLauncher intentLauncher = new IntentLauncher(fragment.getActivity());
			switch (item) {
				case 0:
					intentLauncher.call(contact);
					break;
				case 1:
					// A null name means the sender is unknown, so the number is offered for a new
					// contact instead of opening an existing one.
					if (name == null) {
						intentLauncher.addContact(phoneNumber);
					} else {
						intentLauncher.viewContact(contact);
					}
					break;
				case 2:
					fragment.confirmDelete(conversation);
					break;
				case 3:
					MessagingUtils.toggleSpamFilter(fragment.getActivity(),conversation.getRecipient().getPhoneNumber());
					break;
				default:
					break;
			}
		} catch (ActivityNotFoundException e) {
			AppLog.errorWithTag("main", "unable to launch activity:" + e);
			Toast.makeText(fragment.getActivity(), R.string.error_unknown, Toast.LENGTH_LONG).show();
		}

	}
}
