/*
 * Specializes the shared rules screen for forbidding rules. It uses its own layout, whose
 * online-check toggle is bound to app settings, and offers an extra dialog for the Special group.
 * Each sender rule that is stored as new is also handed to a report task with its address, message
 * body and the Forbid action. Scope rules are saved with an empty pattern for the two catch-all
 * scopes only, and the list is reloaded after each change.
 */
package com.sydalio.ui.rules;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.sydalio.R;
import com.sydalio.filter.web.ReportItem;
import com.sydalio.filter.web.ReportTask;
import com.sydalio.model.rule.Rule;
import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleKind;
import com.sydalio.model.rule.RuleScope;
import com.sydalio.core.settings.AppSettings;
import com.sydalio.rule.dialog.SpecialRuleDialog;

public class ForbidRulesFragment extends RulesFragment
        implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected DialogFragment createFragment(RuleKind group) {
        if (group == RuleKind.Special)
            return new SpecialRuleDialog();
        return super.createFragment(group);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created after super.onViewCreated and before the listener is attached, so
        // onCheckedChanged always finds settings set.
        settings = new AppSettings(getActivity());

        ToggleButton tb = view.findViewById(R.id.toggleButtonOnlineCheck);
        // The saved state is applied before the listener is registered, so this initial setChecked
        // does not write the value back.
        tb.setChecked(settings.isAllowOnlineCheck());
        tb.setOnCheckedChangeListener(this);
    }

    AppSettings settings;

    public void addScopeRule(RuleScope scope) {
        // Any other scope returns silently without saving or refreshing.
        if (scope != RuleScope.ForAllNotFromContacts && scope != RuleScope.ForAllWithoutNumber)
            return;

        repository.saveRule(new Rule(RuleAction.Forbid, scope, ""));
        refreshList();
    }

    @Override
    protected boolean tryAddRule(String displayName, String address, String messageBody) {
        // Only a newly stored rule is reported; a duplicate returns false and nothing is sent.
        if (!super.tryAddRule(displayName, address, messageBody))
            return false;

        try {
            ReportTask reportTask = new ReportTask(getActivity());
            reportTask.execute(new ReportItem(address, messageBody, RuleAction.Forbid));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected RuleAction getAction() {
        return RuleAction.Forbid;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forbid_rules_page;
    }

    /**
     * Online check toggle.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settings.setAllowOnlineCheck(isChecked);
    }
}
