/*
 * Handles incoming message broadcasts under a partial wake lock and leaves the classification to
 * subclasses. Each broadcast takes the wake lock, pauses for half a second, reloads the settings
 * and, if the subclass accepts the intent's action, asks the subclass for a ReceiveResult. When
 * the verdict is NotSpam and sync is not allowed, the receiver goes asynchronous. A background
 * thread then polls storage for a message from that address before it releases the lock and
 * finishes the broadcast. In every other case the lock is released before onReceive returns.
 */
package com.sydalio.sms.receivers;

import static com.sydalio.filter.verdict.Verdict.NotSpam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.sydalio.log.AppLog;
import com.sydalio.filter.verdict.Verdict;
import com.sydalio.core.settings.AppSettings;
import com.sydalio.sms.SmsStorage;

public abstract class AbstractSmsReceiver extends BroadcastReceiver {

    /**
     * Replaced with a fresh AppSettings on each broadcast before matchesAction and handleMessage
     * run, so subclasses can rely on it inside those calls.
     */
    protected AppSettings settings;

    @Override
    public final void onReceive(Context context, Intent intent) {
        processReceive(this, context, intent);
    }

    /**
     * An interruption is logged and swallowed, so the pause may end early but processing goes on.
     */
    private void pauseBriefly() {
        try {
            AppLog.debugWithTag("SmsReceiver", "sleep(500)");
            Thread.sleep(500);
        } catch (InterruptedException e) {
            AppLog.debugWithTag("SmsReceiver", "interrupted in spinlock" + e);
            e.printStackTrace();
        }
    }

    private void processReceive(BroadcastReceiver broadcastReceiver, final Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.debugWithTag("SmsReceiver", "onReceive(context, " + action + ")");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmsReceiver");
        wakeLock.acquire();
        AppLog.infoWithTag("SmsReceiver", "got wakelock");
        AppLog.debugWithTag("SmsReceiver", "got intent: " + action);
        pauseBriefly();


        settings = new AppSettings(context);

        if(matchesAction(intent)) {
            final ReceiveResult handleResult = handleMessage(context, intent);
            AppLog.debug("MessageReceiver.handleOnReceive(), handleResult - " + handleResult.getVerdict());

            // Only this branch keeps the wake lock past the return; every other path, including an
            // unmatched action, falls through to the release below.
            if(handleResult.getVerdict() == NotSpam && !settings.isSyncAllowed()) {
                // The wait runs off the main thread; the broadcast and the wake lock last until it ends.
                final PendingResult pendingResult = broadcastReceiver.goAsync();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        waitForMessageStored(context, handleResult.getAddress());
                        wakeLock.release();
                        pendingResult.finish();
                    }
                }).start();
                // Returning here leaves the wake lock held; the thread above releases it once the
                // wait ends.
                return;
            }
        }

        wakeLock.release();
        AppLog.infoWithTag("SmsReceiver", "wakelock released");
    }

    private void waitForMessageStored(Context context, String address) {
        AppLog.debugWithTag("SmsReceiver", "t: " + address);
        // The loop allows up to 15 polls of 500 ms, about 7.5 seconds. It sleeps before each
        // check, so even an already stored message costs one 500 ms wait.
        int spin = 15;
        SmsStorage smsStorage = new SmsStorage(context);
        do {
            AppLog.debugWithTag("SmsReceiver", "spin: " + spin);
            try {
                AppLog.debugWithTag("SmsReceiver", "sleep(500)");
                Thread.sleep(500);
            } catch (InterruptedException e) {
                AppLog.debugWithTag("SmsReceiver", "interrupted in spin lock" + e);
                e.printStackTrace();
            }
            spin--;
        }while(smsStorage.countStoredFrom(address) <= 0 && spin > 0);
        // spin is 0 after the fifteenth poll whether or not that last poll found a match; the
        // count is then queried with a null address and its result is not used.
        if(spin == 0) {
            smsStorage.countStoredFrom(null);
        }
    }

    /**
     * Called only after matchesAction returned true. The verdict and address it returns decide
     * whether onReceive waits for the message to be stored.
     */
    protected abstract ReceiveResult handleMessage(Context context, Intent intent);

    protected abstract boolean matchesAction(Intent intent);

    /**
     * An immutable pair of a sender address and a verdict; the address is what
     * waitForMessageStored polls storage for.
     */
    protected class ReceiveResult {
        private final Verdict verdict;
        private final String address;

        public ReceiveResult(String address, Verdict verdict) {
            this.address = address;
            this.verdict = verdict;
        }

        public Verdict getVerdict() {
            return verdict;
        }

        public String getAddress() {
            return address;
        }
    }
}
