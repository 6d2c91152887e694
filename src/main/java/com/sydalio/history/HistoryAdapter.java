/*
 * Feeds the history list. Each row shows the time and sender (with a contact name when one
 * matches), the message body and the short block reason. A view that Android passes back is
 * reused, and each row carries its FilterResult as its tag so the shared click listener can tell
 * which message was tapped.
 */
package com.sydalio.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalio.R;
import com.sydalio.core.settings.AppSettings;
import com.sydalio.filter.verdict.FilterResult;
import com.sydalio.platform.contacts.ContactInfo;
import com.sydalio.platform.contacts.ContactLookup;
import com.sydalio.util.DateFormatter;

import java.util.List;

public class HistoryAdapter extends ArrayAdapter<FilterResult> {

	HistoryListener clickListener;
	BlockReasonFormatter formatter;
	ContactLookup contactResolver;
	AppSettings settings;

	public HistoryAdapter(Context context, List<FilterResult> objects, HistoryListener listener) {
		super(context, R.layout.messages_history_item, objects);
		settings = new AppSettings(context);
		clickListener = listener;
		formatter = new BlockReasonFormatter(getContext());
		contactResolver = new ContactLookup(context);
	}

	private String formatDateAndSender(FilterResult filterResult) {
		String time = DateFormatter.formatDateTime(filterResult.getTimestamp());
		String sender = formatSenderWithName(filterResult);
		return time + " " + sender;
	}

	private String formatReason(FilterResult filterResult) {
		return formatter.getShortReason(filterResult);
	}

	private String formatSenderWithName(FilterResult filterResult) {
		String sender = filterResult.getDecodedSender();
		// The contact lookup runs on every row bind, and when nothing matches the row shows only
		// the sender.
		ContactInfo contact = contactResolver.findContact(filterResult.getDecodedSender());

		if (contact != null) {
			// A match gives the sender followed by the contact's display name in parentheses.
			sender = sender + " (" + contact.getDisplayName() +")";
		}
		return sender;
	}

	@Override
	public long getItemId(int position) {
		// Uses the stored record id, so list item ids match database rows.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflates only when there is no recycled view, and inflating without a parent means the
		// layout gets no parent layout params.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			@SuppressLint("InflateParams") View itemView = inflater.inflate(R.layout.messages_history_item, null);

			view = itemView;
		}

		FilterResult filterResult = getItem(position);

		TextView tw = view.findViewById(R.id.textViewDateAndSender);
		tw.setTypeface(null, Typeface.BOLD);
		tw.setText(formatDateAndSender(filterResult));

		tw = view.findViewById(R.id.textViewMessageContent);
		tw.setText(filterResult.getBody());

		tw = view.findViewById(R.id.textViewReason);
		tw.setText(formatReason(filterResult));

		// The tag is how the listener's onClick finds the message behind the tapped row.
		view.setTag(filterResult);
		view.setOnClickListener(clickListener);

		return view;
	}
}
