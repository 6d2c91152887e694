/*
 * Casts each element of an Object array of PDUs to a byte array, and turns byte arrays into
 * platform SmsMessage objects, one per PDU in the same order.
 */
package com.sydalio.filter;

import android.telephony.SmsMessage;

public class PduConverter {
	public static SmsMessage[] createSmsMessages(byte[][] pdus) {
		SmsMessage[] messages = new SmsMessage[pdus.length];
		for (int i = 0; i < messages.length; ++i) {
			messages[i] = SmsMessage.createFromPdu(pdus[i]);
		}
		return messages;
	}

	public static byte[][] toPduArray(Object[] rawPdus) {
		byte[][] result = new byte[rawPdus.length][];
		for (int i = 0; i < rawPdus.length; ++i) {
			result[i] = (byte[]) rawPdus[i];
		}
		return result;
	}
}
