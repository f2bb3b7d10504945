/*
 * Singleton holding the server's bundle JSON. downloadBundle replaces it and notifies a single
 * listener, and every getter reads one key with a fallback, so callers can use it before any
 * download finishes. Colors are stored as strings and parsed to ARGB ints on each call.
 */
package com.zenvalin.magazine.models;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's bundle from the server: look, options, categories, subscriptions, pages and texts.
 * Each getter has a default for before a download.
 */
public class Bundle {

    /**
     * Preference key for a pin that, when saved, is sent with every bundle request.
     */
    public static final String PIN_KEY = "com.zenvalin.magazine.PIN";

    public interface onBundleUpdatedListener {
        void onBundleDownloaded();
        void onBundlePropertiesUpdated(JSONObject propertiesObject);
        void onBundleDownloadFailed(Throwable error);
    }

    private static Bundle instance;

    /**
     * Starts empty, so all getters return their defaults until the first successful download.
     */
    private JSONObject properties = new JSONObject();
    /**
     * Only one listener; setting a new one replaces the old, and null silences notifications.
     */
    private onBundleUpdatedListener listener;

    public static synchronized Bundle getInstance() {
        if (instance == null) {
            instance = new Bundle();
        }
        return instance;
    }

    public void setBundleUpdatedListener(onBundleUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The response body must be a JSON object; a body that fails to parse leaves the previous
     * properties in place and is reported through onBundleDownloadFailed.
     */
    public void downloadBundle() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", AppConfiguration.appID());
        String pin = SharedPreferenceManager.getInstance().getStringWithKey(PIN_KEY);
        if (pin != null) {
            params.put("pin", pin);
        }
        NetworkManager.getInstance().get("bundle", params, new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                try {
                    properties = new JSONObject(body);
                } catch (JSONException e) {
                    onFailure(e);
                    return;
                }
                // Properties-updated fires before downloaded, so a listener can apply the new
                // values before acting on completion.
                if (listener != null) {
                    listener.onBundlePropertiesUpdated(properties);
                    listener.onBundleDownloaded();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (listener != null) {
                    listener.onBundleDownloadFailed(error);
                }
            }
        });
    }

    /**
     * optString falls back to the default hex when the key is missing, then Color.parseColor
     * turns, for example, "#FFFFFF" into the int for opaque white.
     */
    private int color(String key, String defaultColor) {
        return Color.parseColor(properties.optString(key, defaultColor));
    }

    public int getAppNavBackgroundColor() {
        return color("nav_background_color", "#3F51B5");
    }

    public int getAppNavTitleColor() {
        return color("nav_title_color", "#FFFFFF");
    }

    public int getAppNavButtonColor() {
        return color("nav_button_color", "#FFFFFF");
    }

    public int getAppActionButtonBackgroundColor() {
        return color("action_button_background_color", "#FF4081");
    }

    public GradientDrawable getGradientDrawable() {
        // Two stops, top and bottom color; the defaults fade from white to light grey.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                color("shelf_gradient_top_color", "#FFFFFF"), color("shelf_gradient_bottom_color", "#E0E0E0")});
    }

    public String getAppShelfImage() {
        // optString returns an empty string, not null, when the key is absent.
        return properties.optString("shelf_image");
    }

    public String getShelfImageRepeat() {
        return properties.optString("shelf_image_repeat");
    }

    public String getAppIssueCellType() {
        // Unlike the other text getters, returns null when the key is missing.
        return properties.optString("issue_cell_type", null);
    }

    public boolean isAppShowBanner() {
        return properties.optBoolean("show_banner", false);
    }

    public boolean isShowSearchFilter() {
        // Defaults to true, as does getIsShowAccount; the other flags default to false.
        return properties.optBoolean("show_search_filter", true);
    }

    public boolean getIsShowAccount() {
        return properties.optBoolean("show_account", true);
    }

    public boolean isAppReviewMode() {
        return properties.optBoolean("review_mode", false);
    }

    public boolean getIsSupportRedeemCode() {
        return properties.optBoolean("support_redeem_code", false);
    }

    public JSONObject getRatingOptions() {
        // The JSON getters return null when the key is missing or holds another type.
        return properties.optJSONObject("rating_options");
    }

    public JSONArray getAppCategories() {
        return properties.optJSONArray("categories");
    }

    public JSONArray getAppSubscriptions() {
        return properties.optJSONArray("subscriptions");
    }

    public JSONArray getAppPages() {
        return properties.optJSONArray("pages");
    }

    public String getAppInfo() {
        return properties.optString("info");
    }

    public String getAppTermsOfService() {
        return properties.optString("terms_of_service");
    }

    public String getAppPrivacyPolicy() {
        return properties.optString("privacy_policy");
    }

    public String getEmailReplyTo() {
        return properties.optString("email_reply_to");
    }

    public String getMarketingUrl() {
        return properties.optString("marketing_url");
    }
}
