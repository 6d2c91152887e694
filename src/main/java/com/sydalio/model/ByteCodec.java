package com.sydalio.model;

import android.util.Base64;

/**
 * Bytes as text: Base64 for stored PDUs (its alphabet has no "_", which SmsRecord joins them
 * with) and lowercase hex for digests.
 */
public class ByteCodec {

	public static String encodeBytes(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static byte[] decodeBytes(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}

	public static String encodeHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask keeps the value in 0..255: byte -1 gives "ff" and not "ffffffff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
