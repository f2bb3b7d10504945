/*
 * Keeps, per issue name, the last_updated value it was recorded with, as one JSON object stored in
 * preferences. Changes stay in memory until save(), and isUpdateAvailable compares a downloaded
 * issue's current value with the recorded one.
 */
package com.zenvalin.magazine.models;

import com.zenvalin.magazine.managers.SharedPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last_updated value of each downloaded issue, by name, kept by save().
 */
public class ShelfStatus {

    private static final String SHELF_STATUS_KEY = "com.zenvalin.magazine.SHELF_STATUS";

    private JSONObject lastUpdated = new JSONObject();

    public ShelfStatus() {
        String saved = SharedPreferenceManager.getInstance().getStringWithKey(SHELF_STATUS_KEY);
        try {
            if (saved != null) {
                lastUpdated = new JSONObject(saved);
            }
        } catch (JSONException e) {
            // Saved text that fails to parse leaves the map empty, so no issue shows an update.
            e.printStackTrace();
        }
    }

    public void setLastUpdatedForIssue(String value, String issueName) {
        try {
            lastUpdated.put(issueName, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isUpdateAvailable(Issue issue) {
        String saved = lastUpdated.optString(issue.getName(), null);
        // Values compare as strings, character by character: "0010" is newer than "0009", and an
        // issue with no recorded value never reports an update.
        return issue.isDownloaded() && saved != null && issue.getLastUpdated().compareTo(saved) > 0;
    }

    public void save() {
        SharedPreferenceManager.getInstance().saveStringWithKey(SHELF_STATUS_KEY, lastUpdated.toString());
    }
}
