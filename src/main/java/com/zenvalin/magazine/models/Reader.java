/*
 * Singleton reader session: the token and full name are loaded from preferences on first use,
 * replaced by a successful sign-in, and cleared on logout. Every change is written back to
 * preferences, and UserSessionChangedEvent is posted so listeners can refresh.
 */
package com.zenvalin.magazine.models;

import android.content.Context;

import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.utils.events.UserSessionChangedEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reader's session: token and full name, kept in preferences.
 */
public class Reader {

    private static final String TOKEN_KEY = "com.zenvalin.magazine.READER_TOKEN";
    private static final String FULLNAME_KEY = "com.zenvalin.magazine.READER_FULLNAME";

    private static Reader instance;

    public String token;
    public String fullname;

    public static synchronized Reader getInstance() {
        if (instance == null) {
            instance = new Reader();
            instance.token = SharedPreferenceManager.getInstance().getStringWithKey(TOKEN_KEY);
            instance.fullname = SharedPreferenceManager.getInstance().getStringWithKey(FULLNAME_KEY);
        }
        return instance;
    }

    public boolean isUserSession() {
        // A null or empty token counts as signed out.
        return token != null && token.length() > 0;
    }

    public void signin(String email, String password, final NetworkManager.ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email).put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The caller's callback is reached only after the session is saved and the event posted,
        // or else with the error.
        NetworkManager.getInstance().post("signin", body, new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject session = new JSONObject(response);
                    // A response without a token fails the sign-in and nothing is saved; fullname
                    // falls back to an empty string.
                    save(session.getString("token"), session.optString("fullname"));
                } catch (JSONException e) {
                    onFailure(e);
                    return;
                }
                EventBus.getDefault().post(new UserSessionChangedEvent());
                callback.onResponse(response);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Clears both fields in memory and in preferences; passing notify as false signs out without
     * posting the event.
     */
    public void logoutUser(Context context, boolean notify) {
        save(null, null);
        if (notify) {
            EventBus.getDefault().post(new UserSessionChangedEvent());
        }
    }

    private void save(String token, String fullname) {
        this.token = token;
        this.fullname = fullname;
        // Both stored strings follow the fields, so the next process start restores the same
        // session.
        SharedPreferenceManager.getInstance().saveStringWithKey(TOKEN_KEY, token);
        SharedPreferenceManager.getInstance().saveStringWithKey(FULLNAME_KEY, fullname);
    }
}
