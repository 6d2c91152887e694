/*
 * Wraps a number string with value equality, so sets of these objects compare by text.
 */
package com.sydalio.platform.contacts;

public class PhoneNumber {
	private String number;

	public PhoneNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public boolean equals(Object o) {
		// Two null numbers are equal, while a null and a non-null number are not.
		if (o==null || !(o instanceof PhoneNumber)) return false;
		else if (number == null && ((PhoneNumber)o).number == null) return true;
		else if (number == null) return false; 
		return number.equals(((PhoneNumber)o).number);
	}

	@Override
	public int hashCode() {
		// The hash follows the text, so changing a number while it sits in a HashSet leaves it
		// filed under its old hash.
		if (number == null) return 0;
		else return number.hashCode();
	}
}
