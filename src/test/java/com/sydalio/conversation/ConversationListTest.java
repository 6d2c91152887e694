/*
 * Robolectric tests of the SMS tab on the main screen, over a store seeded in setUp with contacts
 * Alice and Bob, inbox messages from Alice, a stranger and Bob at dates 1000, 2000 and 3000, and a
 * sent message to Alice at 4000. Threads are ordered by their newest message: Alice's sent reply
 * at 4000 puts her first, then Bob at 3000, then the stranger at 2000. Rows show a contact's name
 * or else the raw number, with the newest body. The tests cover opening a thread, the long-press
 * menu, compose, live updates, the grid layout and MessageProvider.
 */
package com.sydalio.conversation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sydalio.R;
import com.sydalio.SydaLioMainActivity;
import com.sydalio.sms.MessageListActivity;
import com.sydalio.sms.MessageProvider;
import com.sydalio.sms.MessagingUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import stubs.ContactsStoreProvider;
import stubs.HostProviders;

/** The main screen's SMS tab over a store with three threads, two of them from contacts. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private static final String STRANGER = "+15559999";
    private Application app;
    private SydaLioMainActivity activity;
    /**
     * Contact id from the contacts store, expected at the end of the view-contact URI.
     */
    private long aliceId;
    /**
     * Id of Alice's inbox message, later opened through MessageProvider.
     */
    private long aliceFirst;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostProviders.register();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("version_check_last_date", System.currentTimeMillis()).commit();
        aliceId = ContactsStoreProvider.addContact(app, "Alice", "+15550001");
        ContactsStoreProvider.addContact(app, "Bob", "+15550002");
        aliceFirst = sms(INBOX, "+15550001", "Hi, it's Alice", 1000);
        sms(INBOX, STRANGER, "You won a prize", 2000);
        sms(INBOX, "+15550002", "Bob here", 3000);
        sms(Uri.parse("content://sms/sent"), "+15550001", "Hello Alice", 4000);
    }

    /**
     * Writes a row into the given box and returns the new id, read from the last path segment of
     * the returned URI.
     */
    private long sms(Uri box, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        return Long.parseLong(app.getContentResolver().insert(box, values).getLastPathSegment());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AbsListView start() {
        activity = Robolectric.buildActivity(SydaLioMainActivity.class).setup().get();
        idle();
        return (AbsListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Builds every row from the adapter with no view to reuse and joins the text of its address
     * and body views as "address: body" lines.
     */
    private static String rows(AbsListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.addr)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.body)).getText()).append('\n');
        }
        return rows.toString();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Long-presses a row and picks a menu item; returns the menu. */
    private AlertDialog menu(AbsListView list, int position, int item) {
        // Calls the long-press listener directly; a negative item only opens the menu without
        // picking an entry.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        if (item >= 0)
            shadowOf(menu).clickOnItem(item);
        idle();
        return menu;
    }

    @Test
    public void listsThreadsNewestFirstAndOpensOne() {
        AbsListView list = start();
        assertEquals("Alice: Hello Alice\nBob: Bob here\n" + STRANGER + ": You won a prize\n", rows(list));

        // Row 0 is Alice's thread; the activity it starts is then built from that same intent.
        list.performItemClick(null, 0, 0);
        Intent open = started();
        assertEquals(MessageListActivity.class.getName(), open.getComponent().getClassName());
        MessageListActivity thread = Robolectric.buildActivity(MessageListActivity.class, open).setup().get();
        assertEquals("Alice", thread.getTitle().toString());
        ListAdapter messages = thread.getListView().getAdapter();
        // The thread holds both directions, the inbox message at 1000 before the sent one at 4000.
        assertEquals(2, messages.getCount());
        Cursor first = (Cursor) messages.getItem(0);
        assertEquals("Hi, it's Alice", first.getString(first.getColumnIndexOrThrow("body")));
        Cursor second = (Cursor) messages.getItem(1);
        assertEquals("Hello Alice", second.getString(second.getColumnIndexOrThrow("body")));
    }

    @Test
    public void longPressMenuCallsContactsDeletesAndTogglesFilter() {
        AbsListView list = start();
        AlertDialog alice = menu(list, 0, 0);
        assertEquals("Alice", shadowOf(alice).getTitle().toString());
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550001", dial.getDataString());
        // Entry 1 on a contact's row opens that contact.
        menu(list, 0, 1);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.android.contacts/contacts/" + aliceId, view.getDataString());

        // On a number that no contact holds, the same entry 1 offers to add a contact and sends
        // the number as the phone extra.
        AlertDialog stranger = menu(list, 2, 1);
        assertEquals(STRANGER, shadowOf(stranger).getTitle().toString());
        assertEquals(app.getString(R.string.add_contact_), shadowOf(stranger).getItems()[1]);
        Intent add = started();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals(STRANGER, add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // The menu's labels are read from the dialog opened before the click, so the first menu
        // offers filtering and clicking it filters the number; the next menu offers the reverse
        // and clicking it unfilters.
        assertEquals(app.getString(R.string.filter_spam_), shadowOf(menu(list, 2, 3)).getItems()[3]);
        assertTrue(MessagingUtils.isFiltered(app, STRANGER));
        assertEquals(app.getString(R.string.dont_filter_spam_), shadowOf(menu(list, 2, 3)).getItems()[3]);
        assertFalse(MessagingUtils.isFiltered(app, STRANGER));

        // Entry 2 on Bob's row asks for confirmation before the thread is deleted.
        menu(list, 1, 2);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_thread_question), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Cursor bob = app.getContentResolver().query(INBOX, null, "address = ?", new String[] { "+15550002" }, null);
        assertEquals(0, bob.getCount());
        bob.close();
        // After the delete the list drops Bob's row without the tab being reopened.
        assertEquals("Alice: Hello Alice\n" + STRANGER + ": You won a prize\n", rows(list));
    }

    @Test
    public void composeStartsSmsIntent() {
        start();
        shadowOf(activity).clickMenuItem(R.id.item_compose);
        Intent compose = started();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals("sms:", compose.getDataString());
    }

    @Test
    public void newMessageInStoreShowsWithoutLeavingTab() {
        AbsListView list = start();
        // A stranger message at 5000 is newer than every other message, so that thread moves to
        // the top and shows its latest body.
        sms(INBOX, STRANGER, "Last chance", 5000);
        idle();
        assertEquals(STRANGER + ": Last chance\nAlice: Hello Alice\nBob: Bob here\n", rows(list));
    }

    @Test
    public void gridLayoutPreferenceShowsGrid() {
        // The preference is set before start so the tab builds a GridView instead of a list; it
        // holds the same three threads.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("grid_layout", true).commit();
        AbsListView grid = start();
        assertTrue(grid instanceof GridView);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void messageProviderOpensBodyOfMessage() throws Exception {
        // The provider is attached under the com.sydalio.sms authority.
        MessageProvider provider = Robolectric.setupContentProvider(MessageProvider.class, "com.sydalio.sms");
        // Opening a message id gives its body as UTF-8 bytes; an id with no message gives null.
        ParcelFileDescriptor file = provider.openFile(Uri.withAppendedPath(MessageProvider.contentUri, "" + aliceFirst), "r");
        try (FileInputStream in = new FileInputStream(file.getFileDescriptor())) {
            assertEquals("Hi, it's Alice", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertNull(provider.openFile(Uri.withAppendedPath(MessageProvider.contentUri, "999"), "r"));
    }
}
