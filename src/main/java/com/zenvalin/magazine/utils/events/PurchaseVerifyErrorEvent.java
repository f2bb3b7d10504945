package com.zenvalin.magazine.utils.events;

/**
 * Posted on the EventBus: the server refused the purchases.
 */
public class PurchaseVerifyErrorEvent {

    private final Throwable throwable;

    public PurchaseVerifyErrorEvent(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
