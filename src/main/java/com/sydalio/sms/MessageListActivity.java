/*
 * Lists a thread's messages oldest first, titled with the contact's name or else the number; the
 * cursor opened in onCreate feeds the adapter until onDestroy closes it.
 */
package com.sydalio.sms;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.SimpleCursorAdapter;

import com.sydalio.sms.contact.common.Recipient;

/**
 * One thread's messages, oldest first; started with the thread's uri (Conversation.getUri()) as
 * its data.
 */
public class MessageListActivity extends ListActivity {

	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cursor = getContentResolver().query(getIntent().getData(), null, null, null, "date ASC");
		// An empty thread has no first row, so the title stays the default.
		if (cursor.moveToFirst()) {
			Recipient recipient = Recipient.lookup(this, cursor.getString(cursor.getColumnIndexOrThrow("address")));
			setTitle(TextUtils.isEmpty(recipient.getName()) ? recipient.getPhoneNumber() : recipient.getName());
		}
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
				new String[] { "body" }, new int[] { android.R.id.text1 }, 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter reads this cursor while the list shows, so it closes only here.
		cursor.close();
	}
}
