/*
 * Robolectric tests of SettingsActivity, covering its paid entries, backups, the password and the
 * numeric limits. Without a trial, each paid entry shows a buy prompt, and its neutral button
 * stores the date the prompt was dismissed. With a trial started, the test saves two rules, writes
 * a named backup and a broken file, and restores and sends them. It also checks the days kept in
 * history and the clamped spam percentage. click() runs a preference's own click listener and
 * returns the latest dialog, and press() fills, clicks and idles it.
 */
package com.sydalio.core.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sydalio.R;
import com.sydalio.database.DbHelper;
import com.sydalio.database.dao.RuleDao;
import com.sydalio.model.rule.Rule;
import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleScope;
import com.sydalio.offer.OfferSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Preference keys that show the buy prompt to a user who has not paid.
     */
    private static final String[] PAID = { "password", "make_backup", "restore_from_backup",
            "send_backup", "delete_from_history_after" };
    private Application app;
    private SettingsActivity activity;
    private RuleDao rules;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rules = new RuleDao(new DbHelper(app));
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Runs the preference's click listener directly and returns the latest dialog, which may be
     * older than this click when the entry shows none.
     */
    private AlertDialog click(String key) {
        Preference preference = activity.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A null text leaves the dialog's field untouched; idling afterwards lets any posted work
     * finish before the caller asserts.
     */
    private static void press(AlertDialog dialog, int button, String text) {
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives -1 when the chooser has no entry with that name.
     */
    private static int indexOf(AlertDialog chooser, String name) {
        return Arrays.asList(shadowOf(chooser).getItems()).indexOf(name);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void paidEntriesAskNonPayerToBuyAndLaterRecordsTheDate() {
        open();
        for (String key : PAID) {
            AlertDialog prompt = click(key);
            // The key is passed as the assertion message, so a failure names the entry that gave
            // the wrong prompt.
            assertEquals(key, app.getString(R.string.social_message_buy_end), shadowOf(prompt).getMessage());
        }
        // The latest dialog is the prompt of the last paid entry; its neutral button stores the
        // dismissal date and leaves the password empty.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL, null);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("buy_show_dialog_date"));
        assertEquals("", new OfferSettings(app).getPassword());
    }

    @Test
    public void duringTrialPaidEntriesWork() throws Exception {
        // The trial unlocks the paid entries without a purchase.
        new OfferSettings(app).markTestModeStarted();
        rules.saveRule(new Rule(RuleAction.Forbid, RuleScope.BySender, "+15550001"));
        rules.saveRule(new Rule(RuleAction.Allow, RuleScope.ByContent, "invoice"));
        open();
        File dir = new File(activity.backupManager.getDirPath());
        assertEquals("SydaLio", dir.getName());

        click("restore_from_backup");
        assertEquals(app.getString(R.string.cannot_find_backup_files, dir.getPath()), toast());
        // Both entries report the same text, so the reset makes sure send_backup showed its own
        // toast.
        ShadowToast.reset();
        click("send_backup");
        assertEquals(app.getString(R.string.cannot_find_backup_files, dir.getPath()), toast());

        press(click("password"), DialogInterface.BUTTON_POSITIVE, "1234");
        assertEquals("1234", new OfferSettings(app).getPassword());

        press(click("make_backup"), DialogInterface.BUTTON_POSITIVE, "mine");
        assertEquals(app.getString(R.string.backup_was_created), toast());
        String json = new String(Files.readAllBytes(new File(dir, "mine.json").toPath()));
        // The backup holds both saved rules under "rules".
        assertEquals(2, new JSONObject(json).getJSONArray("rules").length());
        assertTrue(json.contains("+15550001") && json.contains("invoice"));

        try (FileWriter writer = new FileWriter(new File(dir, "broken.json"))) {
            writer.write("not json");
        }
        // Added after the backup, so restoring must remove it.
        rules.saveRule(new Rule(RuleAction.Forbid, RuleScope.ByContent, "later"));
        AlertDialog chooser = click("restore_from_backup");
        // The chooser lists the two files in the directory, the good one and the broken one.
        assertEquals(2, shadowOf(chooser).getItems().length);
        shadowOf(chooser).clickOnItem(indexOf(chooser, "mine.json"));
        assertEquals(app.getString(R.string.imported_from_backup), toast());
        // A restore replaces the rules: the count goes back to 2 and the later rule is gone.
        assertEquals(2, rules.findAll().size());
        assertNull(rules.findRule("later", RuleScope.ByContent, RuleAction.Forbid));
        assertNotNull(rules.findRule("+15550001", RuleScope.BySender, RuleAction.Forbid));
        chooser = click("restore_from_backup");
        shadowOf(chooser).clickOnItem(indexOf(chooser, "broken.json"));
        // An unreadable file shows an error toast and leaves the rules as they were.
        assertEquals(app.getString(R.string.cannot_import_from_backup), toast());
        assertEquals(2, rules.findAll().size());

        chooser = click("send_backup");
        shadowOf(chooser).clickOnItem(indexOf(chooser, "mine.json"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Sending wraps an ACTION_SEND for the file's URI in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(dir, "mine.json")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        press(click("delete_from_history_after"), DialogInterface.BUTTON_POSITIVE, "30");
        assertEquals(30, new OfferSettings(app).getDeleteFromHistoryAfter());
        // The summary shows the stored number of days.
        assertTrue(activity.findPreference("delete_from_history_after").getSummary().toString().contains(" 30 "));
        // an empty or overlong entry keeps the stored days
        press(click("delete_from_history_after"), DialogInterface.BUTTON_POSITIVE, "");
        press(click("delete_from_history_after"), DialogInterface.BUTTON_POSITIVE, "99999999999");
        assertEquals(30, new OfferSettings(app).getDeleteFromHistoryAfter());
    }

    @Test
    public void spamPercentOutside0To100IsClampedWithToast() {
        open();
        EditTextPreference percent = (EditTextPreference) activity.findPreference("spam_percent_for_blocking");
        // The stored percentage defaults to 80.
        assertTrue(percent.getSummary().toString().endsWith("(80%)"));
        // Values above 100 are clamped to 100 with a toast, a lone "-" becomes 0 with the
        // too-small toast, and a number beyond int range also ends up as 100.
        percent.getEditText().setText("150");
        assertEquals("100", percent.getEditText().getText().toString());
        assertEquals(app.getString(R.string.settings_error_percent_too_large), toast());
        assertTrue(percent.getSummary().toString().endsWith("(100%)"));
        percent.getEditText().setText("-");
        assertEquals("0", percent.getEditText().getText().toString());
        assertEquals(app.getString(R.string.settings_error_percent_too_small), toast());
        percent.getEditText().setText("99999999999");
        assertEquals("100", percent.getEditText().getText().toString());
    }
}
