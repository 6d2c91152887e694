/*
 * Holds one received SMS: the id handed to BaseRecord, the sender address, the person column, the
 * body and the time it was received.
 */
package com.sydalio.platform.sms;

import com.sydalio.model.BaseRecord;

import java.util.Calendar;

public class SmsMessage extends BaseRecord {
	private String address;
	private String person;
	private String body;
	private Calendar date;

	public SmsMessage(final long id, final String address, final String person,
			final String body, final Calendar receivingTime) {
		super(id);
		this.address = address;
		this.person = person;
		this.body = body;
		this.date = receivingTime;
	}

	public String getBody() { return this.body; }
	/**
	 * Never returns null: a missing person value comes back as an empty string.
	 */
	public String getPerson() { return this.person==null ? "" : this.person; }
	public String getAddress() { return this.address; }

}
