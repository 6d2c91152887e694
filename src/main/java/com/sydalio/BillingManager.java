/*
 * Drives the in-app purchase of the full version and records the outcome in OfferSettings.
 * trySetup calls setupBilling, which builds the client from the resource key string and registers
 * a SetupFinishedListener. When setup succeeds, that listener hands queryListener to the client,
 * and InventoryListener then locks or unlocks the full version. launchPurchase must run only after
 * setup, because billingClient is assigned only in setupBilling.
 */
package com.sydalio;

import android.app.Activity;
import android.os.Build;

import b.a.a.g;
import b.a.a.j;

import com.sydalio.offer.OfferSettings;

public class BillingManager {
    g billingClient;

    private boolean initialized = false;
    OfferSettings passwordStore;
    static final String FULL_VERSION_SKU = "antispam_full_ver";
    private static final String PAYLOAD_STRING = "antispam_full_ver_payload";

    Activity activity;

    /**
     * Shared with SetupFinishedListener, which passes it to the client once setup succeeds.
     */
    g.c_2 queryListener = new InventoryListener(this);
    private g.a_2 purchaseListener = new PurchaseListener(this);

    public BillingManager(Activity activity) {
        this.activity = activity;

        passwordStore = new OfferSettings(activity);
    }

    /**
     * Accepts a record only when its a() value equals PAYLOAD_STRING, the same string
     * launchPurchase sends; PurchaseListener ignores a record that fails, and InventoryListener
     * locks the full version for it.
     */
    final boolean isPayloadValid(j result) {
        if (!result.a().equals(PAYLOAD_STRING)) {
            return false;
        }

        return true;
    }

    public static boolean isSupported() {
        // billing is only used on API versions 8 and up
        return Build.VERSION.SDK_INT >= 8;
    }

    /* Base-64 encoded RSA public key, read from the resources. */

    private String getPublicKey() {
        return activity.getString(R.string.base64_public_key);
    }

    /**
    * Request launch in-app billing purchase
    */
    public void launchPurchase() {
        try {
            // Nothing starts when the full version is already unlocked; an IllegalStateException
            // from starting the flow is swallowed, so the caller gets no signal.
            if (!passwordStore.isFullVersion()) {
                billingClient.a(
                        this.activity,
                            FULL_VERSION_SKU,
                            666, // request code
                            this.purchaseListener,
                            PAYLOAD_STRING);
            }
        } catch (IllegalStateException e) {
            // purchase flow could not be started
        }
    }

    public void setupBilling() {
        billingClient = new g(this.activity, getPublicKey());

        billingClient.a(false);
        // Once setup succeeds, the listener queries the inventory.
        billingClient.a(new SetupFinishedListener(this));
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * initialized reflects only whether setupBilling returned without a NullPointerException, not
     * what SetupFinishedListener receives.
     */
    public boolean trySetup() {
        try {
            setupBilling();
            this.initialized = true;
        } catch (NullPointerException e) {
            this.initialized = false;
        }
        return this.initialized;
    }

}
