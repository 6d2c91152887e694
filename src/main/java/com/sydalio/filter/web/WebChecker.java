/*
 * Submits a message's sender and body with the action "check" and keeps the raw reply in
 * lastResponse. TimedChecker's parser reads it from there after waiting on the worker thread.
 */
package com.sydalio.filter.web;

import android.content.Context;

import com.sydalio.filter.SmsMessageGroup;
import com.sydalio.log.AppLog;

import org.json.JSONObject;

public class WebChecker {

    private ApiClient apiClient;
    private SmsMessageGroup sms;
    private String lastResponse;
    private String lastError = "";

    public WebChecker(Context context) {
        apiClient = new ApiClient(context);
    }

    public String getLastResponse() {
        return lastResponse;
    }

    public boolean checkWeb(SmsMessageGroup sms) {
        this.sms = sms;
        AppLog.debug("check web");
        try {
            String response = apiClient.submit("check", sms.getSenderNumber(), sms.getBody());
            // Stored before parsing, so the parser still sees the reply when the status check
            // fails, and a failed submit leaves the previous reply in place.
            lastResponse = response;
            AppLog.debug(response);
            // Returns true only when status reads as "0"; getString also turns a numeric 0 into
            // "0".
            return new JSONObject(response).getString("status").equals("0");
        } catch (Exception e) {
            // Any failure is kept in lastError and reported as false.
            lastError = e.getMessage();
            e.printStackTrace();
            return false;
        }
    }
}
