package com.sydalio.filter;

import android.content.Context;
import android.telephony.SmsMessage;

import com.sydalio.filter.verdict.PhoneNumbers;
import com.sydalio.filter.verdict.SmsRecord;
import com.sydalio.log.AppLog;
import com.sydalio.sms.SmsPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of one incoming message: all PDUs of a broadcast that came from the same sender, in
 * arrival order.
 */
public class SmsMessageGroup {

	private final List<SmsMessage> messages = new ArrayList<SmsMessage>();
	// a forwarded message's real sender and text, read from its body; null when not forwarded
	private String forwardedSender;
	private String forwardedBody;

	private SmsMessageGroup() {
	}

	/**
	 * Rebuilds a message from its stored PDUs, e.g. a queued record.
	 */
	public SmsMessageGroup(byte[][] pdus) {
		for (SmsMessage message : PduConverter.createSmsMessages(pdus)) {
			messages.add(message);
		}
	}

	/**
	 * One group per sender, in the order the senders first appear; a sender's parts keep their
	 * order, so a multi-part message reads as one body.
	 */
	public static List<SmsMessageGroup> groupBySender(SmsMessage[] messages) {
		// LinkedHashMap keeps senders in first-seen order. A null address is a key too, so hidden
		// senders form one group.
		Map<String, SmsMessageGroup> groups = new LinkedHashMap<String, SmsMessageGroup>();
		for (SmsMessage message : messages) {
			String sender = message.getOriginatingAddress();
			SmsMessageGroup group = groups.get(sender);
			if (group == null) {
				group = new SmsMessageGroup();
				groups.put(sender, group);
			}
			group.messages.add(message);
		}
		return new ArrayList<SmsMessageGroup>(groups.values());
	}

	/**
	 * With forwarding on, a message forwarded by another phone as "number: text" counts as from
	 * that number, with that text. Returns this group.
	 */
	public SmsMessageGroup applyForwarding(Context context) {
		String body = joinBodies();
		// The joined body is searched, so a prefix split across parts is still found.
		if (new SmsPreferences(context).isForwardingEnabled() && body.contains(":")) {
			// For example, "+15551234567: Hello" gives the sender "+15551234567".
			Matcher matcher = Pattern.compile("([0-9a-zA-Z+]+):").matcher(body);
			if (matcher.find()) {
				forwardedSender = matcher.group(1);
				AppLog.debugWithTag("SmsMessageGroup", "found forwarding sms number: (" + forwardedSender + ")");
				// also strip it!
				matcher = Pattern.compile("^[0-9a-zA-Z+]+: (.*)").matcher(body);
				if (matcher.find()) {
					forwardedBody = matcher.group(1);
				}
			}
		}
		return this;
	}

	/**
	 * The record, holding a forwarded message's real sender and text.
	 */
	public <T extends SmsRecord> T withForwarding(T record) {
		if (forwardedSender != null) {
			// getBody gives the stripped text when it was found, else the whole body.
			record.setSenderAndBody(forwardedSender, getBody());
		}
		return record;
	}

	/**
	 * The sender in the normalized form that rules and contacts are matched with.
	 */
	public String getSenderNumber() {
		// The first part's address stands for the group; groupBySender puts only one address in
		// each group.
		return PhoneNumbers.normalize(forwardedSender != null ? forwardedSender : messages.get(0).getOriginatingAddress());
	}

	/**
	 * The sender as the network shows it.
	 */
	public String getDisplayAddress() {
		return forwardedSender != null ? forwardedSender : messages.get(0).getDisplayOriginatingAddress();
	}

	public String getBody() {
		return forwardedBody != null ? forwardedBody : joinBodies();
	}

	private String joinBodies() {
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			// Parts are joined with no separator, in arrival order.
			body.append(message.getMessageBody());
		}
		return body.toString();
	}

	public List<SmsMessage> getMessages() {
		// The group's own list, not a copy.
		return messages;
	}
}
