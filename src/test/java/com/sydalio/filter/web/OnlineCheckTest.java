/*
 * Tests the online spam check and the spam reports against a local FilterServer, which is started
 * before each test and stopped after it. Reports from other phones go through ReportSender with
 * the ANDROID_ID switched per phone. An SMS from FROM is then received through SmsReceiver and
 * SmsHandlingService, and the result is read from the queue, history, inbox and the main
 * activity's tabs. The whole class runs with Robolectric's Conscrypt mode off.
 */
package com.sydalio.filter.web;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sydalio.R;
import com.sydalio.SydaLioMainActivity;
import com.sydalio.coreinherit.SmsHandlingService;
import com.sydalio.database.DbHelper;
import com.sydalio.database.dao.HistoryDao;
import com.sydalio.database.dao.QueueDao;
import com.sydalio.platform.sms.SmsMessage;
import com.sydalio.sms.receivers.SmsReceiver;
import com.sydalio.ui.rules.ForbidRulesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import stubs.FilterServer;
import stubs.HostProviders;

/** The online check and the spam reports, against the filter-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OnlineCheckTest {
    /**
     * The sender of every received message and of every report.
     */
    private static final String FROM = "+15550123";
    private final Application context = RuntimeEnvironment.getApplication();
    private final FilterServer server = new FilterServer();

    @Before
    public void setUp() throws Exception {
        HostProviders.register();
        server.start();
        // This phone's id; report switches it and then sets it back.
        setPhone("this-phone");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void setPhone(String androidId) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** Reports from other phones, sent as those phones send them. */
    private void report(boolean spam, String body, int phones) {
        // Each report goes out under its own id, such as "spam-phone-0", "spam-phone-1", through a
        // new ReportSender made after the switch.
        for (int i = 0; i < phones; i++) {
            setPhone((spam ? "spam-phone-" : "ham-phone-") + i);
            ReportSender sender = new ReportSender(context);
            if (spam) sender.reportSpam(FROM, body);
            else sender.reportNotSpam(FROM, body);
        }
        setPhone("this-phone");
    }

    /** An SMS-DELIVER PDU (3GPP) from an international number, the body in UCS-2. */
    private static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // FROM "+15550123" has length 9, so its 8 digits need no F pad; the first pair "15" is
        // written as 0x51.
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        out.write(0x00);                 // no SMSC
        out.write(0x04);                 // SMS-DELIVER
        // Counts digits, not octets.
        out.write(from.length() - 1);
        out.write(0x91);                 // international
        for (int i = 0; i < digits.length(); i += 2)
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        out.write(0x00);                 // PID
        out.write(0x08);                 // UCS-2
        out.write(new byte[] { 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 }, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // Counts octets of UCS-2 text in a single byte.
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    /** Delivers an SMS to SmsReceiver and runs the service it hands the message to. */
    private void receive(String body) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", new Object[] { pdu(FROM, body) });
        intent.putExtra("format", "3gpp");
        new SmsReceiver().onReceive(context, intent);
        Intent started;
        // Runs each service start through create and startCommand with start id 1.
        while ((started = shadowOf(context).getNextStartedService()) != null)
            Robolectric.buildService(SmsHandlingService.class, started).create().startCommand(0, 1);
    }

    private int history() {
        return new HistoryDao(new DbHelper(context)).findAll().size();
    }

    private int queued() {
        return new QueueDao(new DbHelper(context)).findAll().size();
    }

    /**
     * Counts inbox rows whose body equals the given text exactly.
     */
    private int inbox(String body) {
        try (Cursor c = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null,
                "body = ?", new String[] { body }, null)) {
            return c.getCount();
        }
    }

    private static String reason(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textViewReason)).getText().toString();
    }

    /**
     * The main looper is idled after selecting the tab, so its page is in place before the caller
     * looks up views.
     */
    private SydaLioMainActivity openTab(int tab) {
        SydaLioMainActivity activity = Robolectric.buildActivity(SydaLioMainActivity.class).setup().get();
        activity.getSupportActionBar().setSelectedNavigationItem(tab);
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void spamReportsAtOrOverTheThresholdBlockWithTheOnlineReason() {
        report(true, "win a prize", 3);        // from 3 phones, none against: the server says spam
        receive("win a prize");
        report(true, "cheap loans", 4);
        report(false, "cheap loans", 1);       // 80% spam, the default threshold
        receive("cheap loans");

        // Neither message reached the inbox, and nothing is queued.
        assertEquals(0, inbox("win a prize") + inbox("cheap loans") + queued());
        ListView list = openTab(3).findViewById(R.id.listViewMessages);
        // Tab 3 lists the two blocked messages, latest first: row 0 is "cheap loans" at 4 / (4 +
        // 1) = 80%, exactly at the threshold, and row 1 is "win a prize".
        assertEquals(2, list.getChildCount());
        assertEquals("Online check: text spam 4/not spam 1 >= 80%", reason(list, 0));
        assertEquals("Online check: the server marked it as spam", reason(list, 1));
    }

    @Test
    public void spamShareUnderTheThresholdGoesToTheInbox() {
        // 3 spam and 1 not spam make 3 / 4 = 75%, under the 80% threshold.
        report(true, "see you at 5", 3);
        report(false, "see you at 5", 1);

        receive("see you at 5");

        assertEquals(1, inbox("see you at 5"));
        assertEquals(0, history() + queued());
    }

    @Test
    public void noReportsOrNoServerLeaveItForTheAskDialog() {
        receive("first of its kind");
        // One request was made, and with no reports the message is queued for the ask dialog.
        assertEquals(1, server.requestCount());
        assertEquals(1, queued());

        server.stop();
        // With the server stopped, the message is still queued rather than blocked or inboxed.
        receive("server is down");
        assertEquals(2, queued());
        assertEquals(0, history() + inbox("first of its kind") + inbox("server is down"));
    }

    @Test
    public void onlineCheckSwitchedOffOnTheForbidPageSendsNoRequest() {
        report(true, "win a prize", 3);
        // Requests made so far, all by the reports.
        int before = server.requestCount();
        SydaLioMainActivity activity = openTab(1);
        ToggleButton toggle = activity.findViewById(R.id.toggleButtonOnlineCheck);
        // The online check starts switched on.
        assertTrue(toggle.isChecked());

        // The click switches it off; the message with three spam reports is then queued, and no
        // new request is made.
        toggle.performClick();
        receive("win a prize");

        assertEquals(before, server.requestCount());
        assertEquals(1, queued());
        assertEquals(0, history());
    }

    @Test
    public void addingASenderRuleOnTheForbidPageReportsTheSenderAsSpam() throws InterruptedException {
        SydaLioMainActivity activity = openTab(1);
        ForbidRulesFragment page = (ForbidRulesFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.tabcontent);

        // Raises a rule event for a message from FROM on the forbid page.
        page.onRuleEvent(new SmsMessage(1, FROM, null, "buy now", Calendar.getInstance()));

        // The server keeps reports under these hashes, so they are computed here the same way.
        String sender = new HashHelper(context).hashSender(FROM);
        // Reports are sent off the test thread, so this polls up to 100 times at 50 ms, about 5
        // seconds, until the first count is nonzero.
        for (int i = 0; i < 100 && server.senderReports(sender)[0] == 0; i++) Thread.sleep(50);
        // One spam report and none against, for both the sender hash and the message hash.
        assertArrayEquals(new int[] { 1, 0 }, server.senderReports(sender));
        assertArrayEquals(new int[] { 1, 0 },
                server.messageReports(new HashHelper(context).hashMessage("buy now")));
    }
}
