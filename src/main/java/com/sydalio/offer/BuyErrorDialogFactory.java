/*
 * Builds a message dialog for a failed purchase, whose OK button has no listener and so only
 * closes it.
 */
package com.sydalio.offer;

import android.app.AlertDialog;
import android.content.Context;

import com.sydalio.R;

public class BuyErrorDialogFactory {

    public static AlertDialog create(Context context) {
        return new AlertDialog.Builder(context)
                .setMessage(R.string.social_message_buy_error)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

}
