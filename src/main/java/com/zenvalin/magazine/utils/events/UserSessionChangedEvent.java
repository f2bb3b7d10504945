package com.zenvalin.magazine.utils.events;

/**
 * Posted on the EventBus: the reader signed in or out.
 */
public class UserSessionChangedEvent {
}
