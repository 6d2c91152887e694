/*
 * Offers two blocking rules that need no sender: block all messages not from contacts, or all
 * messages without a number. The chosen row becomes a RuleScope that is passed to the target
 * ForbidRulesFragment's addScopeRule after the dialog closes.
 */
package com.sydalio.rule.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sydalio.R;
import com.sydalio.model.rule.RuleScope;
import com.sydalio.ui.rules.ForbidRulesFragment;

public class SpecialRuleDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Row order here must match the switch in onClick: row 0 is not-from-contacts, row 1 is
     * without-number.
     */
    private String[] getOptions(){
        return new String[]{
                getString(R.string.rule_block_all_not_from_contacts),
                getString(R.string.rule_block_all_without_number)};
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rule_group_special)
                .setItems(getOptions(), this)
                .create();
    }

    public void onClick(DialogInterface dialog, int which) {

        // Starts as ForAllNotFromContacts so any row other than 0 or 1 still adds that rule.
        RuleScope scope = RuleScope.ForAllNotFromContacts;
        // The target must be a ForbidRulesFragment; any other target raises an exception.
        if (getTargetFragment() instanceof ForbidRulesFragment) {
            ForbidRulesFragment fragment = (ForbidRulesFragment) getTargetFragment();
            switch (which) {

                case 0:
                    scope = RuleScope.ForAllNotFromContacts;
                    break;
                case 1:
                    scope = RuleScope.ForAllWithoutNumber;
                    break;
                default:
                    break;
            }
            // The dialog closes before the rule is added.
            dismiss();
            fragment.addScopeRule(scope);
        } else {
            throw new RuntimeException("this dialog can be shown only from RulePage");
        }
    }
}
