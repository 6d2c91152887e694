/*
 * Handles the result of the flow started by launchPurchase, showing a toast and unlocking the full
 * version only for a successful FULL_VERSION_SKU purchase with the expected payload.
 */
package com.sydalio;

import android.widget.Toast;

import b.a.a.g;
import b.a.a.h;
import b.a.a.j;

class PurchaseListener implements g.a_2 {
    final BillingManager manager;

    PurchaseListener(BillingManager manager2) {
        this.manager = manager2;
    }

    @Override
    public void a(h result, j purchase) {
        // Failures and foreign payloads return silently; nothing is locked here.
        if (result.b()) {
            return;
        }

        if (!manager.isPayloadValid(purchase)) {
            return;
        }

        if (purchase.c().equals(BillingManager.FULL_VERSION_SKU)) {
            // bought the premium upgrade!
            Toast.makeText(manager.activity, "Purchase for full version was done.", 0).show();

            // Set full version flag here
            manager.passwordStore.unlockFullVersion();
        }
    }
}
