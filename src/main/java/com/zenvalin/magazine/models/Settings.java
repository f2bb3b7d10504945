/*
 * Singleton reading app settings from string resources through ApplicationManager's context.
 * getAppName returns the app_name string, so ApplicationManager must hold a context first.
 */
package com.zenvalin.magazine.models;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ApplicationManager;

/**
 * App settings from resources.
 */
public class Settings {

    private static Settings instance;

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public String getAppName() {
        return ApplicationManager.getInstance().getContext().getString(R.string.app_name);
    }
}
