/*
 * Shows the conversation threads in a list or grid and lets the user open one, compose a new
 * message or act on one by long press. onCreateView builds the settings, adapter and menu titles
 * that onStart, onResume and the click handlers then rely on. A tap turns the cursor row into a
 * Conversation and opens its messages. A long press builds a per-conversation menu from the shared
 * titles and hands the choice to a ConversationActionListener, which calls back into
 * confirmDelete.
 */
package com.sydalio.conversation;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sydalio.R;
import com.sydalio.core.AppInitializer;
import com.sydalio.log.AppLog;
import com.sydalio.sms.AppSettings;
import com.sydalio.sms.Conversation;
import com.sydalio.sms.ConversationCursorAdapter;
import com.sydalio.sms.ConversationListHolder;
import com.sydalio.sms.MessageListActivity;
import com.sydalio.sms.MessagingUtils;
import com.sydalio.sms.contact.common.Recipient;

public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Row order here is the index contract with ConversationActionListener; long presses clone
	 * this array before changing a label, so the shared copy keeps its defaults.
	 */
	private String[] menuTitles = null;
	private ConversationCursorAdapter conversationAdapter = null;

	/**
	 * Static, so it is shared by every instance; it is updated in onResume() and read when a Conversation
	 * is built from a row.
	 */
	public static boolean isTwoPane;
	private AppSettings settings;
					
	/**
	 * The adapter is set through the concrete GridView or ListView type; a view of any other kind
	 * is left without an adapter.
	 */
	private void attachAdapter(final View rootView, final ListAdapter adapter) {
		final AbsListView lv = findListView(rootView);
		if (lv instanceof GridView) {
			((GridView) lv).setAdapter(adapter);
		} else {
			if (lv instanceof ListView) {
				((ListView) lv).setAdapter(adapter);
			}
		}
	}

	/**
	 * Called from the long-press action listener for row 2; the dialog is given the thread's URI
	 * and the delete title and question strings.
	 */
	void confirmDelete(final Conversation conversation) {
		final Uri threadUri = conversation.getUri();
		MessagingUtils.showDeleteThreadDialog(getActivity(), threadUri,
				R.string.delete_thread_, R.string.delete_thread_question,
				null);
	}

	private boolean isSpamFiltered(final String senderPhoneNumber) {
		return MessagingUtils.isFiltered(getActivity(), senderPhoneNumber);
	}
	
	/**
	 * Both the grid and the list layouts must give their list view the id android.R.id.list, or
	 * the lookup returns null and onCreateView fails when attaching listeners.
	 */
	private AbsListView findListView(View rootView){
		return rootView.findViewById(android.R.id.list);
	}

	@Override
	public void onResume() {
		// Reads the two-pane setting and refreshes the cursor each time onResume() runs, so changes made
		// elsewhere show up.
		super.onResume();
		isTwoPane = settings.isTwoPaneEnabled();
		conversationAdapter.refreshCursor();
	}


	@Override
	public void onStart() {
		super.onStart();
		// Registers this adapter as the active one only between onStart() and onStop(); onStop() clears it so a
		// hidden list is not left registered.
		ConversationListHolder.setActiveAdapter(conversationAdapter);
	}

	@Override
	public void onStop() {
		super.onStop();
		ConversationListHolder.setActiveAdapter(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// settings is created here; onResume() dereferences it, so it depends on onCreateView having run
		// first.
		settings = new AppSettings(getActivity());
        AppInitializer.initialize(getActivity());

		// The grid setting is read once here, so changing it takes effect only when the view is
		// created again.
		View root = inflater.inflate(settings.isGridLayout()?R.layout.conversationgrid:R.layout.conversationlist,null);
        AbsListView lv = findListView(root);
	    conversationAdapter = new ConversationCursorAdapter(getActivity());
	    attachAdapter(root, conversationAdapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);

		// Row 1 and row 3 are defaults that onItemLongClick may replace for unknown or filtered
		// senders.
		menuTitles = new String[4];
		menuTitles[0] = getString(R.string.call);
		menuTitles[1] = getString(R.string.view_contact_);
		menuTitles[2] = getString(R.string.delete_thread_);
		menuTitles[3] = getString(R.string.filter_spam_);
	    return root;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		inflater.inflate(R.menu.conversationlist, menu);		
	}

	/**
	 * Only the compose item is handled here and returns true; every other item goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.item_compose:
				// A null second argument starts a message with no recipient chosen.
				Intent intent = MessagingUtils.newComposeIntent(getActivity(),null);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					AppLog.errorWithTag("main", "error launching intent: " + intent.getAction() + ", " + intent.getData());
					Toast.makeText(getActivity(), "error launching messaging app!\nPlease contact the developer.", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is not invoked and the compose item
		// never appears.
		setHasOptionsMenu(true);
	}
	
	/**
	 * The adapter item at the position is the cursor moved to that row; it is turned into a
	 * Conversation using the current isTwoPane value and only its thread URI is passed on.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		final Conversation conversation = Conversation.fromCursor(getActivity(),cursor,false,isTwoPane);
		final Uri uri = conversation.getUri();
		Intent intent = new Intent(getActivity(), MessageListActivity.class);
		intent.setData(uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppLog.errorWithTag("main", "error launching intent: " + intent.getAction() + ", " + intent.getData());
			Toast.makeText(getActivity(), "error launching messaging app!\nPlease contact the developer.", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Returning true consumes the long press, so the normal item click is not also fired for the
	 * same touch.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		final Conversation conversation = Conversation.fromCursor(getActivity(),cursor,true,isTwoPane);
		final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		String[]menuListTitles = menuTitles;
		final Recipient contact = conversation.getRecipient();
		final String phoneNumber = contact.getPhoneNumber();

		AppLog.debugWithTag("main", "p: " + phoneNumber);
		final String name = contact.getName();
		// unknown senders get "add contact" instead of "view contact"
		if (TextUtils.isEmpty(name)) {
			alert.setTitle(phoneNumber);
			menuListTitles = menuListTitles.clone();
			menuListTitles[1] = getString(R.string.add_contact_);
		} else {
			alert.setTitle(name);
		}
		// The filter state is read each time the menu opens, so row 3 always offers the opposite
		// of the current setting.
		if (isSpamFiltered(phoneNumber)) {
			menuListTitles = menuListTitles.clone();
			menuListTitles[3] = getString(R.string.dont_filter_spam_);	
		}
		alert.setItems(menuListTitles, new ConversationActionListener(this,contact,name,phoneNumber,conversation));
		
		AlertDialog alertDialog = alert.create();

		alertDialog.show();
		return true;
	}
	
}
