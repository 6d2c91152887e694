/*
 * Classifies incoming SMS broadcasts as spam or not and routes the messages it keeps.
 * handleMessage groups the intent's PDUs by sender, takes the first group after forwarding is
 * resolved, and dispatches by platform version. On KitKat and later only deliver actions are
 * checked, and non-spam is stored in the inbox or handed to SmsHandlingService. On older versions
 * the broadcast is aborted for spam, or so that messages can be redirected to the service.
 * lastCheckTime and spamFilter are set for each message before checkPdus reads them.
 */
package com.sydalio.sms.receivers;

import static com.sydalio.filter.verdict.Verdict.NotSpam;
import static com.sydalio.filter.verdict.Verdict.Spam;
import static com.sydalio.filter.verdict.Verdict.Unknown;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony.Sms.Intents;

import com.sydalio.SydaLioMainActivity;
import com.sydalio.filter.MessageSnapshot;
import com.sydalio.filter.PduConverter;
import com.sydalio.filter.SmsFilter;
import com.sydalio.filter.SmsInboxWriter;
import com.sydalio.filter.SmsMessageGroup;
import com.sydalio.log.AppLog;
import com.sydalio.filter.verdict.Verdict;
import com.sydalio.config.InstalledApps;
import com.sydalio.coreinherit.ServiceDialog;
import com.sydalio.coreinherit.SmsHandlingService;

import java.util.List;

public class SmsReceiver extends AbstractSmsReceiver {

    /**
     * Set by recordStartTime in dispatchMessage before any check, then passed to checkPdus.
     */
    private long lastCheckTime;
    private SmsFilter spamFilter;

    /**
     * When the setting disallows filtering, this returns NotSpam without counting. Otherwise it
     * counts the message and builds the spamFilter that checkNew needs.
     */
    private Verdict checkForSpamNew(Context context, byte[][] pdus) {
        if(!settings.isAllowSydaLio()) {
            return NotSpam;
        }
        settings.incrementTotalSmsCount();
        AppLog.debugWithTag("SmsReceiver", "checkForSpamNew");
        spamFilter = new SmsFilter(context, settings, SydaLioMainActivity.class, ServiceDialog.class);
        return checkNew(context, pdus);
    }

    private ReceiveResult handleOld(Context context, String action, byte[][] pdus, String smsFrom) {
        AppLog.debug("SmsReceive.handleOld() - " + smsFrom);
        // Before KitKat isSmsAction accepts both the received and deliver actions; any other
        // action passes through as NotSpam, uncounted.
        if (!isSmsAction(action)) {
            return new ReceiveResult(smsFrom, NotSpam);
        }

        Verdict checkResult = checkForSpamOld(context, pdus);
        AppLog.debug("SmsReceive.handleOld() checkResult - " + checkResult);

        return new ReceiveResult(smsFrom, checkResult);
    }

    private ReceiveResult dispatchMessage(Context context, String action, byte[][] pdus, String messageFrom, String body) {
        recordStartTime();

        if (InstalledApps.isKitKatOrLater()) {
            return handleNew(context, action, pdus, messageFrom, body);
        } else {
            return handleOld(context, action, pdus, messageFrom);
        }
    }

    /**
     * With sync allowed, the message goes to the handling service instead of being written to the
     * inbox here.
     */
    private void storeMessage(Context context, Verdict checkResult, byte[][] pdus, String messageFrom, String body) {
        if (settings.isSyncAllowed()) {
            transmitMessages(context, pdus, checkResult);
        } else {
            SmsInboxWriter writer = new SmsInboxWriter(context);
            writer.insertInbox(messageFrom, body);
            AppLog.debugWithTag("SmsReceiver", "Insert SMS into database: "+ messageFrom + ", "+body);
        }
    }

    private void transmitMessages(Context context, byte[][] pdus, Verdict checkResult) {
        AppLog.debug("SmsReceiver transmitMessagesToAskingService. Need to stop handling in receiver");
        // The snapshot carries the raw PDUs and the verdict to the service as the
        // "message_to_handle" extra.
        MessageSnapshot messageSnapshot = new MessageSnapshot(pdus, checkResult);
        Intent serviceIntent = new Intent(context, SmsHandlingService.class);
        serviceIntent.putExtra("message_to_handle", messageSnapshot);
        context.startService(serviceIntent);
    }

