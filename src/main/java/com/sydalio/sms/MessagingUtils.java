package com.sydalio.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sydalio.core.handling.messages.SmsSender;
import com.sydalio.filter.SenderRules;
import com.sydalio.filter.verdict.PhoneNumbers;
import com.sydalio.model.rule.Rule;
import com.sydalio.model.rule.RuleAction;
import com.sydalio.model.rule.RuleScope;

/**
 * Static helpers for the SMS screens: deleting a thread, the per-sender forbid rule, and
 * composing.
 */
public class MessagingUtils {

	/**
	 * Asks with the given title and question, then deletes the messages at uri (a thread) from the
	 * SMS store and runs afterDelete, if given.
	 */
	public static void showDeleteThreadDialog(final Activity activity, final Uri uri, int titleRes, int questionRes,
			final Runnable afterDelete) {
		new AlertDialog.Builder(activity)
				.setTitle(titleRes)
				.setMessage(questionRes)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deleting the thread uri removes every message of the thread. Nothing is
						// deleted and afterDelete never runs when the user answers no.
						activity.getContentResolver().delete(uri, null, null);
						if (afterDelete != null)
							afterDelete.run();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	private static Rule findForbidRule(SenderRules rules, String number) {
		// The rule is looked up by the normalized number, with sender scope and forbid action.
		return rules.findRule(PhoneNumbers.normalize(number), RuleScope.BySender, RuleAction.Forbid);
	}

	/** Whether a forbid rule exists for this sender. */
	public static boolean isFiltered(Context context, String number) {
		return findForbidRule(new SenderRules(context), number) != null;
	}

	/** Adds a forbid rule for this sender, or deletes the one it has. */
	public static void toggleSpamFilter(Context context, String number) {
		SenderRules rules = new SenderRules(context);
		Rule rule = findForbidRule(rules, number);
		// Each call reverses the previous one: no rule adds one, an existing rule is deleted by
		// its id.
		if (rule == null)
			rules.addForbidRule(number);
		else
			rules.deleteRule(rule.getId());
	}

	/** An intent to write an SMS to recipient (null: to be chosen), as SmsSender builds it. */
	public static Intent newComposeIntent(Context context, String recipient) {
		return new SmsSender(context).createSmsIntent(recipient);
	}
}
