/*
 * Wraps a spinner so that it shows the group names for one rule action and turns a selected
 * position back into a rule kind. The constructor fills the adapter at once, and groupAt rebuilds
 * the same name list to find the kind by index. Both therefore depend on namesFor returning the
 * names in a fixed order.
 */
package com.sydalio.ui.rules;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleKind;

public class RuleGroupSelector {

    public RuleGroupSelector(Spinner spinner,
                             Context context,
                             RuleAction action) {
        groupNames = new RuleGroupNames(context);
        this.spinner = spinner;
        this.context = context;
        this.action = action;
        setupAdapter();
    }

    public RuleKind groupAt(int index) {
        // An index past the end falls back to the first group: for example, index 2 with Allow,
        // which has two names, gives the sender group.
        if (index >= groupNames.namesFor(action).length)
            index = 0;

        // The name list is rebuilt here and mapped back through groupFromName, not stored from
        // setupAdapter.
        String groupName = groupNames.namesFor(action)[index];
        return groupNames.groupFromName(groupName);
    }

    protected void setupAdapter() {
        ArrayAdapter<CharSequence> spAdapter = new ArrayAdapter<CharSequence>(
                context, android.R.layout.simple_spinner_item, groupNames.namesFor(action));
        // The closed spinner and its drop-down list use separate platform item layouts.
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spAdapter);
    }

    public void setOnSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    private Spinner spinner;
    private Context context;
    private RuleGroupNames groupNames;
    private RuleAction action;
}
