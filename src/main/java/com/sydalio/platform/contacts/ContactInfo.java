/*
 * Holds one contact's id, name and set of phone numbers. Each number is normalized through
 * PhoneNumbers before it enters the set, so numbers that are equal after normalizing are kept
 * once.
 */
package com.sydalio.platform.contacts;

import com.sydalio.filter.verdict.PhoneNumbers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactInfo {
	private String id = "";
	private String displayName = "";
	private HashSet<PhoneNumber> phoneNumbers = new HashSet<PhoneNumber>();
	
	public ContactInfo() {
		
	}
	
	public ContactInfo(String displayName, String number) {
		this();
		this.displayName = displayName;
		phoneNumbers.add(normalizePhone( new PhoneNumber(number)));
	}

	private PhoneNumber normalizePhone(PhoneNumber phoneNumber) {
		phoneNumber.setNumber(PhoneNumbers.normalize(phoneNumber.getNumber()));
		return phoneNumber;
	}
	
	/**
	 * Rewrites the caller's PhoneNumber objects in place before they are added.
	 */
	private void normalizePhoneNumbers(final List<PhoneNumber> items) {
		for (PhoneNumber phoneNumber : items) {
			phoneNumber.setNumber(PhoneNumbers.normalize(phoneNumber.getNumber()));
		}
	}
		
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(final String displayName) {
		this.displayName = displayName == null ? "" : displayName;
	}

	/**
	 * Normalizing must happen before addAll, because the set hashes on the number text and a
	 * number changed after insertion could no longer be found.
	 */
	public void addPhoneNumbers(final List<PhoneNumber> newPhones) {
		normalizePhoneNumbers(newPhones);
		phoneNumbers.addAll(newPhones);
	}

	/**
	 * Returns the live set, so callers can change this contact's numbers through it.
	 */
	public Set<PhoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setId(String id) {
		this.id = id;
	}
}
