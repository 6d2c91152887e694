package com.sydalio.filter;

import com.sydalio.filter.verdict.FilterReason;

/**
 * Told when the online check finds spam, with the spam and not-spam report counts behind it.
 */
public interface MessageCheckListener {

	/**
	 * spam and notSpam are the report counts stored with the History record.
	 */
	void onCheckResult(SmsMessageGroup sms, FilterReason reason, int spam, int notSpam);
}
