/*
 * A stand-in for the app-store billing helper (the in-app billing helper the app talks to the store
 * through). It answers unpaid: setup succeeds, the inventory owns nothing, a purchase fails; only a
 * test's own call may give it an owned purchase (by building an inventory that holds one). No key is
 * made (the key string stays empty).
 */
package b.a.a;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class g {
    /** Told when a purchase flow finishes. */
    public interface a_2 {
        void a(h result, j purchase);
    }

    /** Told when setup finishes. */
    public interface b_2 {
        void a(h result);
    }

    /** Told when an inventory query finishes. */
    public interface c_2 {
        void a(h result, i inventory);
    }

    private static final String TAG = "IabHelper";

    private boolean debug = true;
    private boolean setupDone = false;

    /** The key would check the store's signatures; no purchase is ever signed here, so it is unused. */
    public g(Context context, String key) {
    }

    /** Turns debug logging on or off. */
    public void a(boolean debug) {
        this.debug = debug;
    }

    /** Starts setup; there is no store to bind to, so it succeeds at once. */
    public void a(b_2 listener) {
        // Setup succeeds here even with no billing service, whereas the in-app billing helper
        // reports response 3 when it cannot bind to the store.
        setupDone = true;
        log("Setup successful.");
        listener.a(new h(0, "Setup successful."));
    }

    /** Queries what the user owns: nothing was ever paid for, so the inventory is empty. */
    public void a(c_2 listener) {
        checkSetupDone("queryInventory");
        listener.a(new h(0, "Inventory refresh successful."), new i());
    }

    /** Starts a purchase: no store takes payment here, so it fails and nothing is bought. */
    public void a(Activity activity, String sku, int requestCode, a_2 listener, String payload) {
        checkSetupDone("launchPurchaseFlow");
        log("Purchase of " + sku + " failed: billing unavailable.");
        listener.a(new h(3, "Billing unavailable (response: 3)"), null);
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void log(String message) {
        if (debug) Log.d(TAG, message);
    }
}
