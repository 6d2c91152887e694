/*
 * Sends spam or not-spam feedback for one message through ApiClient, passing the action name
 * "spam" or "not_spam" with the raw sender and body, which ApiClient hashes.
 */
package com.sydalio.filter.web;

import android.content.Context;

import org.json.JSONObject;

public class ReportSender {
    private ApiClient apiClient;

    public ReportSender(Context context) {
        apiClient = new ApiClient(context);
    }

    private void sendReport(String sender, String body, String action) {
        try {
            String response = apiClient.submit(action, sender, body);
            new JSONObject(response).getString("status");
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

    }

    public void reportNotSpam(String sender, String body) {
        sendReport(sender, body, "not_spam");
    }

    public void reportSpam(String sender, String body) {
        sendReport(sender, body, "spam");
    }

}
