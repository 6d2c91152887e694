/*
 * Formats a Calendar as hour:minute day/month/year text, padding only the minute to two digits.
 */
package com.sydalio.util;

import java.util.Calendar;

public class DateFormatter {

	private static String padTwoDigits(int number) {
		// Example: 7 becomes "07", while values of 10 and above are unchanged.
		return (number < 10) ? "0" + number : number + "";
	}

	public static String formatDateTime(Calendar date) {
		int minute = date.get(Calendar.MINUTE);
		// Calendar months start at zero, so January (0) is shown as 1.
		int oneBasedMonth = date.get(Calendar.MONTH) + 1;
		return date.get(Calendar.HOUR_OF_DAY) + ":" + padTwoDigits(minute) + " " + date.get(Calendar.DAY_OF_MONTH)
				+ "/" + oneBasedMonth + "/" + date.get(Calendar.YEAR);
	}

}
