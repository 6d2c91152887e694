/*
 * Maps rule group kinds to their localized display names and back, reading the strings from
 * resources on each call. namesFor builds the ordered list shown to the user, and groupFromName
 * turns a shown name back into its kind by comparing it with the same strings.
 */
package com.sydalio.ui.rules;

import android.content.Context;

import com.sydalio.R;
import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleKind;

public class RuleGroupNames {

    public RuleGroupNames(Context context) {
        this.context = context;
    }

    public RuleKind groupFromName(String name) {

        // Matching is exact string equality against the current resource text.
        if (name.equals(getSenderGroupName()))
            return RuleKind.BySender;
        else if (name.equals(getContentGroupName()))
            return RuleKind.ByContent;
        else if (name.equals(getSpecialGroupName()))
            return RuleKind.Special;
        // A name that matches no group yields null.
        return null;
    }

    public String getContentGroupName() {
        return context.getString(R.string.rule_group_by_content);
    }

    /**
     * Order matters, because callers look names up by position: Allow gets sender and content, and
     * any other action also gets Special as a third entry.
     */
    public String[] namesFor(RuleAction action) {
        if (action == RuleAction.Allow) {
            return new String[]{
                    getSenderGroupName(),
                    getContentGroupName()
            };
        } else {
            return new String[]{
                    getSenderGroupName(),
                    getContentGroupName(),
                    getSpecialGroupName()
            };
        }
    }

    public String getSenderGroupName() {
        return context.getString(R.string.rule_group_by_sender);
    }


    public String getSpecialGroupName() {
        return context.getString(R.string.rule_group_special);
    }

    private Context context;
}
