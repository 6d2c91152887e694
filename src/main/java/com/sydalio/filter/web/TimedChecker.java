/*
 * Runs the online check on its own thread and waits at most timeoutMs before parsing the reply
 * that the shared WebChecker holds. ServerResponseParser then decides the verdict and notifies the
 * listener for spam, and an interrupted wait gives Unknown.
 */
package com.sydalio.filter.web;

import android.content.Context;

import com.sydalio.filter.MessageCheckListener;
import com.sydalio.filter.MessageChecker;
import com.sydalio.filter.SmsMessageGroup;
import com.sydalio.log.AppLog;
import com.sydalio.model.rule.Rule;
import com.sydalio.filter.verdict.Verdict;

public class TimedChecker implements MessageChecker {

    private WebChecker webChecker;
    private long timeoutMs;
    private ServerResponseParser parser;

    public TimedChecker(Context context, MessageCheckListener listener, int spamThreshold, long timeoutMs) {
        parser = new ServerResponseParser(context, listener, spamThreshold);
        webChecker = new WebChecker(context);
        this.timeoutMs = timeoutMs;
    }

    @Override
    public Rule findMatchingRule(SmsMessageGroup sms) {
        throw new IllegalStateException("method not implemented");
    }

    @Override
    public Verdict checkMessage(SmsMessageGroup sms) {
        Thread t = new WebCheckThread(sms, webChecker);
        t.start();
        try {
            // join returns when the thread ends or when timeoutMs passes, without telling which;
            // the thread is not stopped, and a timeout of 0 waits without limit.
            t.join(timeoutMs);
            AppLog.debug("checked");
            // Reads whatever reply the WebChecker holds at this moment, which may be null if no
            // request has finished yet.
            Verdict verdict = parser.checkResponse(sms, webChecker.getLastResponse());
            AppLog.debug("" + verdict.name());
            return verdict;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AppLog.debug("not checked");
        return Verdict.Unknown;
    }

    /**
     * Only calls checkWeb, whose boolean result is not kept; the caller reads the reply through
     * getLastResponse instead.
     */
    private class WebCheckThread extends Thread {
        SmsMessageGroup sms;
        WebChecker checker;

        public WebCheckThread(SmsMessageGroup sms, WebChecker checker) {
            this.sms = sms;
            this.checker = checker;
        }

        @Override
        public void run() {
            checker.checkWeb(sms);
        }
    }
}
