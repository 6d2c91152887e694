/*
 * Main tabbed screen, which also acts as its own password-dialog, purchase and update-check
 * listener. onCreate runs initApp, which registers SMS role handling and switches to the blocked
 * tab if it was opened from a blocked message. initApp then prompts for a stored password, sets up
 * billing, loads contacts on a separate thread and creates the update scheduler. Each onResume
 * refreshes permissions, shows any pending offer dialog, clears notifications and sends one queued
 * SMS. It also consumes a blocked-tab request from onNewIntent and starts an update check when one
 * is due. The update callbacks show the first-run welcome whenever no update dialog appears.
 */
package com.sydalio;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.sydalio.activity.TabActionBarActivity;
import com.sydalio.config.WelcomeLauncher;
import com.sydalio.core.settings.SettingsActivity;
import com.sydalio.coreinherit.ServiceDialog;
import com.sydalio.filter.queue.SmsQueue;
import com.sydalio.log.AppLog;
import com.sydalio.log.FileLogger;
import com.sydalio.core.PermissionChecker;
import com.sydalio.offer.BuyingSubject;
import com.sydalio.offer.OfferDialogDispatcher;
import com.sydalio.offer.OfferSettings;
import com.sydalio.platform.contacts.ContactLookup;
import com.sydalio.share.ShareActivity;
import com.sydalio.sms.SmsRoleManager;
import com.sydalio.update.UpdateChecker;
import com.sydalio.update.UpdateListener;
import com.sydalio.update.UpdateScheduler;

import java.util.Locale;

/**
 * Main activity class
 */
