/*
 * Hosts four action-bar tabs and swaps a freshly built fragment into the android.R.id.tabcontent
 * container whenever a tab is selected. A tab's position doubles as its TAB_ index. onCreate sets
 * the main_tabs layout before initTabs, so the container already exists when adding the first tab,
 * marked selected, triggers onTabSelected. selectedTab holds the last chosen position and is saved
 * in the bundle under the "selected_tab" key, and onRestoreInstanceState reads it back to reselect
 * that tab.
 */
package com.sydalio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.sydalio.R;
import com.sydalio.conversation.ConversationListFragment;
import com.sydalio.history.MessagesHistoryFragment;
import com.sydalio.ui.rules.AllowRulesFragment;
import com.sydalio.ui.rules.ForbidRulesFragment;
import com.sydalio.log.AppLog;

public abstract  class TabActionBarActivity extends AppCompatActivity implements ActionBar.TabListener {
	/**
	 * Set by onTabSelected to a new instance on every selection, so the state of the previous
	 * fragment is not carried over.
	 */
	protected Fragment currentFragment;
	protected int selectedTab = 0;

	protected final int TAB_SMS = 0;
	protected final int TAB_FORBID = 1;
	protected final int TAB_ALLOW = 2;
	protected final int TAB_HISTORY = 3;
	
	/**
	 * Left empty, so reselecting the current tab keeps its existing fragment.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {		
	}

	/**
	 * Returns null for any index outside 0..3, which would hand a null fragment to the transaction
	 * in onTabSelected.
	 */
	public Fragment createFragment(int index) {
		switch (index) {
		case TAB_SMS:
			return new ConversationListFragment();
		case TAB_FORBID:
			return new ForbidRulesFragment();
		case TAB_ALLOW:
			return new AllowRulesFragment();
		case TAB_HISTORY:
			return new MessagesHistoryFragment();
		}
		return null;
	}

	/**
	 * Adds the tabs in TAB_ order so each tab's position equals the index that createFragment and
	 * getTabTitle switch on; only TAB_SMS starts selected.
	 */
	private void addTabs(ActionBar actionBar) {
		addTab(actionBar, TAB_SMS, true);
		addTab(actionBar, TAB_FORBID, false);
		addTab(actionBar, TAB_ALLOW, false);
		addTab(actionBar, TAB_HISTORY, false);
	}

	private void addTab(ActionBar actionBar, int tabIndex,
			boolean selected) {
		ActionBar.Tab tab = actionBar.newTab();
		tab.setText(getTabTitle(tabIndex));		
		tab.setTabListener(this);
		actionBar.addTab(tab, tabIndex, selected);
	}

	private ActionBar createTabActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		return actionBar;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// The tab's position picks the fragment: position 2, for example, builds an
		// AllowRulesFragment, which replaces whatever the container held within the transaction
		// passed in.
		currentFragment = createFragment(tab.getPosition());
		ft.replace(android.R.id.tabcontent, currentFragment);
		this.selectedTab = tab.getPosition();

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public CharSequence getTabTitle(int index) {
		int resId;
		switch (index) {
		case TAB_SMS:
			resId = R.string.sms_page_title;
			break;
		case TAB_FORBID:
			resId = R.string.forbid_page_title;
			break;
		case TAB_ALLOW:
			resId = R.string.allow_page_title;
			break;
		case TAB_HISTORY:
			resId = R.string.history_page_title;
			break;
		default: 
			resId = 0;
		}
		if (resId == 0) return null;
		return getString(resId);
	}

	/**
	 * Changing the selected item runs onTabSelected, which also records the position; assigning
	 * here keeps selectedTab right even when that tab was already selected.
	 */
	protected void selectTab(int i) {
		getSupportActionBar().setSelectedNavigationItem(i);
		this.selectedTab = i;
	}

	protected void initTabs() {
		addTabs(createTabActionBar());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug("TabActionBarActivity.onCreate()");
		setContentView(R.layout.main_tabs);
		initTabs();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		AppLog.debug("TabActionBarActivity.onRestoreInstanceState()");
		// A null pointer while reading the bundle or selecting is only printed, and the tabs stay
		// as onCreate left them.
		try {
			selectedTab = savedInstanceState.getInt("selected_tab", 0);
			selectTab(selectedTab);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppLog.debug("TabActionBarActivity.onSaveInstanceState()");
		outState.putInt("selected_tab", selectedTab);
	}

}
