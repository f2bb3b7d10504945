/*
 * Process-wide singleton that holds the signed-in reader's custom data as a JSONObject and fills
 * {{key}} tokens in HTML with its values. The data is fetched from reader/data using the reader's
 * token. parse sees only what the last completed request stored.
 */
package com.zenvalin.webview;

import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.models.Reader;

import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the {{key}} tokens of a page's HTML with the signed-in reader's custom data.
 */
public class ZenvalinTokenParser {

    private static ZenvalinTokenParser instance;

    private JSONObject customData = new JSONObject();

    public static synchronized ZenvalinTokenParser getInstance() {
        if (instance == null) {
            instance = new ZenvalinTokenParser();
        }
        return instance;
    }

    public void requestReaderCustomData() {
        // The data is cleared first, so while the reader is signed out or the request is pending,
        // parse leaves every token as written.
        customData = new JSONObject();
        if (!Reader.getInstance().isUserSession()) {
            return;
        }
        NetworkManager.getInstance().get("reader/data", Collections.singletonMap("token", Reader.getInstance().token),
                new NetworkManager.ResponseCallback() {
                    @Override
                    public void onResponse(String body) {
                        try {
                            customData = new JSONObject(body);
                        } catch (JSONException e) {
                            // A body that is not a JSON object is handled like a network failure:
                            // it is logged and customData stays empty.
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        error.printStackTrace();
                    }
                });
    }

    public String parse(String html) {
        for (Iterator<String> keys = customData.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every occurrence is replaced. With customData {"first_name":"Ada"}, "Hi
            // {{first_name}}" becomes "Hi Ada", and tokens with no matching key stay as written.
            html = html.replace("{{" + key + "}}", customData.optString(key));
        }
        return html;
    }
}
