/*
 * Turns sender, message text and device id into SHA-256 hex strings for the API requests, all
 * through one shared helper.
 */
package com.sydalio.filter.web;

import android.content.Context;

import com.sydalio.filter.DeviceIdProvider;
import com.sydalio.model.ByteCodec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {
    private final DeviceIdProvider deviceInfo;

    public HashHelper(Context context) {
        deviceInfo = new DeviceIdProvider(context);
    }

    private String readDeviceId() {
        return deviceInfo.getDeviceId();
    }

    private String sha256(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, which is UTF-8 on Android, so the
            // digest of non-ASCII text depends on it.
            byte[] hash = digest.digest(str.getBytes());
            return ByteCodec.encodeHex(hash);
        } catch (NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable the result is null, and a null input string throws
            // NullPointerException instead.
            e.printStackTrace();
        }
        return null;
    }

    public String hashDeviceId() {
        return sha256(readDeviceId());
    }

    public String hashMessage(String text) {
        return sha256(text);
    }

    public String hashSender(String sender) {
        return sha256(sender);
    }
}
