/*
 * Shows the blocked-message history page: a list of records from HistoryManager, a line of message
 * statistics, and a button that opens a web page of the user's requests. The list is rebuilt with
 * a fresh adapter when the view is created, on every resume, and when the detail dialog asks for
 * it. Tapping a row opens MessageDetailDialog for that record.
 */
package com.sydalio.history;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalio.R;
import com.sydalio.core.settings.AppSettings;
import com.sydalio.filter.HistoryManager;
import com.sydalio.filter.web.HashHelper;
import com.sydalio.filter.verdict.FilterResult;

public class MessagesHistoryFragment extends Fragment implements HistoryListener {


	HistoryManager database;
	AppSettings settings;
	ListView listView;
	TextView statisticsView;


	private void openUserRequestsPage() {
		String url = getString(R.string.online_requests_link);
		HashHelper helper = new HashHelper(getActivity());

		// The hashed device id is appended directly to the configured link.
		url += helper.hashDeviceId();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	private void updateStatistics() {
		String text = getString(R.string.total_sms_stat) + " " + settings.getTotalSmsCount()
				+ getString(R.string.blocked_sms_stat) + " " + settings.getBlockedSmsCount();
		statisticsView.setText(text);
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadHistory();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.messages_history_page, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// All fields are set here, before the first reloadHistory, which uses each of them.
		database = new HistoryManager(getActivity());
		settings = new AppSettings(getActivity());
		listView = view.findViewById(R.id.listViewMessages);
		statisticsView = view.findViewById(R.id.textViewSmsStatistics);
		view.findViewById(R.id.buttonGoToUserRequestsPage).setOnClickListener(this);
		registerForContextMenu(listView);
		reloadHistory();
	}

	public void reloadHistory() {
		// Expired records are removed only for premium users, and always before the list is read.
		if (settings.isPremium())
			database.removeExpiredRecords();

		HistoryAdapter adapter = new HistoryAdapter(getActivity(), database.getHistory(), this);
		listView.setAdapter(adapter);
		updateStatistics();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.buttonGoToUserRequestsPage) {
			openUserRequestsPage();
			return;
		}

		Object value = view.getTag();
		// A clicked view whose tag is not a FilterResult is ignored.
		if (!(value instanceof FilterResult)) return;

		FilterResult resultObject = (FilterResult)value;
		Bundle bundle = new Bundle();
		bundle.putSerializable("message_to_display", resultObject);

		MessageDetailDialog dialog = new MessageDetailDialog();
		dialog.setArguments(bundle);
		// The target fragment lets the dialog call reloadHistory after its actions.
		dialog.setTargetFragment(this, 0);

		dialog.show(getFragmentManager(), "history dlg");
	}
}
