/*
 * Checkbox preference built in code, stored under SORT_ORDER_KEY, with the sort title.
 */
package com.zenvalin.magazine.views.widgets;

import android.content.Context;
import android.preference.CheckBoxPreference;

import com.zenvalin.magazine.R;

/**
 * The sort order preference: newest issues first when checked.
 */
public class PreferenceSort extends CheckBoxPreference {

    public static final String SORT_ORDER_KEY = "com.zenvalin.magazine.SORT_ORDER";

    public PreferenceSort(Context context) {
        super(context);
        setKey(SORT_ORDER_KEY);
        setTitle(R.string.FILTER_SORT);
        // It stays checked until the reader changes it, so newest-first is the order before any
        // choice is made.
        setDefaultValue(true);
    }
}
