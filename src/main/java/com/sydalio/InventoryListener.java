/*
 * Receives the inventory query result requested by SetupFinishedListener and brings the stored
 * full-version flag in line with it.
 */
package com.sydalio;

import android.util.Log;

import b.a.a.g;
import b.a.a.h;
import b.a.a.i;
import b.a.a.j;

class InventoryListener implements g.c_2 {
    private static final String TAG = "QueryInventoryFinishedListener";

    final BillingManager manager;

    InventoryListener(BillingManager manager2) {
        this.manager = manager2;
    }

    @Override
    public void a(h result, i inventory) {
        Log.d(TAG, "Query inventory finished.");
        // A failed query returns early and leaves the stored flag unchanged.
        if (result.b()) {
            Log.d(TAG, "Failed to query inventory: " + result);
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        j acquiredSku = inventory.b(BillingManager.FULL_VERSION_SKU);
        // Locks whenever the lookup for FULL_VERSION_SKU is null or fails the payload check, so a
        // missing record revokes an earlier unlock.
        if (acquiredSku != null && manager.isPayloadValid(acquiredSku)) {
            // bought the premium upgrade!
            // Set full version flag here
            manager.passwordStore.unlockFullVersion();
        } else {
            manager.passwordStore.lockFullVersion();
        }
    }
}
