/*
 * Hands the failure from purchase verification to ErrorEvent, so the throwable travels with the
 * posted event.
 */
package com.zenvalin.magazine.utils.events;

/**
 * Posted on the EventBus: the server refused the purchases.
 */
public class PurchaseVerifyErrorEvent extends ErrorEvent {

    public PurchaseVerifyErrorEvent(Throwable throwable) {
        super(throwable);
    }
}
