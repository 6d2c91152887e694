/*
 * Preference screen that attaches a click handler to each option, putting password, backup,
 * restore, send-backup and history cleanup behind the premium check in OfferSettings. A
 * non-premium click opens the purchase prompt when billing is supported and initialised, and the
 * buy-error dialog otherwise. Backups go through RuleStore after a storage-permission check, and
 * the restore and send choosers list files in the same order their click listeners index. onCreate
 * must build settingsStore, backupManager and the helpers before any listener runs, since the
 * listener classes, including the package-level ones, read these fields directly.
 */
package com.sydalio.core.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.sydalio.BillingManager;
import com.sydalio.R;
import com.sydalio.RuleStore;
import com.sydalio.offer.BuyErrorDialogFactory;
import com.sydalio.offer.BuyingSubject;
import com.sydalio.offer.OfferSettings;
import com.sydalio.sms.SmsRoleManager;
import com.sydalio.core.PermissionChecker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingsActivity extends PreferenceActivity 
	implements SettingsListener, BuyingSubject    {

	private PurchasePromptDialog purchaseDialog;
	/**
	 * Both stores are package-private so sibling listeners such as RestoreFromBackupListener and
	 * ImportBackupListener can use them; they stay null until onCreate runs.
	 */
	OfferSettings settingsStore;
	RuleStore backupManager;
	
	private PermissionChecker permissionChecker;
	/**
	 * Stays null when BillingManager reports no support, because initBilling returns early.
	 */
	private BillingManager billing;
	
	/**
	 * These are built during field initialisation, before onCreate, so they may read the stores
	 * only once a click arrives.
	 */
	private final OnPreferenceClickListener passwordListener  = new PasswordPreferenceListener();
	private final OnPreferenceClickListener makeBackupListener  = new MakeBackupPreferenceListener();
	private final OnPreferenceClickListener restoreListener = new RestoreFromBackupListener(this);
	private final TextWatcher spamPercentWatcher = new SpamPercentWatcher(this);
	private final OnPreferenceClickListener deleteHistoryListener = new DeleteHistoryPreferenceListener();
	private final OnPreferenceClickListener sendBackupListener = new SendBackupPreferenceListener();
	
	/**
	 * Handles send-backup: non-premium users get the purchase prompt and others the file chooser;
	 * returning false leaves the preference's default click handling in place.
	 */
	private final class SendBackupPreferenceListener implements
			OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (!settingsStore.isPremium()) {
				showPurchaseDialog();
				return false;
			}
			showSendBackupChooser();
			return false;
		}
	}
	private void showNoBackupError() {
		final String path = backupManager.getDirPath();
		Toast.makeText(this,
				getResources().getString(R.string.cannot_find_backup_files, path),
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Edits the password in a plain-text dialog prefilled with the stored one.
	 */
	private class PasswordPreferenceListener implements OnPreferenceClickListener, OnClickListener {
		EditText inputField;
		
		public AlertDialog createPasswordDialog() {
			inputField = new EditText(SettingsActivity.this);
			inputField.setText(settingsStore.getPassword());
			inputField.setInputType(InputType.TYPE_CLASS_TEXT);

			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			return builder.setTitle(getString(R.string.enter_password_dialog))
					.setView(inputField)
					.setPositiveButton(android.R.string.ok, this)
					.setNegativeButton(android.R.string.cancel, this)
					.create();
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Only the OK button stores the text; cancel leaves the password unchanged.
				String password = inputField.getText().toString();
				settingsStore.setPassword(password);
				break;
			}
			
		}
		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (!settingsStore.isPremium()) {
				showPurchaseDialog();
				return false;
			}
			createPasswordDialog().show();
			return false;
		}
	}

	/**
	 * isSupported is checked first, so billing.isInitialized is reached only when initBilling has
	 * created billing.
	 */
	final void showPurchaseDialog() {
		Dialog dialog = BillingManager.isSupported() && billing.isInitialized() ?
			purchaseDialog.createPurchaseDialog()
			: BuyErrorDialogFactory.create(this)
			;
		// Either dialog is shown immediately, and no reference to it is kept.
		dialog.show();
	}

	private class MakeBackupPreferenceListener implements OnPreferenceClickListener, OnClickListener {
		EditText inputField;
		
		/**
		 * The yyyyMMdd pattern gives year, month and day as eight digits, appended to the default
		 * backup name.
		 */
		private String defaultBackupName() {
	        Calendar date = Calendar.getInstance();
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	        return sdf.format(date.getTime());
		}
		
		public AlertDialog createBackupDialog() {
			inputField = new EditText(SettingsActivity.this);
			String backupName = "sms-antispam.backup." + defaultBackupName();
			inputField.setText(backupName);
			inputField.setInputType(InputType.TYPE_CLASS_TEXT);

			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			return builder.setTitle(getString(R.string.backup_title))
					.setView(inputField)
					.setPositiveButton(android.R.string.ok, this)
					.setNegativeButton(android.R.string.cancel, this)
					.create();
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				String fname = inputField.getText().toString();
				// The typed name, possibly edited from the default, is passed straight to
				// createBackup.
				createBackup(fname);
				break;
			}
		}
		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (!settingsStore.isPremium()) {
				showPurchaseDialog();
				return false;
			}
			createBackupDialog().show();
			return false;
		}
	}
	/**
	 * Without storage permission this returns with no toast; a failed export shows the error text
	 * followed by the exception message.
	 */
	public void createBackup(String fname) {
		try {
			if (!permissionChecker.hasStoragePermission()) {
				return;
			}
			backupManager.exportRules(fname);
			Toast.makeText(getApplicationContext(), R.string.backup_was_created, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			String msg = getString(R.string.error_when_backupipng)+ e.getMessage();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}
	private boolean hasBackups(List<File> files) {
		return files.size() > 0;
	}
	private AlertDialog buildRestoreDialog(final File[] files, CharSequence[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(com.sydalio.R.string.choose_backup);
		builder.setNegativeButton(android.R.string.cancel, new DismissRestoreListener(this));
		builder.setItems(items, new ImportBackupListener(this, files, this));
		return builder.create();
	}
	private AlertDialog buildSendDialog(final File[] files, CharSequence[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(com.sydalio.R.string.choose_backup);
		builder.setNegativeButton(android.R.string.cancel, new DismissBackupListener(this));
		builder.setItems(items, new SendBackupListener(this, files, this));
		return builder.create();		
	}
	/**
	 * files and items share one order, so the index that ImportBackupListener receives maps back
	 * to the same file.
	 */
	private void showRestoreChoices(List<File> listFiles) {
		final File[] files = listFiles.toArray(new File[listFiles.size()]);
		List<CharSequence> seqList = new ArrayList<CharSequence>();
		for (File file: files) {
			seqList.add(file.getName());
		}
		CharSequence[] items = seqList.toArray(new CharSequence[seqList.size()]);
		
		AlertDialog dialog = buildRestoreDialog(files, items);
		dialog.show();
	}
	/**
	 * Mirrors showRestoreChoices but hands the list to SendBackupListener.
	 */
	private void showSendChoices(List<File> listFiles) {
		final File[] files = listFiles.toArray(new File[listFiles.size()]);
		List<CharSequence> seqList = new ArrayList<CharSequence>();
		for (File file: files) {
			seqList.add(file.getName());
		}
		CharSequence[] items = seqList.toArray(new CharSequence[seqList.size()]);
		
		AlertDialog dialog = buildSendDialog(files, items);
		dialog.show();
	}
	/**
	 * Lists rule files only after the permission check; an empty list shows the backup directory
	 * path in an error toast instead of the chooser.
	 */
	public void restoreFromBackup() {
		if (!permissionChecker.hasStoragePermission()) {
			return;
		}
		
		List<File> listFiles = backupManager.listRuleFiles();
		
		if (hasBackups(listFiles))
			showRestoreChoices(listFiles);
		else {
			showNoBackupError();
		}
	}

	private void showSendBackupChooser() {
		if (!permissionChecker.hasStoragePermission()) {
			return;
		}
		List<File> listFiles = backupManager.listRuleFiles();
		if (listFiles.size() > 0) {
			showSendChoices(listFiles);
		} else {
			showNoBackupError();
		}
	}	

	/**
	 * When billing is supported, it is created and setup is started; purchase relies on this and
	 * is reached only from the prompt, which showPurchaseDialog opens only when billing is
	 * supported.
	 */
	private void initBilling() {
		if (!BillingManager.isSupported())
			return;

		billing = new BillingManager(this);
		billing.trySetup();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SmsRoleManager(this).start();
		
		addPreferencesFromResource(R.xml.settings);

		// settingsStore must exist before updateSummaries reads it at the end, and purchaseDialog
		// before any listener calls showPurchaseDialog.
		settingsStore = new OfferSettings(this);
		purchaseDialog = new PurchasePromptDialog(this, this);
		initBilling();
		permissionChecker = new PermissionChecker(this);
		backupManager = new RuleStore(this);

		// Each key must exist in R.xml.settings, because findPreference results are used without a
		// null check.
		findPreference("password")
			.setOnPreferenceClickListener(passwordListener);
		findPreference("make_backup").setOnPreferenceClickListener(makeBackupListener);
		findPreference("restore_from_backup").setOnPreferenceClickListener(restoreListener);
		findPreference("send_backup").setOnPreferenceClickListener(sendBackupListener);

		// The watcher sees every edit to the spam-percent field and clamps the value to 0 to 100.
		EditText editText = 
				((EditTextPreference)findPreference("spam_percent_for_blocking")).getEditText();
				
		editText.addTextChangedListener(spamPercentWatcher);

		findPreference("delete_from_history_after").setOnPreferenceClickListener(
				deleteHistoryListener);
		updateSummaries();
	}



	@Override
	public void purchase() {
		billing.launchPurchase();
	}	
	
	private class DeleteHistoryPreferenceListener implements
			OnPreferenceClickListener, OnClickListener {
		EditText inputField;
		
		public AlertDialog createDeleteDialog() {
			inputField = new EditText(SettingsActivity.this);
			// Prefilled with the stored day count as text, in a numeric-only field.
			inputField.setText("" + settingsStore.getDeleteFromHistoryAfter());
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER);

			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			return builder.setTitle(
					getString(R.string.settings_delete_from_history_after))
					.setView(inputField)
					.setPositiveButton(android.R.string.ok, this)
					.setNegativeButton(android.R.string.cancel, this)
					.create();
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (!settingsStore.isPremium()) {
				showPurchaseDialog();
				return false;
			}
			createDeleteDialog().show();
			return false;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				String daysStr = inputField.getText().toString();				
				int days;
				try {
					days = Integer.parseInt(daysStr);
				} catch (NumberFormatException e) {
					// An empty or overlong entry keeps the stored value.
					break;
				}
				
				settingsStore.setDeleteFromHistoryAfter(days);
				// The summary shows the text as typed, so an entry of 007 stores 7 but displays
				// 007.
				updateDeleteSummary(daysStr);
				break;
			}
		}

	}

	/**
	 * The summary reads title, days, then the closing text, joined by single spaces.
	 */
	private void updateDeleteSummary(String daysStr) {
		findPreference("delete_from_history_after").setSummary(
				getString(R.string.settings_delete_from_history_after)
				+ " " 
				+ daysStr + " " + getString(R.string.settings_delete_from_history_after_summary_end)
				);
	}

	/**
	 * An s of 40, for example, shows the summary text followed by (40%).
	 */
	void updatePercentSummary(String s) {
		EditTextPreference editTextPreference = (EditTextPreference)findPreference("spam_percent_for_blocking");
		editTextPreference.setSummary(getString(R.string.settings_spam_percent_for_blocking_summary) + " (" + s + "%)");
	}

	/**
	 * Fills both summaries from stored values at startup, before any edit.
	 */
	private void updateSummaries() {
		updatePercentSummary(settingsStore.getSpamPercentForBlocking() + "");
		updateDeleteSummary(settingsStore.getDeleteFromHistoryAfter()+"");
	}
}
