package com.sydalio.offer;

/**
 * Implemented by an activity that can host BuyOfferDialog and start a purchase.
 */
public interface BuyingSubject {
    public void purchase();
}
