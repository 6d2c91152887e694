package com.sydalio.filter;

import com.sydalio.filter.verdict.Verdict;

/**
 * Turns a filter server reply for a message into a verdict.
 */
public interface FilterListener {

	/**
	 * responseString is the server's reply text for this one message group.
	 */
	Verdict checkResponse(SmsMessageGroup sms, String responseString);
}
