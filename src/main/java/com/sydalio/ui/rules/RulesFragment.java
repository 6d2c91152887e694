/*
 * Provides the shared rules screen for one rule action, which subclasses choose through getAction.
 * A spinner picks the rule group, the list shows stored rules of that group and action, and the
 * add button opens a dialog suited to the group. Dialogs call back through onSourcePicked,
 * onRuleEvent and addContentRule, and contact picks return through onActivityResult. Each add or
 * delete path ends by rebuilding the list adapter from the repository. onViewCreated must run
 * before the other handlers, because it creates the repository, list and group selector they use.
 */
package com.sydalio.ui.rules;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.sydalio.R;
import com.sydalio.filter.SenderRules;
import com.sydalio.model.rule.Rule;
import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleKind;
import com.sydalio.model.rule.RuleScope;
import com.sydalio.platform.contacts.ContactInfo;
import com.sydalio.platform.contacts.ContactsReader;
import com.sydalio.platform.contacts.PhoneNumber;
import com.sydalio.platform.sms.SmsMessage;
import com.sydalio.rule.dialog.ContentSpecifyDialog;
import com.sydalio.rule.dialog.SenderSourceDialog;
import com.sydalio.rule.dialog.SmsSelectDialog;

/**
 * Manage blocking and allowing rules of the application.
 */
