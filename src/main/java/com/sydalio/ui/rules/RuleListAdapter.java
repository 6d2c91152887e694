/*
 * Renders each rule as one line of text in a simple list item. The line is a prefix for the two
 * catch-all scopes, then the rule pattern, then, for sender rules, the matching contact's display
 * name in parentheses. Item ids come from the rule ids, so context-menu callbacks receive the
 * stored id of the row.
 */
package com.sydalio.ui.rules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalio.R;
import com.sydalio.model.rule.Rule;
import com.sydalio.model.rule.RuleScope;
import com.sydalio.platform.contacts.ContactInfo;
import com.sydalio.platform.contacts.ContactLookup;

import java.util.List;

public class RuleListAdapter extends ArrayAdapter<Rule> {

    /**
     * Created once per adapter and queried for every sender row as it is bound.
     */
    ContactLookup contactResolver;

    public RuleListAdapter(Context ctx, List<Rule> rules) {
        super(ctx, android.R.layout.simple_list_item_1, rules);
        contactResolver = new ContactLookup(ctx);
    }

    @Override
    public long getItemId(int position) {
        Rule rule = getItem(position);
        // Exposing the rule id here is what lets the delete menu remove the right stored rule.
        return rule.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Recycled rows are reused; a new row is inflated only when there is none to recycle.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(android.R.layout.simple_list_item_1, null);
        } else {
            view = convertView;
        }

        Rule rule = getItem(position);

        TextView text = view.findViewById(android.R.id.text1);
        String ruleString = describeRule(rule);
        text.setText(ruleString);

        return view;
    }

    private String describeRule(Rule rule) {
        String ruleString = "";

        // For example, a ForAllNotFromContacts rule with an empty pattern shows only the prefix
        // text.
        if (rule.getScope() == RuleScope.ForAllWithoutNumber)
            ruleString += getContext()
                    .getString(R.string.rule_block_all_without_number);
        else if (rule.getScope() == RuleScope.ForAllNotFromContacts)
            ruleString += getContext()
                    .getString(R.string.rule_block_all_not_from_contacts);

        ruleString += rule.getPattern();

        ruleString += contactSuffix(rule);

        return ruleString;
    }

    private String contactSuffix(Rule rule) {
        // Content and catch-all rules skip the contact lookup entirely.
        if (rule.getScope() != RuleScope.BySender)
            return "";

        // The pattern is looked up as a phone number each time the row is bound.
        ContactInfo contact = contactResolver.findContact(
                rule.getPattern());

        // With a match, pattern "+100" and display name "Support" render as "+100 (Support)"; with
        // no match, the pattern stands alone.
        if (contact != null) {
            return " (" + contact.getDisplayName() + ")";
        } else {
            return "";
        }
    }
}
