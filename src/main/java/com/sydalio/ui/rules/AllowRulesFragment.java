/*
 * Supplies the Allow action, so the shared rules screen lists and adds allowing rules.
 */
package com.sydalio.ui.rules;

import com.sydalio.model.rule.RuleAction;

public class AllowRulesFragment extends RulesFragment {

    @Override
    protected RuleAction getAction() {
        return RuleAction.Allow;
    }

}
