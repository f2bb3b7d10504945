/*
 * Carries the throwable that cancelled a ParseBookJsonJob to EventBus subscribers through
 * ErrorEvent.
 */
package com.zenvalin.magazine.utils.events;

/**
 * Posted on the EventBus: an issue's book.json could not be read.
 */
public class ParseBookJsonErrorEvent extends ErrorEvent {

    public ParseBookJsonErrorEvent(Throwable throwable) {
        super(throwable);
    }
}
