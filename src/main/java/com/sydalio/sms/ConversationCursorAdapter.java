package com.sydalio.sms;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.sydalio.R;
import com.sydalio.conversation.ConversationListFragment;
import com.sydalio.sms.contact.common.Recipient;

/**
 * The threads of the SMS store, newest first: the contact's name (or the number) and the latest
 * text of each.
 */
public class ConversationCursorAdapter extends ResourceCursorAdapter {

	final Activity activity;
	private final AsyncQueryHandler queryHandler;

	public ConversationCursorAdapter(Activity activity) {
		// Starts with no cursor, so the list stays empty until the first query completes.
		super(activity, R.layout.conversation_item, null, 0);
		this.activity = activity;
		queryHandler = new AsyncQueryHandler(activity.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				// changeCursor closes the previous cursor.
				changeCursor(cursor);
			}
		};
	}

	/** Queries the threads again in the background; the list shows them when the query is done. */
	public void startMsgListQuery() {
		// Cancels a query still running, so an older result cannot arrive after a newer one and
		// replace it.
		queryHandler.cancelOperation(0);
		queryHandler.startQuery(0, null, Conversation.CONVERSATIONS_URI, null, null, null, "date DESC");
	}

	/** Re-reads the threads and their contacts, which may have changed while the list was hidden. */
	public void refreshCursor() {
		Conversation.invalidateCache();
		startMsgListQuery();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Conversation conversation = Conversation.fromCursor(context, cursor, false, ConversationListFragment.isTwoPane);
		Recipient recipient = conversation.getRecipient();
		// A null or empty name falls back to the number.
		String name = recipient.getName();
		((TextView) view.findViewById(R.id.addr)).setText(TextUtils.isEmpty(name) ? recipient.getPhoneNumber() : name);
		((TextView) view.findViewById(R.id.body)).setText(conversation.getSnippet());
	}
}
