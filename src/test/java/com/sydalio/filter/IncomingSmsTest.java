/*
 * Runs the incoming-SMS path under Robolectric: each test builds raw 3GPP SMS-DELIVER PDUs, hands
 * them to SmsReceiver in one SMS_DELIVER intent, and then runs every SmsHandlingService start the
 * receiver queued. It reads the outcome from the history and queue tables, the sms provider's
 * boxes, posted notifications and started activities. Rules are set up beforehand through
 * SenderRules or stored preferences. The ask dialog is driven by opening ServiceDialog with the
 * intent that a notification tap or the previous answer produced. The check helper skips the
 * receiver and calls SmsFilter.checkPdus directly to compare verdicts.
 */
package com.sydalio.filter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalio.R;
import com.sydalio.SydaLioMainActivity;
import com.sydalio.core.settings.AppSettings;
import com.sydalio.coreinherit.ServiceDialog;
import com.sydalio.coreinherit.SmsHandlingService;
import com.sydalio.database.DbHelper;
import com.sydalio.database.dao.HistoryDao;
import com.sydalio.database.dao.QueueDao;
import com.sydalio.filter.verdict.FilterReason;
import com.sydalio.filter.verdict.FilterResult;
import com.sydalio.filter.verdict.SmsRecord;
import com.sydalio.filter.verdict.Verdict;
import com.sydalio.model.rule.Rule;
import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleScope;
import com.sydalio.platform.contacts.ContactLookup;
import com.sydalio.sms.receivers.MmsReceiver;
import com.sydalio.sms.receivers.SmsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ContactsStoreProvider;
import stubs.HostProviders;

