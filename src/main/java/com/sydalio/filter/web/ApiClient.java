/*
 * Sends hashed SMS data to a fixed HTTPS spam-check endpoint as a URL-encoded form POST and
 * returns the raw response body as text. submit builds the ordered parameter map, post opens the
 * connection and writes the body produced by encodeParams, and readStream collects the reply. The
 * country code is read once from the device locale when the client is built.
 */
package com.sydalio.filter.web;

import android.content.Context;
import android.net.Uri;

import com.sydalio.log.FileLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiClient {
    private String countryCode;
    private HashHelper hasher;

    public ApiClient(Context context) {
        hasher = new HashHelper(context);
        // Captured once, so later locale changes are not reflected, and Locale.getCountry gives an
        // empty string when the locale has no country.
        countryCode = context.getResources().getConfiguration().locale.getCountry();
    }

    private String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // Each line gets '\n' appended, so a reply without a trailing newline gains one; the
        // reader uses the platform default charset.
        while ((line = reader.readLine()) != null) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    private byte[] encodeParams(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // The separator goes before every entry but the first: {action=check, country=a b}
            // becomes "action=check&country=a+b", because URLEncoder turns spaces into '+'.
            if (result.length() != 0) result.append('&');
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append('=');
            // String.valueOf turns a null value, such as a failed hash, into the text "null".
            result.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return result.toString().getBytes("UTF-8");
    }


    private String post(Map<String, Object> params) throws IOException {
        FileLogger.logLocation();
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("sms-filter.example")
                .appendPath("antispam").appendPath("check_json_13.php")
                .build();
        URL url = new URL(uri.toString());
        FileLogger.log("Open connection");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        // The connect timeout and the read timeout are each 8000 ms.
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        try {
            conn.setDoOutput(true);
            FileLogger.log("Before getPostData(params)");
            byte[] postData = encodeParams(params);
            conn.getOutputStream().write(postData);
            FileLogger.log("Do request");
            // getInputStream sends the request and throws IOException for HTTP error statuses,
            // which reaches the caller.
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String response = readStream(in);
            FileLogger.log("Response: " + response);
            return response;
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            conn.disconnect();
        }
    }

    public String submit(String action, String sender, String message) throws IOException {
        // LinkedHashMap keeps insertion order, so the form fields are sent in exactly this order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("action", action);
        // Sender, message and device id leave the device only as SHA-256 hex digests, while the
        // country is sent as is.
        params.put("sender", hasher.hashSender(sender));
        params.put("message", hasher.hashMessage(message));
        params.put("id_phone", hasher.hashDeviceId());
        params.put("country", countryCode);
        return post(params);
    }
}
