/*
 * Singleton wrapper that reads and writes booleans and strings in the default SharedPreferences of
 * the application context held by ApplicationManager.
 */
package com.zenvalin.magazine.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Saves and reads values in the app's default preferences, which the preference screens share.
 */
public class SharedPreferenceManager {

    private static SharedPreferenceManager instance;

    public static synchronized SharedPreferenceManager getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceManager();
        }
        return instance;
    }

    /**
     * Fetched on every call rather than stored, so ApplicationManager must already hold a context
     * whenever any method runs.
     */
    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationManager.getInstance().getContext());
    }

    public void saveBooleanWithKey(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        preferences().edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanWithKey(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public void saveStringWithKey(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public String getStringWithKey(String key) {
        // Returns null when the key was never saved.
        return preferences().getString(key, null);
    }
}
