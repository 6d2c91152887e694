package com.sydalio;

import b.a.a.g;
import b.a.a.h;

class SetupFinishedListener implements g.b_2 {
    final BillingManager manager;

    SetupFinishedListener(BillingManager manager2) {
        this.manager = manager2;
    }

    @Override
    public void a(h result) {
        // Failed setup leaves the inventory unqueried, so the stored version flag stays unchanged.
        if (!result.c()) {
            // Oh noes, there was a problem.
            return;
        }

        // Hooray, IAB is fully set up! Now, let's get an inventory of stuff we own.
        manager.billingClient.a(manager.queryListener);
    }
}
