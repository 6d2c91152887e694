/*
 * Exercises the History tab end to end. setUp stores a contact and two forbid rules. Each test
 * feeds hand-built SMS-DELIVER PDUs straight into SmsReceiver.onReceive, then opens
 * SydaLioMainActivity with the message_blocked extra. It then reads the rendered ListView rows,
 * the detail dialog and the statistics line. Helpers idle the main looper before reading views,
 * because list loading and dialog actions are posted there, and the inbox provider is queried to
 * see whether a record was restored or dropped.
 */
package com.sydalio.history;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalio.R;
import com.sydalio.SydaLioMainActivity;
import com.sydalio.core.settings.AppSettings;
import com.sydalio.filter.HistoryManager;
import com.sydalio.filter.SenderRules;
import com.sydalio.filter.web.HashHelper;
import com.sydalio.model.rule.Rule;
import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleScope;
import com.sydalio.platform.contacts.ContactLookup;
import com.sydalio.sms.receivers.SmsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import stubs.ContactsStoreProvider;
import stubs.HostProviders;

/** The History tab of the main screen, after messages were blocked through SmsReceiver. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {
    /**
     * The one Context used by the receiver, the rules, the settings and every provider query in
     * these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openHistoryTab; the purge test drives it further with pause().resume() to force a
     * reload of the same screen.
     */
    private ActivityController<SydaLioMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        HostProviders.register();
        // READ_CONTACTS is granted so Bob's row can show the contact name, as the first test
        // expects "+15550001 (Bob)".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsStoreProvider.addContact(context, "Bob", "+15550001");
        // ContactLookup caches contacts in statics; an earlier test's cache must not answer here
        for (String name : new String[] { "contactsLoaded", "loading", "contacts" }) {
            // getDeclaredField fails setUp with NoSuchFieldException if any of these names is
            // gone, and set(null, …) works only because the fields are static.
            Field field = ContactLookup.class.getDeclaredField(name);
            field.setAccessible(true);
            // contacts gets a fresh empty list; the two flags get false.
            field.set(null, name.equals("contacts") ? new ArrayList<>() : (Object) false);
        }
        // These two rules give the two reasons seen in the rows: anything from +15550001 is
        // blocked by sender, anything containing casino is blocked by content.
        new SenderRules(context).addForbidRule("+15550001");
        new SenderRules(context).saveRule(new Rule(RuleAction.Forbid, RuleScope.ByContent, "casino"));
    }

    /** An SMS-DELIVER PDU (3GPP) from an international number, body in UCS-2. */
    private static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Address digits without the plus sign, padded with F when their count is odd: "+15550001"
        // has length 9, so 8 digits and no pad.
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        // The third byte is the digit count without padding, 8 for "+15550001".
        out.write(new byte[] { 0x00, 0x04, (byte) (from.length() - 1), (byte) 0x91 }, 0, 4);  // no SMSC, DELIVER
        for (int i = 0; i < digits.length(); i += 2)
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        out.write(new byte[] { 0x00, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 }, 0, 9);  // UCS-2, time
        // Two bytes per character, so "win at the casino" gives 34 bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // write(int) keeps only the low eight bits of the length.
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    private void receive(String from, String body) {
        // The PDU is the only element of the pdus extra with format 3gpp, and onReceive is called
        // directly rather than through a broadcast.
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", new Object[] { pdu(from, body) });
        intent.putExtra("format", "3gpp");
        new SmsReceiver().onReceive(context, intent);
    }

    /** The main screen as the "message blocked" notification opens it: on the History tab. */
    private SydaLioMainActivity openHistoryTab() {
        Intent intent = new Intent(context, SydaLioMainActivity.class)
                .putExtra("com.sydalio.message_blocked", true);
        // setup() takes the activity through create, start and resume; the idle then runs posted
        // work so the list is filled before the caller reads it.
        controller = Robolectric.buildActivity(SydaLioMainActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private static ListView list(SydaLioMainActivity activity) {
        // Idles first so a reload posted by a click or resume has reached the adapter.
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.listViewMessages);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The sender part of a row's "H:MM D/M/YYYY sender" line. */
    private static String sender(String dateAndSender) {
        // The assertion message is the whole rendered line, so a mismatch shows what the row held.
        assertTrue(dateAndSender, dateAndSender.matches("\\d{1,2}:\\d\\d \\d{1,2}/\\d{1,2}/\\d{4} .*"));
        // A limit of three keeps the sender whole, spaces included: the tail "+15550001 (Bob)"
        // stays one piece.
        return dateAndSender.split(" ", 3)[2];
    }

    private static String rowText(SydaLioMainActivity activity, int row, int id) {
        // getChildAt counts laid-out children, which line up with adapter positions while the list
        // is not scrolled.
        return text(list(activity).getChildAt(row), id);
    }

    /** Taps a row and presses a button of the detail dialog; returns the dialog's reason. */
    private static String pressInDetail(SydaLioMainActivity activity, int row, int button) {
        list(activity).getChildAt(row).performClick();
        shadowOf(getMainLooper()).idle();
        // A null here means the tap opened no dialog, and getDialog below then throws.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("history dlg");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // The reason is read before the button is clicked, because an AlertDialog button click
        // closes the dialog.
        String reason = text(dialog.getWindow().getDecorView(), R.id.textViewReason);
        dialog.getButton(button).performClick();
        // Idling lets the button's action and the list reload finish before the caller asserts.
        shadowOf(getMainLooper()).idle();
        return reason;
    }

    private int inboxCount(String body) {
        // Counts inbox rows whose body equals the text exactly; try-with-resources closes the
        // cursor.
        try (Cursor c = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null,
                "body = ?", new String[] { body }, null)) {
            return c.getCount();
        }
    }

    @Test
    public void blockedMessagesAreListedNewestFirstWithReasonsAndStatistics() {
        // Bob's number hits the sender rule and the second message hits the casino content rule,
        // so both are blocked.
        receive("+15550001", "hello from Bob");
        receive("+15550002", "win at the casino");

        SydaLioMainActivity activity = openHistoryTab();

        assertEquals(2, list(activity).getCount());
        // Newest first: the message received second is row 0.
        assertEquals("+15550002", sender(rowText(activity, 0, R.id.textViewDateAndSender)));
        assertEquals("win at the casino", rowText(activity, 0, R.id.textViewMessageContent));
        assertEquals("Blocked by a content rule: casino", rowText(activity, 0, R.id.textViewReason));
        // The sender is followed by the contact name from setUp in brackets.
        assertEquals("+15550001 (Bob)", sender(rowText(activity, 1, R.id.textViewDateAndSender)));
        assertEquals("hello from Bob", rowText(activity, 1, R.id.textViewMessageContent));
        assertEquals("Blocked by a sender rule", rowText(activity, 1, R.id.textViewReason));
        // Both received messages were counted and both were blocked.
        assertEquals("Total SMS: 2, blocked: 2",
                ((TextView) activity.findViewById(R.id.textViewSmsStatistics)).getText().toString());
    }

    @Test
    public void detailDialogSetsAsNotSpamDeletesAndClears() {
        receive("+15550001", "first");
        receive("+15550001", "second");
        receive("+15550001", "third");
        receive("+15550002", "casino tonight");
        SydaLioMainActivity activity = openHistoryTab();

        // Positive restores the newest record, "casino tonight", to the inbox and removes it from
        // the list, 4 rows down to 3.
        assertEquals("Blocked by a content rule: casino",
                pressInDetail(activity, 0, DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, inboxCount("casino tonight"));
        assertEquals(3, list(activity).getCount());
        assertEquals("third", rowText(activity, 0, R.id.textViewMessageContent));

        // Negative deletes without restoring: "third" is not in the inbox and 2 rows remain.
        pressInDetail(activity, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, inboxCount("third"));
        assertEquals(2, list(activity).getCount());
        assertEquals("second", rowText(activity, 0, R.id.textViewMessageContent));

        // Neutral clears the whole history, not only the tapped row.
        pressInDetail(activity, 0, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, list(activity).getCount());
    }

    @Test
    public void setAsNotSpamOnARecordAlreadyGoneChangesNothing() {
        receive("+15550001", "gone");
        SydaLioMainActivity activity = openHistoryTab();
        // The history is emptied under the open tab, so the listed row now points at a record that
        // no longer exists.
        new HistoryManager(context).clearHistory();     // while the row is still listed

        // The dialog still opens with the stale row's reason, but nothing reaches the inbox and
        // the reload shows an empty list.
        assertEquals("Blocked by a sender rule", pressInDetail(activity, 0, DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, inboxCount("gone"));
        assertEquals(0, list(activity).getCount());
    }

    @Test
    public void requestsPageButtonOpensTheLinkWithTheHashedDeviceId() {
        // A phone has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        receive("+15550001", "hello");
        SydaLioMainActivity activity = openHistoryTab();

        // The button starts an ACTION_VIEW for the requests page, with the hashed ANDROID_ID as
        // the id_phone parameter.
        activity.findViewById(R.id.buttonGoToUserRequestsPage).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The expected hash comes from HashHelper itself on the ANDROID_ID set above, so the test
        // checks the link's shape, not a fixed hash value.
        String hash = new HashHelper(context).hashDeviceId();
        // 64 lowercase hex characters.
        assertTrue(hash.matches("[0-9a-f]{64}"));
        assertEquals("https://sms-filter.example/antispam/user_requests.php?id_phone=" + hash,
                opened.getDataString());
    }

    @Test
    public void expiredRecordsArePurgedOnReloadOnlyForPremium() throws InterruptedException {
        receive("+15550001", "old news");
        AppSettings settings = new AppSettings(context);
        // Zero days makes any record already old enough to purge.
        settings.setDeleteFromHistoryAfter(0);
        // The short sleep makes the record strictly older than the moment the tab loads.
        Thread.sleep(5);

        SydaLioMainActivity activity = openHistoryTab();
        // Not premium yet, so the expired record is kept.
        assertEquals(1, list(activity).getCount());

        settings.startTestModeIfNew();                  // the trial makes the user premium
        settings.setDeleteFromHistoryAfter(14);
        // pause().resume() reloads the tab; with 14 days the fresh record stays.
        controller.pause().resume();
        assertEquals(1, list(activity).getCount());
        settings.setDeleteFromHistoryAfter(0);
        // With 0 days and the trial active, the reload purges it.
        controller.pause().resume();
        assertEquals(0, list(activity).getCount());
    }
}
