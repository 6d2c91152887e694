/*
 * Performs one blocking HTTPS GET to the update server and keeps the answer's url and text for
 * later reads. check clears earlier results, sends version, language and package as query
 * parameters, reads the whole body and parses it as JSON. UpdateChecker calls check on a worker
 * thread and the getters from the UI thread.
 */
package com.sydalio.update;

import android.net.Uri;

import com.sydalio.log.FileLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateFetcher {
    private int version;
    private String message;
    private String url;

    UpdateFetcher() {
        reset();
    }

    private String readStream(final InputStream inputStream)
            throws IOException {

        // InputStreamReader without a charset decodes with the platform default; each line gets a
        // newline back, so the body keeps its line breaks and ends with one.
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            builder.append(line);
            builder.append('\n');
        }
        return builder.toString();
    }

    private String fetchResponse(String language, String packageName)
            throws IOException {

        FileLogger.logLocation();
        Uri uri = new Uri.Builder().scheme("https").authority("updates.example")
                .appendPath("antispam").appendPath("check_vers")
                .appendPath("check_vers.php")
                .appendQueryParameter("vers", version + "")
                .appendQueryParameter("lang", language)
                .appendQueryParameter("package", packageName).build();
        URL url = new java.net.URL(uri.toString());
        FileLogger.log("Open connection");
        // openConnection does not contact the server; the request goes out at getInputStream,
        // which throws IOException on connection failure or an HTTP error status.
        HttpURLConnection urlConnection = (HttpURLConnection) url
                .openConnection();
        try {
            FileLogger.log("Do request");
            InputStream inputStream = new BufferedInputStream(
                    urlConnection.getInputStream());
            String response = readStream(inputStream);
            FileLogger.log("Response: " + response);
            return response;
        } finally {
            // Runs whether reading succeeds or throws, releasing the connection.
            urlConnection.disconnect();
        }
    }

    private void parseResponse(String response) {
        try {
            FileLogger.logLocation();
            JSONObject jsonObject = new JSONObject(response);
            // A missing key makes getString throw; url may already be set while message stays
            // empty, so hasUpdate still returns false.
            url = jsonObject.getString("url");
            FileLogger.log("utlToVisit - " + url);
            message = jsonObject.getString("text");
            FileLogger.log("messageToDisplay - " + message);
        } catch (JSONException e) {
            e.printStackTrace();
            FileLogger.log("Error: " + e.getMessage());
        }
    }

    private void reset() {
        url = "";
        message = "";
    }

    String getMessage() {
        return message;
    }

    void check(int versionCode, String language, String packageName)
            throws IOException {

        FileLogger.logLocation();
        // Clearing first means a failed request or bad JSON leaves both fields empty rather than
        // holding values from an earlier check.
        reset();
        version = versionCode;
        parseResponse(fetchResponse(language, packageName));
    }

    String getUrl() {
        return url;
    }

    boolean hasUpdate() {
        return !url.equals("") && !message.equals("");
    }
}
