package com.sydalio.filter;

import android.telephony.SmsMessage;

import com.sydalio.filter.verdict.PhoneNumbers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parts of one incoming message: all PDUs of a broadcast that came from the same sender, in
 * arrival order.
 */
public class SmsMessageGroup {

	private final List<SmsMessage> messages = new ArrayList<SmsMessage>();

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
	 * The sender in the normalized form that rules and contacts are matched with.
	 */
	public String getSenderNumber() {
		return PhoneNumbers.normalize(messages.get(0).getOriginatingAddress());
	}

	/**
	 * The sender as the network shows it.
	 */
	public String getDisplayAddress() {
		return messages.get(0).getDisplayOriginatingAddress();
	}

	public String getBody() {
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			body.append(message.getMessageBody());
		}
		return body.toString();
	}

	public List<SmsMessage> getMessages() {
		return messages;
	}
}
