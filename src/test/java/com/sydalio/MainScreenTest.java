/*
 * Robolectric tests of SydaLioMainActivity: its four tabs and their pages, the tab kept across
 * recreation, the menu items, the blocked-message extra, the password prompt, and the role,
 * permission and update-check flow. setUp registers the host providers, makes the app the default
 * SMS app with its permissions granted, and stamps the last version-check date so the check is not
 * due. Each test builds activities through start(), which idles the main looper so dialogs and
 * fragments exist before the assertions run.
 */
package com.sydalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.widget.EditText;

import com.sydalio.conversation.ConversationListFragment;
import com.sydalio.core.settings.SettingsActivity;
import com.sydalio.history.MessagesHistoryFragment;
import com.sydalio.offer.OfferSettings;
import com.sydalio.share.ShareActivity;
import com.sydalio.ui.rules.AllowRulesFragment;
import com.sydalio.ui.rules.ForbidRulesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import stubs.HostProviders;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The order matters: the role test compares this array element by element with the permissions
     * the activity requested.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS };
    /**
     * The extra that opens the history tab instead of the default tab.
     */
    private static final String BLOCKED = "com.sydalio.message_blocked";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostProviders.register();
        holdRole();
        // the update check is not due, so no check thread runs behind the tests
        prefs().edit().putLong("version_check_last_date", System.currentTimeMillis()).commit();
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void holdRole() {
        // Telephony.Sms.getDefaultSmsPackage then returns this package, which is what
        // SmsRoleManager.isRestricted compares, so the activity runs unrestricted.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including posted fragment transactions and
        // dialog work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<SydaLioMainActivity> start(boolean blocked) {
        Intent intent = new Intent(app, SydaLioMainActivity.class);
        if (blocked) intent.putExtra(BLOCKED, true);
        ActivityController<SydaLioMainActivity> controller =
                Robolectric.buildActivity(SydaLioMainActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static Fragment page(SydaLioMainActivity activity) {
        // The fragment in the tab content container is the page of the selected tab.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    @Test
    public void fourTabsRecreateKeepsTabMenuOpensSettingsAndShare() {
        ActivityController<SydaLioMainActivity> controller = start(false);
        SydaLioMainActivity activity = controller.get();
        ActionBar bar = activity.getSupportActionBar();
        int[] titles = { R.string.sms_page_title, R.string.forbid_page_title,
                R.string.allow_page_title, R.string.history_page_title };
        Class<?>[] pages = { ConversationListFragment.class, ForbidRulesFragment.class,
                AllowRulesFragment.class, MessagesHistoryFragment.class };
        assertEquals(4, bar.getTabCount());
        // Selecting each tab and idling must swap in the matching page class with its view already
        // created.
        for (int i = 0; i < 4; i++) {
            assertEquals(app.getString(titles[i]), bar.getTabAt(i).getText());
            bar.setSelectedNavigationItem(i);
            idle();
            assertTrue(pages[i].isInstance(page(activity)));
            assertNotNull(page(activity).getView());
        }
        bar.setSelectedNavigationItem(2);
        idle();

        // Tab 2 was selected before recreation, and the new activity must restore that index and
        // its AllowRulesFragment.
        controller.recreate();
        idle();
        activity = controller.get();
        assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertTrue(page(activity) instanceof AllowRulesFragment);

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // getNextStartedActivity consumes the intent, so the next call sees only the share intent.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blockedExtraOpensHistoryBehindThePasswordPrompt() {
        // A stored password makes the activity show its prompt at start.
        new OfferSettings(app).setPassword("secret");
        ActivityController<SydaLioMainActivity> controller = start(true);
        // Index 3 is the history tab, selected because of the blocked extra.
        assertEquals(3, controller.get().getSupportActionBar().getSelectedNavigationIndex());
        assertTrue(page(controller.get()) instanceof MessagesHistoryFragment);
        AlertDialog prompt = answer("secret", DialogInterface.BUTTON_POSITIVE);

        // Moves away to tab 0 so the following new intent has to switch back to history.
        controller.get().getSupportActionBar().setSelectedNavigationItem(0);
        idle();
        // the host pauses a resumed singleTop activity around a new intent
        controller.pause().newIntent(new Intent(app, SydaLioMainActivity.class).putExtra(BLOCKED, true)).resume();
        idle();
        assertEquals(3, controller.get().getSupportActionBar().getSelectedNavigationIndex());
        // The prompt was already answered, so the new intent shows no second dialog; the latest
        // dialog is still the first one.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Types the password into the prompt's EditText, presses the given button, idles, and returns
     * the prompt that was answered.
     */
    private static AlertDialog answer(String password, int button) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        ((EditText) shadowOf(prompt).getView()).setText(password);
        prompt.getButton(button).performClick();
        idle();
        return prompt;
    }

    @Test
    public void storedPasswordIsAskedWrongOneAgainCancelCloses() {
        new OfferSettings(app).setPassword("secret");
        SydaLioMainActivity activity = start(false).get();
        AlertDialog first = answer("guess", DialogInterface.BUTTON_POSITIVE);
        // A wrong password shows a toast and a new prompt, which is why first and second must be
        // different dialogs.
        assertEquals(app.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        AlertDialog second = answer("secret", DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, second);
        assertFalse(second.isShowing());
        assertFalse(activity.isFinishing());

        // A fresh activity gets its own prompt; cancelling it with an empty entry finishes that
        // activity.
        SydaLioMainActivity other = start(false).get();
        answer("", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void asksForRoleAndPermissionsUntilHeldThenUpdateCheckRuns() {
        // Removes the role and the permissions and clears the check date, so the activity is
        // restricted and the update check is due.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        shadowOf(app).denyPermissions(PERMISSIONS);
        prefs().edit().remove("version_check_last_date").commit();
        SydaLioMainActivity activity = start(false).get();
        Intent role = null;
        // Drains every activity started for a result and keeps the role request; other requests
        // may be queued before or after it.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (RoleManager.ACTION_REQUEST_ROLE.equals(started.intent.getAction())) role = started.intent;
        }
        assertEquals(RoleManager.ROLE_SMS, role.getStringExtra(Intent.EXTRA_ROLE_NAME));
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // While restricted, the welcome dialog is not shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("welcome dlg"));

        holdRole();
        // With the role and the permissions held, the new activity starts nothing for a result and
        // requests no permissions.
        activity = start(false).get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // the check reports back on the main thread: the update dialog, or else the welcome dialog
        for (int i = 0; i < 200 && !reported(activity); i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
            idle();
        }
        assertTrue(reported(activity));
    }

    /**
     * True once either the welcome dialog or the update offer fragment has been added.
     */
    private static boolean reported(SydaLioMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("welcome dlg") != null
                || activity.getSupportFragmentManager().findFragmentByTag("offer_update") != null;
    }
}
