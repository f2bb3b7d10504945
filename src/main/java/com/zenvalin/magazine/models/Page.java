/*
 * Wraps one page entry of the bundle and decides whether it applies: its condition object maps
 * PagesManager flag names to the boolean each must have.
 */
package com.zenvalin.magazine.models;

import com.zenvalin.magazine.managers.PagesManager;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * A page of the bundle: title, icon, url, position and an optional condition on the state flags.
 */
public class Page {

    public static final String POSITION_LAUNCH = "launch";
    public static final String POSITION_SIDE_MENU = "side_menu";
    public static final String POSITION_PURCHASE = "purchase";

    private final JSONObject page;

    public Page(JSONObject page) {
        this.page = page;
    }

    public String getPageTitle() {
        return page.optString("title");
    }

    public String getPageIcon() {
        return page.optString("icon");
    }

    public String getPageUrl() {
        // The stored url is relative; the server url from AppConfiguration is prefixed as is, with
        // no separator added.
        return AppConfiguration.getServerUrl() + page.optString("url");
    }

    public String getPosition() {
        return page.optString("position");
    }

    public boolean isConditionMet(PagesManager flags) {
        JSONObject condition = page.optJSONObject("condition");
        // With no condition, the page always applies.
        if (condition == null) {
            return true;
        }
        try {
            for (Iterator<String> keys = condition.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Reads the public field named by the key. For example, {"isSubscribed": true}
                // passes only while isSubscribed is true, and a non-boolean value is read as
                // false.
                if (PagesManager.class.getField(key).getBoolean(flags) != condition.optBoolean(key)) {
                    return false;
                }
            }
        } catch (ReflectiveOperationException e) {
            // A key naming no public field of PagesManager makes the page never apply.
            return false;
        }
        return true;
    }
}
