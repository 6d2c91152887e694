/*
 * Drives InventoryListener and PurchaseListener, each built on its own BillingManager over an
 * activity that is built but never set up, and reads the full-version state from AppSettings after
 * each step. A forged payload through either listener leaves the flag off. The expected payload
 * turns it on, a failing inventory answer keeps it, and an empty successful inventory clears
 * isPremium.
 */
package com.sydalio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalio.core.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import b.a.a.h;
import b.a.a.i;
import b.a.a.j;

/** What the store's answers do to the stored full-version flag (owned purchases made by the test). */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Test
    public void onlyAnOwnedFullVersionWithTheSentPayloadUnlocks() {
        SydaLioMainActivity activity = Robolectric.buildActivity(SydaLioMainActivity.class).get();
        AppSettings settings = new AppSettings(activity);
        InventoryListener inventory = new InventoryListener(new BillingManager(activity));
        PurchaseListener purchase = new PurchaseListener(new BillingManager(activity));

        // Both forged calls run while the flag is still off, so the first assertFalse shows that
        // neither listener unlocked anything.
        inventory.a(new h(0, "ok"), new i(new j(BillingManager.FULL_VERSION_SKU, "forged")));
        purchase.a(new h(0, "ok"), new j(BillingManager.FULL_VERSION_SKU, "forged"));
        assertFalse(settings.isFullVersion());

        purchase.a(new h(0, "ok"), new j(BillingManager.FULL_VERSION_SKU, "antispam_full_ver_payload"));
        assertTrue(settings.isFullVersion());
        inventory.a(new h(6, "error"), new i());   // a failed query keeps the flag
        assertTrue(settings.isPremium());
        inventory.a(new h(0, "ok"), new i());      // nothing owned
        assertFalse(settings.isPremium());
    }
}
