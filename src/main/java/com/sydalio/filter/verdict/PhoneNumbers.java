package com.sydalio.filter.verdict;

/**
 * Sender addresses in the forms the app keeps: normalized to match rules and contacts, decoded to
 * show, store and answer.
 */
public class PhoneNumbers {

	/**
	 * A phone number loses its spaces, dashes, dots and brackets, e.g. "+1 (555) 123-4567" becomes
	 * "+15551234567"; an alphanumeric sender such as "MyBank" is kept as it is.
	 */
	public static String normalize(String number) {
		String decoded = decode(number);
		// Needs at least one digit and nothing but number punctuation; "" and "MyBank" fail and
		// are returned unchanged.
		if (!decoded.matches("[0-9+ ()./-]*[0-9][0-9+ ()./-]*")) {
			return decoded;
		}
		return decoded.replaceAll("[ ()./-]", "");
	}

	/**
	 * A missing address (null, as the network gives for hidden senders) becomes "", so it can be
	 * shown and stored; surrounding spaces are dropped.
	 */
	public static String decode(String sender) {
		if (sender == null) {
			return "";
		}
		return sender.trim();
	}
}
