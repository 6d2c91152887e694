/*
 * Holds one SMS, possibly made of several parts, as sender, body, timestamp and the raw PDUs kept
 * as one text. Built from received messages, it joins the parts' bodies and encoded PDUs, and
 * getPdus splits that text back into byte arrays.
 */
package com.sydalio.filter.verdict;

import android.telephony.SmsMessage;

import com.sydalio.model.BaseRecord;
import com.sydalio.model.ByteCodec;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SmsRecord extends BaseRecord {

	protected String sender;
	protected String body;
	protected String pduText;
	protected Calendar timestamp;

	public SmsRecord(long id, String sender, String body, long millis, String pduText) {
		super(id);
		this.pduText = pduText;
		this.sender = sender;
		this.body = body;
		timestamp = Calendar.getInstance();
		timestamp.setTimeInMillis(millis);
	}

	public SmsRecord(long id, List<SmsMessage> messages) {
		super(id);
		pduText = joinPdus(messages);
		sender = firstSender(messages);
		body = concatBodies(messages);

		timestamp = Calendar.getInstance();
		timestamp.setTimeInMillis(timestamp.getTimeInMillis());
	}

	/**
	 * Parts are joined in list order with no separator between them.
	 */
	private String concatBodies(List<SmsMessage> messages) {

		String result = "";
		for (SmsMessage m : messages) {
			result += m.getMessageBody();
		}
		return result;
	}

	private static String encodeBytes(byte[] bytes) {
		return ByteCodec.encodeBytes(bytes);
	}
	
	private List<String> nonEmptyParts(String[] parts)
	{
		List<String> result = new ArrayList<String>();
		for (String part: parts) {
			if (!part.equals("")) {
				result.add(part);
			}
		}
		return result;
	}
	
	/**
	 * An empty list gives an empty sender rather than failing on get(0).
	 */
	private String firstSender(List<SmsMessage> messages) {
		if (messages.size() == 0) {
			return "";
		}
		return messages.get(0).getOriginatingAddress();
	}

	// Each encoded PDU is prefixed with "_", so the text starts with a separator
	private String joinPdus(List<SmsMessage> messages) {
		String result = "";
		for (SmsMessage m : messages) {
			result += "_" + encodeBytes(m.getPdu());
		}
		return result;
	}

	/**
	 * A forwarded message keeps the sender and text read from its body (SmsMessageGroup).
	 */
	public void setSenderAndBody(String sender, String body) {
		this.sender = sender;
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Decodes the sender as last set, so after setSenderAndBody this is the forwarded sender.
	 */
	public String getDecodedSender() {
		return PhoneNumbers.decode(sender);
	}

	public byte[][] getPdus() {
		// Two PDUs encoded as "AB" and "CD" are stored as "_AB_CD". Splitting gives "", "AB" and
		// "CD"; the empty piece is dropped and two arrays come back. An empty pduText gives zero
		// arrays. The split works only while no encoded PDU contains an underscore.
		List<String> parts = nonEmptyParts(pduText.split("_"));
		byte[][] result = new byte[parts.size()][];
		for (int i = 0; i < parts.size(); i++) {
			result[i] = ByteCodec.decodeBytes(parts.get(i));
		}
				
		return result;
	}

	public String getPduText() {
		return pduText;
	}

	public Calendar getTimestamp() {
		return timestamp;
	}
}