    private boolean isSmsAction(String action) {
        // On KitKat and later only the received action passes; earlier, received or deliver
        // passes, ignoring case. For example, the deliver action on KitKat fails this first test.
        if(Intents.SMS_RECEIVED_ACTION.compareToIgnoreCase(action) != 0 && InstalledApps.isKitKatOrLater()) {
            return false;
        }

        return (Intents.SMS_RECEIVED_ACTION.compareToIgnoreCase(action) == 0 || Intents.SMS_DELIVER_ACTION.compareToIgnoreCase(action) == 0);
    }

    private Verdict checkForSpamOld(Context context, byte[][] pdus) {
        if(!settings.isAllowSydaLio()) {
            return NotSpam;
        }
        settings.incrementTotalSmsCount();
        spamFilter = new SmsFilter(context, settings, SydaLioMainActivity.class, ServiceDialog.class);
        return checkOld(context, pdus);
    }

    private ReceiveResult handleNew(Context context, String action, byte[][] pdus, String messageFrom, String body) {

        Verdict checkResult = Verdict.NotSpam;

        AppLog.debugWithTag("SmsReceiver", "handleNew. Checking");

        // Only the deliver broadcast is checked and counted; a received broadcast returns NotSpam
        // unchecked.
        if(action.equals(Intents.SMS_DELIVER_ACTION)) {
            checkResult = checkForSpamNew(context, pdus);
        }

        // Spam and Unknown are never stored here, though an Unknown message may already have gone
        // to the service in checkNew.
        if (action.equals(Intents.SMS_DELIVER_ACTION) && checkResult == NotSpam) {
            storeMessage(context, checkResult, pdus, messageFrom, body);
        }

        AppLog.debugWithTag("SmsReceiver", "handleNew. Checked - " + checkResult);
        return new ReceiveResult(messageFrom, checkResult);
    }

    private void recordStartTime() {
        lastCheckTime = System.currentTimeMillis();
    }

    private Verdict checkNew(Context context, byte[][] pdus) {
        AppLog.debugWithTag("SmsReceiver", "checkNew. mainSmsFilter.check");
        Verdict verdict = spamFilter.checkPdus(pdus, lastCheckTime);
        AppLog.debugWithTag("SmsReceiver", "checkNew. mainSmsFilter.check - " + verdict);

        // The verdict always comes back unchanged; Unknown is also sent to the service when demo
        // is allowed.
        if (verdict == Spam) {
            return verdict;
        } else if (verdict == Unknown) {
            if (settings.isDemoAllowed()) {
                transmitMessages(context, pdus, verdict);
            }
        }
        return verdict;
    }

    private Verdict checkOld(Context context, byte[][] pdus) {
        AppLog.debug("SmsReceiver.checkOld()");
        Verdict verdict = spamFilter.checkPdus(pdus, lastCheckTime);

        // Aborting the ordered broadcast stops lower-priority receivers from getting it. Unknown
        // with demo allowed, or NotSpam with sync allowed, is aborted and sent to the service,
        // while NotSpam without sync passes on untouched.
        if (verdict == Spam) {
            abortBroadcast();
        } else if ( (verdict == Unknown && settings.isDemoAllowed()) || (verdict == NotSpam && settings.isSyncAllowed() )) {
            abortBroadcast();
            transmitMessages(context, pdus, verdict);
        }
        return verdict;
    }

    @Override
    protected ReceiveResult handleMessage(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.debug("SmsReceiver.handleIncomingMessage(), action - " + action);

        // The extras must hold "pdus"; an empty array yields NotSpam with a null address.
        Object[] rawPdus = (Object[]) intent.getExtras().get("pdus");

        if(rawPdus.length <= 0) {
            return new ReceiveResult(null, NotSpam);
        };

        byte[][] pdus = PduConverter.toPduArray(rawPdus);
        List<SmsMessageGroup> messageGroups = SmsMessageGroup.groupBySender(PduConverter.createSmsMessages(pdus));

        // With no sender group the result is again NotSpam with a null address; only the first
        // group is used after this.
        if( messageGroups.size() == 0 ) {
            return new ReceiveResult(null, NotSpam);
        }

        //if it's a forwarded message, the real number it came from is read out of the message body
        SmsMessageGroup group = messageGroups.get(0).applyForwarding(context);
        String body = group.getBody();
        // This display address becomes the ReceiveResult address that the base class waits on.
        String messageFrom = group.getDisplayAddress();

        return dispatchMessage(context, action, pdus, messageFrom, body);
    }

    @Override
    protected boolean matchesAction(Intent intent) {
        String action = intent.getAction();
        // Both actions are accepted here; handleNew then acts only on the deliver action.
        return (Intents.SMS_RECEIVED_ACTION.equals(action) ||
                Intents.SMS_DELIVER_ACTION.equals(action));
    }

}
