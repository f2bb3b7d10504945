/*
 * Writes analytics events into LogManager's buffer as "analytics" entries, appending properties in
 * their JSON text form.
 */
package com.zenvalin.magazine.managers;

import org.json.JSONObject;

/**
 * Records analytics events in the log.
 */
public class MlAnalyticsManager {

    public void trackEvent(String event) {
        LogManager.getInstance().addLog("analytics", event);
    }

    public void trackEventWithProperties(String event, JSONObject properties) {
        LogManager.getInstance().addLog("analytics", event + " " + properties);
    }
}
