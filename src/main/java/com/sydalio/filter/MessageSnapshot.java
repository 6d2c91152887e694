package com.sydalio.filter;

import com.sydalio.filter.verdict.Verdict;
import com.sydalio.model.ByteCodec;

import java.io.Serializable;

/**
 * The PDUs of one broadcast with the verdict the receiver reached, handed to the handling service
 * as an intent extra.
 */
public class MessageSnapshot implements Serializable {

	private final String[] pdus;
	private final Verdict result;

	public MessageSnapshot(byte[][] pdus, Verdict result) {
		// PDUs are kept as Base64 strings; getPdusDecoded returns the same bytes in the same
		// order.
		this.pdus = new String[pdus.length];
		for (int i = 0; i < pdus.length; i++) {
			this.pdus[i] = ByteCodec.encodeBytes(pdus[i]);
		}
		this.result = result;
	}

	public byte[][] getPdusDecoded() {
		byte[][] decoded = new byte[pdus.length][];
		for (int i = 0; i < pdus.length; i++) {
			decoded[i] = ByteCodec.decodeBytes(pdus[i]);
		}
		return decoded;
	}

	public Verdict getResult() {
		return result;
	}
}