public class SydaLioMainActivity extends TabActionBarActivity
                         implements BuyingSubject, DialogInterface.OnClickListener, DialogInterface.OnCancelListener, UpdateListener {

    private OfferSettings passwordStore;
    private BillingManager billingManager;

    private EditText passwordField;

    private UpdateScheduler versionChecker;
    private PermissionChecker permissionHandler;

    /**
     * Set once the typed password matches; it stops onCancel from closing the activity.
     */
    private boolean passwordVerified = false;
    /**
     * Set by onNewIntent and consumed by showPendingBlocked on the next onResume.
     */
    private boolean blockedPending = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passwordStore = new OfferSettings(this);
        permissionHandler = new PermissionChecker(this);

        initApp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLog.debug("SydaLioMainActivity.onNewIntent()");
        // Only records the flag; the tab switch happens in onResume, which Android calls after
        // onNewIntent when the activity returns to the foreground.
        blockedPending = intent.getBooleanExtra("com.sydalio.message_blocked", false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            openSettings();
        }
        else if (item.getItemId() == R.id.menu_share) {
            openShare();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHandler.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        permissionHandler.refreshPermissions();
        new OfferDialogDispatcher(this).showPendingDialog();
        cancelNotifications();
        showPendingBlocked();
        // versionChecker is created in initApp during onCreate, which always runs before the first
        // onResume.
        checkVersion();
    }


    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void openShare() {
        startActivity(new Intent(this, ShareActivity.class));
    }

    protected void showPendingBlocked() {
        if (!blockedPending) return;
        showBlockedTab();
        // Cleared so that each blocked-message intent forces the history tab only once.
        this.blockedPending = false;
    }

    private void showBlockedTab() {
        selectTab(TAB_HISTORY);
    }

    // Here we create dialog where we ask user for password.
    public AlertDialog createPasswordDialog() {
        // A new field is made for each dialog and stored, so onClick reads the field of the most
        // recently shown prompt.
        passwordField = new EditText(this);
        // Combining the text class with the password variation masks the typed characters.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.enter_password_dialog))
                .setView(passwordField)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setOnCancelListener(this)
                .create();
    }


    public boolean isFullVersion() {
        return billingManager.isInitialized();
    }

    private void showPasswordPrompt() {
        createPasswordDialog().show();
    }

    private void showWelcomeIfFirstRun() {
        new WelcomeLauncher(this, this.getSupportFragmentManager()).showIfFirstRun();
    }

    @Override
    public void onCheckStarted() { }

    @Override
    public void onUpdateAvailable(String message, String url) {
        // showUpdateDialog returning false means no update dialog was shown, so the first-run
        // welcome appears instead; this callback never shows both.
        if (!this.versionChecker.showUpdateDialog(this.getSupportFragmentManager(), url, message)) {
            showWelcomeIfFirstRun();
        }
    }

    @Override
    public void onNoUpdate() {
        showWelcomeIfFirstRun();
    }

    @Override
    public void purchase() {
        billingManager.launchPurchase();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the prompt with back or an outside tap closes the activity unless the
        // password was already accepted.
        if (!passwordVerified) {
            finish();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            // Check password here.
            String inputPassword = passwordField.getText().toString();
            String storedPassword = passwordStore.getPassword();
            // A wrong entry shows a toast and opens a fresh prompt, so the user can leave only
            // with a correct password, Cancel, or by cancelling.
            if (inputPassword.equals(storedPassword)) {
                this.passwordVerified = true;
            } else {
                Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_LONG).show();
                showPasswordPrompt();
            }
        } else {
            // BUTTON_NEGATIVE
            finish();
        }
    }

    private void cancelNotifications() {
        // remove notifications
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted.
        manager.cancelAll();

        // don't forget to send pending messages if present
        SmsQueue queue = new SmsQueue(this, ServiceDialog.class);
        if (!queue.isEmpty()) {
            // Only the next queued message is sent on each resume.
            queue.sendNext();
        }
    }

    private void promptPasswordIfSet() {
        String password = passwordStore.getPassword();
        // An empty stored password means none is set, so no prompt appears.
        if (!password.equals("")) showPasswordPrompt();
    }

    private void initSmsRules() {
        new SmsRoleManager(this)
                .register(getSupportFragmentManager());
    }

    private void startBackgroundTask() {
        // Loads contacts on its own thread so onCreate does not wait for the lookup.
        Thread thread = new BackgroundTask(this);

        thread.start();
    }

    private void initApp() {
        initSmsRules();

        Intent intent = getIntent();
        boolean blocked = intent.getBooleanExtra("com.sydalio.message_blocked", false);
        // Opening from a blocked message shows the blocked tab, behind the password prompt.
        if (blocked) showBlockedTab();
        promptPasswordIfSet();

        initBilling();

        startBackgroundTask();

        // Created last in initApp; checkVersion in onResume depends on it.
        versionChecker = new UpdateScheduler(this);
    }

    private void initBilling() {
        if (!BillingManager.isSupported()) {
            return;
        }

        billingManager = new BillingManager(this);
        // The boolean result is ignored here; isFullVersion later reads the same flag through
        // isInitialized.
        billingManager.trySetup();
    }

    private boolean checkVersion() {
        FileLogger.logLocation();

        SmsRoleManager smsRoleManager = new SmsRoleManager(this);
        // Returns false without checking when the SMS role manager reports a restriction or the
        // scheduler says no check is due; onResume ignores the result.
        if (smsRoleManager.isRestricted()) return false;

        if (!versionChecker.isCheckDue()) return false;

        FileLogger.log("Need to check version");

        try {
            // The check runs on its own thread with the device language code; a
            // NameNotFoundException from building the checker is only logged, and the method still
            // returns true.
            Thread thread = new Thread(
                    new UpdateChecker(this, this, Locale.getDefault().getLanguage(), this)
            );
            thread.start();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            FileLogger.log("Check version failed: " + e.getMessage());
        }

        return true;
    }

    private class BackgroundTask extends Thread {

        private Context context;

        public BackgroundTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Runs off the UI thread, using the activity passed in as the context.
            ContactLookup contactLookup = new ContactLookup(this.context);
            contactLookup.loadContacts();
        }
    }

}