/** The incoming-SMS path: SmsReceiver, the rules, the handling service and the ask dialog. */
@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {
    /**
     * Three international numbers; only FRIEND matches the contact added in setUp, and that
     * contact is stored in a different format ("+1 555-1234").
     */
    private static final String FRIEND = "+15551234", STRANGER = "+15559876", OTHER = "+15550000";
    private Application app;
    private SenderRules rules;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registered before any contact is written or any sms box is queried.
        HostProviders.register();
        ContactsStoreProvider.addContact(app, "Friend", "+1 555-1234");
        // ContactLookup caches contacts in statics; an earlier test's cache must not answer here
        for (String flag : new String[] { "contactsLoaded", "loading" }) field(flag).setBoolean(null, false);
        // Emptied together with the two flags, so the next lookup starts from an empty,
        // not-yet-loaded cache.
        field("contacts").set(null, new ArrayList<>());
        // The online check is off for every test in this class, so no verdict here depends on a
        // filter server.
        prefs().putBoolean("allow_online_check", false).commit();
        rules = new SenderRules(app);
    }

    /**
     * Gives reflective access to a private static field of ContactLookup; static fields are read
     * and written with a null target.
     */
    private static Field field(String name) throws Exception {
        Field f = ContactLookup.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Each caller chains its puts and commits synchronously, so the values are stored before the
     * next step reads them.
     */
    private SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    /** An SMS-DELIVER PDU (3GPP), body in UCS-2; part = {ref, total, seq} makes it one part of several. */
    private static byte[] pdu(String from, String body, int... part) {
        // The layout is first octet, PDU type, originating address, PID, data coding scheme, seven
        // timestamp octets, user data length, an optional user data header, and then the UCS-2
        // text.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                               // no SMSC
        // 0x40 is the user-data-header-indicator bit, set only when part numbers are given.
        out.write(part.length > 0 ? 0x44 : 0x04);      // SMS-DELIVER (+ user data header)
        if (from.startsWith("+")) {
            // Digits are packed as swapped semi-octets, padded with F when their count is odd;
            // "+15551234" has length 9, so its 8 digits need no pad and the first pair "15" is
            // written as 0x51.
            String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
            // The address length counts digits, not octets.
            out.write(from.length() - 1);
            out.write(0x91);
            for (int i = 0; i < digits.length(); i += 2)
                out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        } else {                                       // alphanumeric, GSM 7-bit packed
            // Length in semi-octets of the 7-bit packed name; "MyBank" has 6 characters, 42 bits,
            // so (42 + 3) / 4 = 11.
            out.write((from.length() * 7 + 3) / 4);
            out.write(0xD0);
            int acc = 0, bits = 0;
            for (char c : from.toCharArray()) {
                // Each character's 7 bits are placed above the bits still pending, and whole
                // octets are flushed from the bottom; 6 characters flush 5 octets in the loop and
                // leave 2 bits.
                acc |= c << bits;
                for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) out.write(acc & 0xFF);
            }
            // The leftover bits become a final octet; out.write keeps only the low 8 bits of the
            // int.
            if (bits > 0) out.write(acc);
        }
        out.write(0x00);
        out.write(0x08);                               // UCS-2
        out.write(new byte[] { 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 }, 0, 7);
        // Concatenation header: header length 5, element 0 (8-bit reference), element length 3,
        // then the reference, the total part count and this part's sequence number.
        byte[] udh = part.length == 0 ? new byte[0]
                : new byte[] { 5, 0, 3, (byte) part[0], (byte) part[1], (byte) part[2] };
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the user data length counts octets, header included; "Hello " as part 1 gives
        // 6 + 12 = 18. The whole count has to fit in one byte.
        out.write(udh.length + text.length);
        out.write(udh, 0, udh.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    /** One SMS_DELIVER broadcast to the real receiver, then the service it starts, as the host runs them. */
    private void receive(byte[]... pdus) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        // The PDUs are copied into an Object[] whose elements are the byte arrays, so every PDU
        // goes out in the one broadcast.
        intent.putExtra("pdus", Arrays.copyOf(pdus, pdus.length, Object[].class));
        intent.putExtra("format", "3gpp");
        // Called directly, so the receiver runs synchronously on the test thread.
        new SmsReceiver().onReceive(app, intent);
        // Drains every service start the receiver queued, building a fresh service for each intent
        // and running its start command with start id 1.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            SmsHandlingService service = Robolectric.buildService(SmsHandlingService.class, started).create().get();
            // not sticky, so a killed service is never restarted with a null intent
            assertEquals(Service.START_NOT_STICKY, service.onStartCommand(started, 0, 1));
        }
    }

    /**
     * Rows come back in findAllSorted order; the tests index them by position, with the
     * first-handled message at index 0.
     */
    private List<FilterResult> history() {
        return new HistoryDao(new DbHelper(app)).findAllSorted();
    }

    private List<SmsRecord> queue() {
        return new QueueDao(new DbHelper(app)).findAllSorted();
    }

    /** "address: body" of each message in the given box. */
    private List<String> box(String box) {
        List<String> rows = new ArrayList<>();
        // Queries one box of the sms provider, such as "inbox" or "sent", ordered by _id, so rows
        // appear in insertion order.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/" + box),
                new String[] { "address", "body" }, null, null, "_id")) {
            while (c.moveToNext()) rows.add(c.getString(0) + ": " + c.getString(1));
        }
        return rows;
    }

    /**
     * The tests use id 1 for messages awaiting confirmation, 2 for a new inbox message and 3 for a
     * blocked one.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Returns the intent inside the notification's content PendingIntent, which is what a tap
     * would start, without starting it.
     */
    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Fails unless the intent targets ServiceDialog; creating that activity shows the ask dialog,
     * which is fetched as the latest dialog Robolectric saw.
     */
    private static AlertDialog openAskDialog(Intent intent) {
        assertEquals(ServiceDialog.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ServiceDialog.class, intent).create();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void forbiddenSenderGoesToHistoryWithANotificationOpeningTheHistoryTab() {
        // The rule is stored in formatted form while the message arrives as "+15559876", so the
        // match has to span the two formats.
        rules.addRule(RuleAction.Forbid, null, "+1 555-9876");
        prefs().putBoolean("notify_about_blocking", true).commit();

        receive(pdu(STRANGER, "buy now"));

        FilterResult row = history().get(0);
        assertEquals(FilterReason.OfflineBySender, row.getReason());
        assertEquals(STRANGER + ": buy now", row.getDecodedSender() + ": " + row.getBody());
        // Nothing reached the inbox or the ask queue.
        assertEquals(0, box("inbox").size() + queue().size());
        AppSettings settings = new AppSettings(app);
        assertEquals(1, settings.getBlockedSmsCount());
        assertEquals(1, settings.getTotalSmsCount());
        // Tapping notification 3 opens the main activity with the message_blocked extra set.
        Intent open = tap(notification(3));
        assertEquals(SydaLioMainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("com.sydalio.message_blocked", false));
    }

    @Test
    public void contentRuleBlocksAndNamesTheSenderWhenItsPatternIsInTheSenderToo() {
        rules.saveRule(new Rule(RuleAction.Forbid, RuleScope.ByContent, "casino"));
        rules.saveRule(new Rule(RuleAction.Forbid, RuleScope.ByContent, "9876"));

        // Both messages arrive in one broadcast and are handled in order: "Casino tonight" matches
        // "casino" despite case, and "call 9876" matches "9876", which also appears in the sender
        // "+15559876".
        receive(pdu(OTHER, "Casino tonight"), pdu(STRANGER, "call 9876"));

        assertEquals(FilterReason.OfflineByMessageContent, history().get(0).getReason());
        // When the pattern also occurs in the sender, the reason becomes OfflineBySenderContent
        // and getText returns the matched pattern.
        assertEquals(FilterReason.OfflineBySenderContent, history().get(1).getReason());
        assertEquals("9876", history().get(1).getText());
    }

    @Test
    public void specialRulesBlockStrangersAndNamesButNotContacts() {
        // Both special scopes are saved with an empty pattern.
        rules.saveRule(new Rule(RuleAction.Forbid, RuleScope.ForAllNotFromContacts, ""));
        rules.saveRule(new Rule(RuleAction.Forbid, RuleScope.ForAllWithoutNumber, ""));

        // STRANGER is not a contact and "MyBank" goes out as an alphanumeric address, so both are
        // blocked; FRIEND comes in a second broadcast.
        receive(pdu(STRANGER, "hi"), pdu("MyBank", "your code"));
        receive(pdu(FRIEND, "it's me"));

        assertEquals(FilterReason.OfflineForAllNotFromContacts, history().get(0).getReason());
        assertEquals(FilterReason.OfflineForAllWithoutNumber, history().get(1).getReason());
        assertEquals(2, history().size());
        // The contact is not blocked, and with no rule deciding, its message waits in the queue.
        assertEquals(FRIEND, queue().get(0).getDecodedSender());
    }

    @Test
    public void allowRuleBeatsForbidRuleIntoTheInboxWithANewSmsNotification() {
        // The same sender is given both actions.
        rules.addRule(RuleAction.Forbid, null, STRANGER);
        rules.addRule(RuleAction.Allow, null, STRANGER);

        receive(pdu(STRANGER, "hello"));

        assertEquals(Arrays.asList(STRANGER + ": hello"), box("inbox"));
        Notification n = notification(2);
        assertEquals(STRANGER, n.extras.getString(Notification.EXTRA_TITLE));
        // The message is in the inbox only, with nothing in history or queue.
        assertEquals(0, history().size() + queue().size());
    }

    @Test
    public void undecidedMessagesWaitForTheAskDialogWhichInboxesBlocksOrDrops() {
        // With no rules, all three messages are undecided and queued.
        receive(pdu(FRIEND, "keep me"), pdu(STRANGER, "spam me"), pdu(OTHER, "drop me"));
        assertEquals(3, queue().size());
        Notification n = notification(1);
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE)
                .startsWith(app.getString(R.string.notification_need_confirmation)));
        // The notification opens the dialog for the last queued message, queue().get(2).
        assertEquals(queue().get(2).getId(), tap(n).getLongExtra("message", -1));

        Intent next = tap(n);
        // Each pass answers one dialog: positive keeps "keep me", neutral marks "spam me", and
        // negative drops "drop me". After the click the main looper is idled, and the next started
        // activity, if any, carries the next queued message.
        for (int answered = 0; answered < 3; answered++) {
            AlertDialog dialog = openAskDialog(next);
            String body = text(dialog, R.id.textViewMessage);
            if (body.equals("keep me"))
                assertEquals(app.getString(R.string.from) + " Friend (" + FRIEND + ")", text(dialog, R.id.textViewSender));
            int button = body.equals("keep me") ? DialogInterface.BUTTON_POSITIVE
                    : body.equals("spam me") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_NEGATIVE;
            dialog.getButton(button).performClick();
            shadowOf(getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }

        // After three answers no further dialog is started.
        assertNull(next);
        assertEquals(0, queue().size());
        assertEquals(Arrays.asList(FRIEND + ": keep me"), box("inbox"));
        assertEquals("spam me", history().get(0).getBody());
        assertEquals(1, history().size());
        // The neutral answer stored a forbid rule for that sender as well as the history row.
        assertNotNull(rules.findRule(STRANGER, RuleScope.BySender, RuleAction.Forbid));
    }

    @Test
    public void replyFromTheAskDialogIsSentAndCopyFillsTheClipboard() {
        // the phone's SMS service names the subscription to send with; Robolectric has no such service
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        receive(pdu(STRANGER, "call me"));
        AlertDialog dialog = openAskDialog(tap(notification(1)));

        dialog.findViewById(R.id.buttonCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("call me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Button send = (Button) dialog.findViewById(R.id.buttonAnswer);
        // Send stays disabled while the answer field is empty and is enabled once text is typed.
        assertFalse(send.isEnabled());
        ((EditText) dialog.findViewById(R.id.editTextAnswer)).setText("on my way");
        assertTrue(send.isEnabled());
        send.performClick();

        org.robolectric.shadows.ShadowSmsManager.TextMultipartParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(STRANGER, sms.getDestinationAddress());
        assertEquals(Arrays.asList("on my way"), sms.getParts());
        // Replying also moves the received message from the queue into the inbox.
        assertEquals(Arrays.asList(STRANGER + ": call me"), box("inbox"));
        assertEquals(0, queue().size());

        // The sent-status PendingIntent's intent is broadcast here with a chosen result code, as
        // the SMS stack would report it: RESULT_OK files the reply in the sent box, and
        // RESULT_ERROR_RADIO_OFF shows a toast.
        Intent sent = shadowOf(sms.getSentIntents().get(0)).getSavedIntent();
        app.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(STRANGER + ": on my way"), box("sent"));

        app.sendOrderedBroadcast(sent, null, null, null, SmsManager.RESULT_ERROR_RADIO_OFF, null, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.answer_to_desired_radio_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void antispamSwitchedOffPutsEverythingIntoTheInbox() {
        // With antispam off, the forbid rule added next has no effect.
        prefs().putBoolean("allow_sms_antispam", false).commit();
        rules.addRule(RuleAction.Forbid, null, STRANGER);

        receive(pdu(STRANGER, "buy now"));

        assertEquals(Arrays.asList(STRANGER + ": buy now"), box("inbox"));
        // No history row is written and the total count stays at 0, so the message was not
        // counted.
        assertEquals(0, history().size() + new AppSettings(app).getTotalSmsCount());
    }

    @Test
    public void twoPartMessageIsOneAndTwoSendersInABroadcastAreHandledApart() {
        // Parts 1 and 2 of reference 7 from STRANGER arrive with a FRIEND message between them;
        // the parts join into one queued message "Hello world", and FRIEND's message is queued
        // separately as the second.
        receive(pdu(STRANGER, "Hello ", 7, 2, 1), pdu(FRIEND, "hi"), pdu(STRANGER, "world", 7, 2, 2));

        List<SmsRecord> queued = queue();
        assertEquals(2, queued.size());
        assertEquals(STRANGER + ": Hello world", queued.get(0).getDecodedSender() + ": " + queued.get(0).getBody());
        assertEquals(FRIEND + ": hi", queued.get(1).getDecodedSender() + ": " + queued.get(1).getBody());
    }

    @Test
    public void forwardedMessageCountsAsFromTheNumberInItsBody() {
        prefs().putBoolean("forwarding_enabled", true).commit();
        rules.addRule(RuleAction.Forbid, null, FRIEND);
        rules.addRule(RuleAction.Allow, null, STRANGER);

        // Sent by OTHER, but the body names FRIEND, whose forbid rule blocks it; history keeps
        // FRIEND as sender and the body without its prefix.
        receive(pdu(OTHER, FRIEND + ": hello"));
        receive(pdu(OTHER, STRANGER + ": hi"));

        assertEquals(FRIEND + ": hello", history().get(0).getDecodedSender() + ": " + history().get(0).getBody());
        // The second message follows STRANGER's allow rule into the inbox, with STRANGER as
        // address and "hi" as body.
        assertEquals(Arrays.asList(STRANGER + ": hi"), box("inbox"));
    }

    @Test
    public void mmsPassesUncheckedAndTheMainScreenAsksForTheNextQueuedMessage() {
        Intent mms = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION);
        mms.setType("application/vnd.wap.mms-message");
        new MmsReceiver().onReceive(app, mms);
        // The MMS receiver starts no handling service.
        assertNull(shadowOf(app).getNextStartedService());

        receive(pdu(FRIEND, "are you there?"));
        long queuedId = queue().get(0).getId();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        prefs().putLong("version_check_last_date", System.currentTimeMillis()).commit();
        Robolectric.buildActivity(SydaLioMainActivity.class).setup();

        Intent ask = null;
        // Walks every started activity and keeps the last one aimed at ServiceDialog; intents
        // without a component are skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && ServiceDialog.class.getName().equals(i.getComponent().getClassName())) ask = i;
        assertEquals(queuedId, ask.getLongExtra("message", -1));
    }

    @Test
    public void rulesDecideAllowFirstThenSenderContentAndSpecialRules() {
        rules.addRule(RuleAction.Forbid, null, STRANGER);
        rules.saveRule(new Rule(RuleAction.Allow, RuleScope.ByContent, "invoice"));
        rules.saveRule(new Rule(RuleAction.Forbid, RuleScope.ForAllWithoutNumber, ""));
        // The allow-by-content rule matches "INVOICE" despite case and outranks STRANGER's forbid
        // rule.
        assertEquals(Verdict.NotSpam, check(STRANGER, "Your INVOICE"));
        assertEquals(Verdict.Spam, check(STRANGER, "pay now"));
        assertEquals(Verdict.Spam, check("MyBank", "code"));
        // OTHER has a number and matches no rule, so the verdict is Unknown.
        assertEquals(Verdict.Unknown, check(OTHER, "code"));

        rules.saveRule(new Rule(RuleAction.Forbid, RuleScope.ForAllNotFromContacts, ""));
        // the contact is stored as "+1 555-1234", the network gives "+15551234"
        assertEquals(Verdict.Unknown, check(FRIEND, "code"));
        // Now Spam, because OTHER is not a contact.
        assertEquals(Verdict.Spam, check(OTHER, "code"));
        // Only the three Spam verdicts left history rows, and check never goes through the
        // receiver or service, so checkPdus itself records them.
        assertEquals(3, history().size());
    }

    @Test
    public void contactLookupClosesItsCursorWhetherTheNumberIsFoundOrNot() {
        // Created under the contacts authority "com.android.contacts", so ContactLookup's queries
        // reach this recording provider.
        CursorKeepingContacts contacts = Robolectric.buildContentProvider(CursorKeepingContacts.class)
                .create("com.android.contacts").get();
        ContactsStoreProvider.addContact(app, "Friend", "+1 555-1234");
        assertEquals("Friend", new ContactLookup(app).findContact(FRIEND).getDisplayName());
        assertNull(new ContactLookup(app).findContact(STRANGER));
        assertEquals(2, contacts.cursors.size());
        // The cursor is closed both after the hit and after the miss.
        for (Cursor cursor : contacts.cursors) assertTrue(cursor.isClosed());
    }

    /** The contacts stand-in, keeping each cursor it hands out. */
    public static class CursorKeepingContacts extends ContactsStoreProvider {
        /**
         * Every cursor handed out by query, in order.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * Builds a new AppSettings and SmsFilter on each call and returns the verdict for a single PDU
     * stamped with the current time.
     */
    private Verdict check(String from, String body) {
        return new SmsFilter(app, new AppSettings(app), SydaLioMainActivity.class, ServiceDialog.class)
                .checkPdus(new byte[][] { pdu(from, body) }, System.currentTimeMillis());
    }
}
