/*
 * Hosts a preference screen with a downloaded-only checkbox and a sort setting, and each stored
 * change rebuilds the shelf's issue list. The fragment listens to SharedPreferences only while
 * resumed; on every change it filters IssueCollection's issues, sorts them by last update and
 * pushes the result to the shelf held by ActivityManager, which must be set by then.
 */
package com.zenvalin.magazine.activities;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.IssueCollection;
import com.zenvalin.magazine.views.widgets.PreferenceSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The shelf's filter: downloaded issues only, and the sort order. Each change is shown on the shelf.
 */
public class FilterActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.MENU_FILTER);
        // android.R.id.content places the fragment in the activity's own content area, and replace
        // keeps a single fragment there.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new FilterPreferenceFragment()).commit();
    }

    public static class FilterPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        public static final String FILTER_STATUS_KEY = "com.zenvalin.magazine.FILTER_STATUS";

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            CheckBoxPreference downloadedOnly = new CheckBoxPreference(getActivity());
            // The screen is built in code, so this key is what ties the checkbox to the value read
            // in onSharedPreferenceChanged.
            downloadedOnly.setKey(FILTER_STATUS_KEY);
            downloadedOnly.setTitle(R.string.FILTER_DOWNLOADED);
            screen.addPreference(downloadedOnly);
            screen.addPreference(new PreferenceSort(getActivity()));
            setPreferenceScreen(screen);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered on resume and removed on pause, so changes are only handled while the
            // screen is shown.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // Any change, to either setting, rebuilds the whole list from both current values, not
            // only the changed key.
            boolean downloadedOnly = preferences.getBoolean(FILTER_STATUS_KEY, false);
            List<Issue> issues = new ArrayList<>();
            for (Issue issue : IssueCollection.getInstance().getIssues()) {
                if (!downloadedOnly || issue.isDownloaded()) {
                    issues.add(issue);
                }
            }
            // Sorted oldest update first; when the sort setting is true, its default, the list is
            // reversed to newest first. For updates A=1, B=3, C=2 the result is B, C, A.
            issues.sort(Comparator.comparing(Issue::getLastUpdated));
            if (preferences.getBoolean(PreferenceSort.SORT_ORDER_KEY, true)) {
                Collections.reverse(issues);
            }
            ActivityManager.getInstance().getShelfActivityInstance().filterIssue(issues);
        }
    }
}
