/*
 * Static accessors that read settings through the context held by ApplicationManager: two string
 * resources, a device type worked out from screen size, and a user id kept in shared preferences.
 * Every call depends on ApplicationManager already holding a context.
 */
package com.zenvalin.magazine.utils.settings;

import android.content.Context;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;

import java.util.UUID;

/**
 * The app's settings: its id, the device type, the per-install user id and the server's base URL.
 */
public class AppConfiguration {

    private static final String USER_ID_KEY = "com.zenvalin.magazine.USER_ID";

    private static Context context() {
        return ApplicationManager.getInstance().getContext();
    }

    public static String appID() {
        return context().getString(R.string.app_id);
    }

    public static String getServerUrl() {
        return context().getString(R.string.server_url);
    }

    public static String getDeviceType() {
        // The boundary is inclusive: a smallest width of 600dp gives tablet, while 599dp or 411dp
        // gives phone.
        return context().getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    public static String getUserId() {
        String userId = SharedPreferenceManager.getInstance().getStringWithKey(USER_ID_KEY);
        // The id is created on the first call only: a random UUID is saved, and every later call
        // returns that stored id for as long as the preference exists.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            SharedPreferenceManager.getInstance().saveStringWithKey(USER_ID_KEY, userId);
        }
        return userId;
    }
}
