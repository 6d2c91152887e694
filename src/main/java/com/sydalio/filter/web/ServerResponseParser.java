/*
 * Turns the JSON text from the check endpoint into a Verdict and, for spam, tells the
 * MessageCheckListener the reason and vote counts. checkResponse first uses the top-level is_spam
 * flag. When that is neither 0 nor 1, it weighs the spam and not_spam counts of the "message"
 * object, then those of the "sender" object, through calculateVerdict and the threshold. The
 * latest verdict is kept in a field that every call overwrites.
 */
package com.sydalio.filter.web;

import android.content.Context;

import com.sydalio.filter.FilterListener;
import com.sydalio.filter.MessageCheckListener;
import com.sydalio.filter.SmsMessageGroup;
import com.sydalio.log.AppLog;
import com.sydalio.filter.verdict.FilterReason;
import com.sydalio.filter.verdict.Verdict;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseParser implements FilterListener {
    private Verdict verdict = Verdict.Unknown;
    private MessageCheckListener listener;
    /**
     * A percentage compared against spamRatio * 100.
     */
    private int spamThreshold;
    private final Context context;

    public ServerResponseParser(Context context, MessageCheckListener listener, int spamThreshold) {
        this.context = context;
        this.listener = listener;
        this.spamThreshold = spamThreshold;
    }

    private Verdict calculateVerdict(JSONObject root) throws JSONException {
        int spamCount = getSpamCount(root);
        int hamCount = getNotSpamCount(root);
        // No votes at all give Unknown, which lets checkResponse fall through to the next object.
        if (spamCount == 0 && hamCount == 0) return Verdict.Unknown;
        // Two or more spam votes with no not-spam votes give Spam whatever the threshold is; a
        // single spam vote gives a ratio of 1.0, or 100, and is then judged against the threshold.
        if (spamCount >= 2 && hamCount == 0) return Verdict.Spam;
        int summaryCoefficient = hamCount + spamCount;

        AppLog.debug("Summary spam coefficient - " + summaryCoefficient);
        // The double cast avoids integer division, which would give 0. For example, spam 3 and
        // not_spam 1 give 3 / 4 = 0.75, or 75, which is Spam with a threshold of 70 and NotSpam
        // with 80.
        double spamRatio = spamCount / (double)summaryCoefficient;
        AppLog.debug("Spam ration - " + spamRatio);

        if (spamRatio * 100 >= spamThreshold) {
            return Verdict.Spam;
        } else {
            return Verdict.NotSpam;
        }
    }

    private boolean applyResponse(SmsMessageGroup sms, JSONObject root, FilterReason reason) throws JSONException {
        verdict = calculateVerdict(root);
        // Returns true whenever the object decides the case, so checkResponse stops, but only Spam
        // notifies the listener.
        if(verdict == Verdict.Spam) {
            recordSpam(sms, root, reason);
            return true;
        } else if (verdict == Verdict.NotSpam) {
            return true;
        }
        return false;
    }

    private JSONObject getMessageJson(JSONObject root) throws JSONException {
        return root.getJSONObject("message");
    }

    private void recordSpam(SmsMessageGroup sms, JSONObject root, FilterReason reason) throws JSONException {
        // The counts are read again from the same object, so the listener gets the votes that
        // produced the verdict.
        int notSpam = getNotSpamCount(root);
        int spam = getSpamCount(root);
        listener.onCheckResult(sms, reason, spam, notSpam);
    }

    private int getNotSpamCount(JSONObject root) throws JSONException {
        return root.getInt("not_spam");
    }

    private JSONObject getSenderJson(JSONObject root) throws JSONException {
        return root.getJSONObject("sender");
    }

    private int getSpamCount(JSONObject root) throws JSONException {
        return root.getInt("spam");
    }


    private Verdict parseIsSpam(JSONObject root) throws JSONException {
        // A missing is_spam key throws JSONException, so the message and sender counts are never
        // consulted and the result is Unknown.
        int status = root.getInt("is_spam");
        if (status == 1) {
            return Verdict.Spam;
        } else if (status == 0) {
            return Verdict.NotSpam;
        } else {
            return Verdict.Unknown;
        }
    }

    public Verdict checkResponse(SmsMessageGroup sms, String responseString) {
        JSONObject root = null;
        try {
            root = new JSONObject(responseString);
            verdict = parseIsSpam(root);
            if(verdict == Verdict.Spam) {
                // A spam flag from the server is reported with fixed counts of 1 spam and 0
                // not-spam.
                listener.onCheckResult(sms, FilterReason.OnlineByServerResponse, 1, 0);
            } else if(verdict == Verdict.NotSpam) {
                // nothing
            } else if (applyResponse(sms, getMessageJson(root), FilterReason.OnlineByContent)) {
                // handled inside if
            } else if (applyResponse(sms, getSenderJson(root), FilterReason.OnlineBySender)) {
                // handled inside if
            } else {
                verdict = Verdict.Unknown;
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            verdict = Verdict.Unknown;
        }
        return verdict;
    }
}
