/*
 * Accepts WAP push broadcasts and reports each one as NotSpam with a fixed placeholder address,
 * without reading the message.
 */
package com.sydalio.sms.receivers;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony.Sms.Intents;

import com.sydalio.filter.verdict.Verdict;

public class MmsReceiver extends AbstractSmsReceiver {

    @Override
    protected ReceiveResult handleMessage(Context context, Intent intent) {
        // When sync is not allowed, the base class then waits for a stored message from this
        // placeholder address.
        return new ReceiveResult("<MMS>", Verdict.NotSpam);
    }

    @Override
    protected boolean matchesAction(Intent intent) {
        String action = intent.getAction();
        return (Intents.WAP_PUSH_RECEIVED_ACTION.equals(action) ||
                Intents.WAP_PUSH_DELIVER_ACTION.equals(action));
    }
}
