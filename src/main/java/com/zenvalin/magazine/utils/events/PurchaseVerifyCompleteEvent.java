package com.zenvalin.magazine.utils.events;

/**
 * Posted on the EventBus: purchases were verified.
 */
public class PurchaseVerifyCompleteEvent {
}
