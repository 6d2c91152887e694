/*
 * Outcomes of an offer; OfferSettings stores them as 0, 3 and 1.
 */
package com.sydalio.offer;

public enum OfferStatus {
    WasNotDone,
    WasDone,
    WasCanceled
}