public abstract class RulesFragment extends android.support.v4.app.Fragment implements
        android.view.View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {

    /**
     * Matched in onActivityResult to recognize contact-picker results.
     */
    protected final int pickRequestCode = 1;

    protected SenderRules repository;
    protected RuleGroupSelector groupSelector;
    protected ImageButton addButton;
    protected ListView rulesList;
    /**
     * Replaced by spinner position 0 in setupGroupSelector, then by each spinner selection.
     */
    protected RuleKind currentGroup = RuleKind.BySender;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume so that rules changed while the screen was hidden show up.
        refreshList();
    }

    protected DialogFragment createFragment(RuleKind group) {
        // Chooses by the currentGroup field; onClick passes that same value, so the argument and
        // the field agree.
        if (currentGroup == RuleKind.BySender)
            return new SenderSourceDialog();
        if (currentGroup == RuleKind.ByContent)
            return new ContentSpecifyDialog();

        // Null for Special or any other group means the add button does nothing.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored.
        if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            addRulesFromContact(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every handler below uses this repository, so it must exist before any list refresh.
        repository = new SenderRules(getActivity());

        addButton = view.findViewById(R.id.addRuleButton);
        addButton.setOnClickListener(this);
        rulesList = view.findViewById(R.id.listViewRules);
        // Registering the list lets a long press open the rule menu; onItemClick opens the same
        // menu on a plain tap.
        registerForContextMenu(rulesList);
        rulesList.setOnItemClickListener(this);

        setupGroupSelector(view);
        refreshList();
    }

    public void onRuleEvent(SmsMessage sms) {
        // The SMS sender's person field becomes the rule's display name.
        addRuleOrWarn(sms.getPerson(), sms.getAddress(), sms.getBody());
    }

    /**
     * Когда пользователь выбрал источник для правила
     * (из контактов, истории смс и т.д.)
     */
    public void onSourcePicked(PickerSource source) {

        if (source == PickerSource.Contacts) {
            pickContact();
        } else if (source == PickerSource.Sms) {
            showSmsDialog();
        }
    }

    /**
     * Когда пользователь выбрал пункт контекстного меню.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.rule_menu_delete) {
            // info.id is the adapter item id, which RuleListAdapter sets to the rule id.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            repository.deleteRule(info.id);
            refreshList();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Try add new rule.
     * @return True if added, false otherwise (added rule already exists).
     */
    protected boolean tryAddRule(String displayName, String address, String messageBody) {
        // A null result counts as not added, and callers show the already-exists message for it.
        Rule rule = repository.addRule(
                getAction(),
                displayName,
                address);
        return rule != null;
    }

    public void addContentRule(String pattern) {
        // An empty pattern is ignored without any message.
        if (pattern.equals(""))
            return;

        Rule rule = new Rule(
                getAction(),
                RuleScope.ByContent,
                pattern);
        // A null result from saveRule is reported as a duplicate; the list is refreshed either
        // way.
        if (repository.saveRule(rule) == null)
            Toast.makeText(getActivity(), R.string.error_rule_already_exist, Toast.LENGTH_LONG).show();

        refreshList();
    }

    protected void setupGroupSelector(View view) {
        Spinner sp = view.findViewById(R.id.spinnerRulesGroup);
        groupSelector = new RuleGroupSelector(sp, getActivity(), getAction());
        groupSelector.setOnSelectedListener(this);
        // The list starts on the first spinner entry, so it matches the spinner before any
        // selection event arrives.
        currentGroup = groupSelector.groupAt(0);
    }

    protected abstract RuleAction getAction();

    protected int getLayoutId() {
        return R.layout.rules_page;
    }

    protected void refreshList() {
        // Each refresh builds a new adapter, so the rows and contact names are reloaded from
        // scratch.
        RuleListAdapter adapter = new RuleListAdapter(
                getActivity(),
                repository.queryRules(currentGroup, getAction()));
        rulesList.setAdapter(adapter);
    }

    private void showSmsDialog() {
        SmsSelectDialog newFragment = new SmsSelectDialog();
        // Setting the target fragment lets the dialog call back into this fragment.
        newFragment.setTargetFragment(RulesFragment.this, 0);
        try {
            newFragment.show(getFragmentManager(), "sms");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Add rule from number.
     */
    private void addRuleOrWarn(String displayName, String address, String messageBody) {
        if (!tryAddRule(displayName, address, messageBody))
            Toast.makeText(getActivity(), R.string.error_rule_already_exist, Toast.LENGTH_LONG).show();

        refreshList();
    }

    /**
     * Handle add button click.
     */
    @Override
    public void onClick(View v) {
        DialogFragment newFragment = createFragment(currentGroup);

        // If add button not work for the current filter
        if (newFragment == null)
            return;

        // The dialog's results come back to this fragment, through whichever callback suits the
        // group.
        newFragment.setTargetFragment(RulesFragment.this, 0);
        newFragment.show(getFragmentManager(), "rule group");
    }

    /**
     * Prepare context menu (click on the rule of listview).
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.rule_edit_menu, menu);
    }

    /**
     * Click on the rule of listview.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap opens the same context menu as a long press.
        getActivity().openContextMenu(view);
    }

    // Handle select group of rules
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Changing group reloads the list for the new group and the same action.
        currentGroup = groupSelector.groupAt(position);
        refreshList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    // Handle pick contact.

    /**
     * Handle add rules by contacts (open picker contact activity).
     */
    private void pickContact() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // The chosen contact arrives in onActivityResult under pickRequestCode.
            startActivityForResult(intent, pickRequestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(),
                    "ActivityNotFoundException: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Add to black list phones from contact.
     */
    private void addRulesFromContact(Uri contactUri) {
        ContactInfo contact =
                new ContactsReader(getActivity()).loadContact(contactUri);

        // With no numbers, the loop below adds nothing, so the already-exists message follows this
        // one.
        if (contact.getPhoneNumbers().size() == 0) {
            Toast.makeText(getActivity(),
                    R.string.error_no_number_in_contact,
                    Toast.LENGTH_LONG).show();
        }

        int addedCount = 0;
        for (PhoneNumber phone : contact.getPhoneNumbers()) {
            // Each number of the contact becomes its own rule with an empty message body; in the
            // Forbid screen each new one is also reported.
            if (tryAddRule(
                    contact.getDisplayName(),
                    phone.getNumber(),
                    "")
            )
                addedCount++;
        }

        // For example, three numbers with one new gives addedCount 1, so no message is shown and
        // the two duplicates pass silently.
        if (addedCount == 0)
            Toast.makeText(getActivity(), R.string.error_rule_already_exist, Toast.LENGTH_LONG).show();
        refreshList();
    }
}
