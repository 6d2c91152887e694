package com.sydalio.filter;

import com.sydalio.filter.verdict.Verdict;
import com.sydalio.model.rule.Rule;

/**
 * One way of judging a message: by the user's rules or by the filter server.
 */
public interface MessageChecker {

	/**
	 * The rule that decides this message, or null when none does.
	 */
	Rule findMatchingRule(SmsMessageGroup sms);

	/**
	 * Spam, NotSpam, or Unknown when this checker cannot decide.
	 */
	Verdict checkMessage(SmsMessageGroup sms);
}
