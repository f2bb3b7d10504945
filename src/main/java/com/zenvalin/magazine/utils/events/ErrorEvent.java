/*
 * Carries a failure's Throwable; its constructor is package-private, so only the event classes in
 * this package create it.
 */
package com.zenvalin.magazine.utils.events;

/**
 * Posted on the EventBus when something failed, with the cause.
 */
public class ErrorEvent {

    private final Throwable throwable;

    ErrorEvent(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
