/*
 * Tests the rule tabs of SydaLioMainActivity through their views. openTab builds a fresh activity
 * and selects a navigation tab, selectGroup picks the rules group in the spinner, and add()
 * presses the add button and returns the dialog tagged "rule group". Rules come from picked SMS,
 * picked contacts or typed text, fed through the inbox provider, the contacts store from stubs and
 * the dialog's EditText. rules() reads the text1 label of each laid-out row of listViewRules, some
 * tests also query SenderRules directly, and the main looper is idled after every action because
 * dialogs and list updates are posted.
 */
package com.sydalio.ui.rules;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sydalio.R;
import com.sydalio.SydaLioMainActivity;
import com.sydalio.core.settings.AppSettings;
import com.sydalio.filter.SenderRules;
import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleKind;
import com.sydalio.model.rule.RuleScope;
import com.sydalio.platform.contacts.ContactLookup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.ContactsStoreProvider;
import stubs.HostProviders;

/** The forbid and allow tabs of the main screen: adding, listing and deleting rules. */
@RunWith(RobolectricTestRunner.class)
public class RulesTabsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SydaLioMainActivity activity;

    @Before
    public void setUp() throws Exception {
        HostProviders.register();
        // Both permissions are granted up front, as the tests read the inbox and the contacts.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        // The contact cache lives as long as the process: each test is a new process.
        for (String flag : new String[] { "contactsLoaded", "loading" })
            staticField(flag).setBoolean(null, false);
        staticField("contacts").set(null, new ArrayList<>());
    }

    private static Field staticField(String name) throws Exception {
        // Fails with NoSuchFieldException if the name is missing; setAccessible lets the field be
        // written whatever its access.
        Field field = ContactLookup.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void inbox(String from, String body) {
        ContentValues values = new ContentValues();
        values.put("address", from);
        values.put("body", body);
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void openTab(int tab) {
        // Each call builds a new activity, so a second call shows state loaded again from storage.
        activity = Robolectric.buildActivity(SydaLioMainActivity.class).setup().get();
        // In these tests tab 1 holds the forbid rules and tab 2 the allow rules.
        activity.getSupportActionBar().setSelectedNavigationItem(tab);
        idle();
    }

    private void selectGroup(int position) {
        ((Spinner) activity.findViewById(R.id.spinnerRulesGroup)).setSelection(position);
        idle();
    }

    /** Presses the add button; returns the dialog it opened. */
    private AlertDialog add() {
        activity.findViewById(R.id.addRuleButton).performClick();
        // The dialog's contents depend on the selected group: a source list for senders, a text
        // field for content, a rule list for specials.
        return dialog("rule group");
    }

    private AlertDialog dialog(String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Throws NullPointerException when no fragment has that tag.
        return (AlertDialog) fragment.getDialog();
    }

    private static void choose(AlertDialog dialog, int item) {
        shadowOf(dialog).clickOnItem(item);
        idle();
    }

    private List<String> rules() {
        idle();
        ListView list = activity.findViewById(R.id.listViewRules);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        return rows;
    }

    /** Add, "From SMS", then taps the first message of the sender whose group label starts with it. */
    private List<String> addFromSms(String sender) {
        choose(add(), 0);
        // The SMS dialog shows an ExpandableListView with one group per sender; while all groups
        // are collapsed, its children are exactly the group rows.
        ExpandableListView list = (ExpandableListView) shadowOf(dialog("sms")).getView();
        List<String> labels = new ArrayList<>();
        int group = -1;
        for (int g = 0; g < list.getChildCount(); g++) {
            labels.add(((TextView) list.getChildAt(g)).getText().toString());
            // If several labels match, the last one wins.
            if (labels.get(g).startsWith(sender))
                group = g;
        }
        list.expandGroup(group);
        // Converts group/child 0 into a flat list position and clicks it, which adds a rule for
        // that message's sender.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        idle();
        return labels;
    }

    @Test
    public void forbidBySenderFromSmsGroupsTheInboxAndWarnsOnDuplicates() {
        ContactsStoreProvider.addContact(context, "Ann", "+15550101");
        inbox("+15550101", "hi, it's Ann");
        inbox("+15550199", "buy now");
        inbox("+15550199", "last chance");
        openTab(1);

        AlertDialog source = add();
        // The source dialog offers SMS first and contacts second.
        assertEquals("From SMS", shadowOf(source).getItems()[0].toString());
        assertEquals("From contacts", shadowOf(source).getItems()[1].toString());
        List<String> groups = addFromSms("+15550101");
        // Three inbox messages give two groups: both messages from +15550199 share one, and the
        // known sender's label carries the contact name.
        assertEquals(2, groups.size());
        assertTrue(groups.contains("+15550101 - Ann"));
        assertTrue(groups.contains("+15550199"));
        // The rule row shows the contact name in brackets.
        assertEquals(List.of("+15550101 (Ann)"), rules());

        addFromSms("+15550199");
        assertEquals(2, rules().size());
        // A second rule for the same number is refused with a toast, and the list keeps 2 rows.
        addFromSms("+15550101");
        assertEquals("Rule already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rules().size());
    }

    @Test
    public void forbidBySenderFromContactsAddsEachNumber() {
        // Carl has two numbers and Dora none; addContact returns the contact id later handed back
        // as the picker's result.
        long carl = ContactsStoreProvider.addContact(context, "Carl", "+15550301", "+15550302");
        long dora = ContactsStoreProvider.addContact(context, "Dora");
        openTab(1);

        pickContact(carl);
        List<String> rows = rules();
        // Sorted because the test does not depend on the order of the two numbers' rows.
        rows.sort(null);
        assertEquals(List.of("+15550301 (Carl)", "+15550302 (Carl)"), rows);

        pickContact(dora);
        // A contact without numbers adds nothing.
        assertTrue(ShadowToast.showedToast("The contact has no phone number"));
        assertEquals(2, rules().size());
    }

    private void pickContact(long id) {
        choose(add(), 1);
        // Item 1 starts an ACTION_PICK for result on the contacts URI; the test answers it with
        // the chosen contact's URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
        idle();
    }

    private void addContent(String text) {
        AlertDialog dialog = add();
        ((EditText) dialog.findViewById(R.id.editTextMessageContent)).setText(text);
        // Positive saves the typed text as a content rule.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void contentRulesTakeTheTypedTextButNotAnEmptyOne() {
        openTab(1);
        selectGroup(1);

        addContent("casino");
        // An empty text adds no rule.
        addContent("");

        assertEquals(List.of("casino"), rules());
    }

    @Test
    public void specialRulesAreListedOnceEach() {
        openTab(1);
        selectGroup(2);

        // Each special rule is added twice, yet each is listed once, in the order first added.
        choose(add(), 0);
        choose(add(), 1);
        choose(add(), 0);
        choose(add(), 1);

        assertEquals(List.of("Block all without a number", "Block all not from contacts"), rules());
    }

    @Test
    public void contextMenuDeletesTheRule() {
        SenderRules repository = new SenderRules(context);
        repository.addForbidRule("+15550401");
        repository.addForbidRule("+15550402");
        openTab(1);

        ListView list = activity.findViewById(R.id.listViewRules);
        // A long press opens the context menu, found as the latest AlertDialog; item 0 deletes the
        // rule.
        list.getChildAt(0).performLongClick();
        choose(ShadowAlertDialog.getLatestAlertDialog(), 0);
        assertEquals(List.of("+15550402"), rules());

        // A plain tap on the remaining row offers the same delete.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        choose(ShadowAlertDialog.getLatestAlertDialog(), 0);
        assertEquals(List.of(), rules());
        // The delete reaches storage, not just the list.
        assertTrue(repository.queryRules(RuleKind.BySender, RuleAction.Forbid).isEmpty());
    }

    @Test
    public void allowTabHasNoSpecialGroupAndFillsTheAllowList() {
        inbox("+15550501", "your code is 1234");
        openTab(2);

        Spinner groups = activity.findViewById(R.id.spinnerRulesGroup);
        // The allow tab has only the sender and content groups and no online-check toggle.
        assertEquals(2, groups.getCount());
        assertNull(activity.findViewById(R.id.toggleButtonOnlineCheck));
        addFromSms("+15550501");
        selectGroup(1);
        addContent("invoice");

        SenderRules repository = new SenderRules(context);
        // A rule added on the allow tab is stored with Allow, not as a Forbid rule.
        assertNotNull(repository.findRule("+15550501", RuleScope.BySender, RuleAction.Allow));
        assertNull(repository.findRule("+15550501", RuleScope.BySender, RuleAction.Forbid));
        assertEquals(1, repository.queryRules(RuleKind.ByContent, RuleAction.Allow).size());
        assertTrue(repository.queryRules(RuleKind.ByContent, RuleAction.Forbid).isEmpty());
    }

    @Test
    public void onlineCheckToggleShowsAndSavesTheSetting() {
        openTab(1);
        ToggleButton toggle = activity.findViewById(R.id.toggleButtonOnlineCheck);
        // Online check starts enabled.
        assertTrue(toggle.isChecked());

        toggle.performClick();
        // One tap turns it off and saves the setting at once.
        assertFalse(new AppSettings(context).isAllowOnlineCheck());

        openTab(1);
        // A new activity shows the saved off state.
        assertFalse(((ToggleButton) activity.findViewById(R.id.toggleButtonOnlineCheck)).isChecked());
    }
}
