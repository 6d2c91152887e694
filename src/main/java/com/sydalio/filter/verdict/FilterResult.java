/*
 * Wraps an SMS record with the filtering reason, the matched text and the online spam counts.
 * ofRule derives the reason from the rule's scope, and for content rules also from the first
 * message's sender. ofReason takes a reason and counts given by the caller.
 */
package com.sydalio.filter.verdict;

import android.telephony.SmsMessage;

import com.sydalio.model.rule.Rule;

import java.util.List;

/**
 * A filtered message together with the reason, matched text and online spam and not-spam counts.
 */
public class FilterResult extends SmsRecord {

	private String text = "";
	private FilterReason reason;
	private int spamCount;
	private int notSpamCount;
	
	/**
	 * Builds a result from already known fields; the other constructor builds one from received
	 * message parts.
	 */
	public FilterResult(long id, String sender, String body, long millis, String pduText, FilterReason reason,
			String text, int spamCount, int notSpamCount) {
		super(id, sender, body, millis, pduText);
		this.reason = reason;
		this.text = text;
		this.spamCount = spamCount;
		this.notSpamCount = notSpamCount;
	}

	public FilterResult(long id, List<SmsMessage> messages, FilterReason reason,
			String text, int spamCount, int notSpamCount) {
		super(id, messages);
		this.reason = reason;
		this.text = text;
		this.spamCount = spamCount;
		this.notSpamCount = notSpamCount;
	}
		
	/**
	 * Id is 0 and both counts are 0 for rule-based results; the matched text is the rule
	 * pattern.
	 */
	public static FilterResult ofRule(List<SmsMessage> messages, Rule rule)
	{
		FilterReason reason = reasonForRule(messages, rule);		
		return new FilterResult(0, messages, reason, rule.getPattern(), 0, 0);
	}
	
	/**
	 * Reason-based results carry id 0 and an empty matched text.
	 */
	public static FilterResult ofReason(List<SmsMessage> messages, FilterReason reason, int spamCount, 
			int notSpamCount)
	{
		return new FilterResult(0, messages, reason, "", spamCount, notSpamCount);
	}
	
	private static FilterReason reasonForRule(List<SmsMessage> messages, Rule rule) {
		
		FilterReason reason = null;
		
		// The switch handles all four RuleScope values, and the Rule constructors reject a null
		// scope, so a reason is set for every rule.
		switch (rule.getScope())
		{
		case BySender:
			reason = FilterReason.OfflineBySender;
			break;			
		case ByContent:
			reason = contentReason(messages, rule);
			break;
		case ForAllWithoutNumber:
			reason = FilterReason.OfflineForAllWithoutNumber;
			break;
		case ForAllNotFromContacts:
			reason = FilterReason.OfflineForAllNotFromContacts;
			break;
		}
		
		return reason;
	}

	// A content rule whose pattern also appears in the sender address counts as a sender+content match
	private static FilterReason contentReason(List<SmsMessage> messages, Rule rule) {
		// With no messages there is no sender to test, so the sender+content reason is returned.
		if (messages.size() == 0) {
			return FilterReason.OfflineBySenderContent;
		}
		// This is a plain substring test. Pattern "BANK" against sender "BANK-INFO" gives
		// OfflineBySenderContent, and against sender "12345" it gives OfflineByMessageContent.
		if (messages.get(0).getOriginatingAddress().contains(rule.getPattern())) {
			return FilterReason.OfflineBySenderContent;
		} else {
			return FilterReason.OfflineByMessageContent;
		}
	}			
	
	public FilterReason getReason() {
		return reason;
	}
	
	public String getText() {
		return text;
	}
	
	public int getNotSpamCount() {
		return notSpamCount;
	}
	
	public int getSpamCount() {
		return spamCount;
	}		
}
