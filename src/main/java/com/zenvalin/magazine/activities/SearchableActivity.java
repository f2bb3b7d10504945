/*
 * Takes a query, keeps the issues whose titles contain it ignoring case, saves the query under
 * SEARCH_HISTORY_KEY and hands the matches to the shelf before closing. The shelf instance in
 * ActivityManager must be set for the results to show.
 */
package com.zenvalin.magazine.activities;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.IssueCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the issues' titles and shows the results on the shelf; the query is kept in the history.
 */
public class SearchableActivity extends BaseActivity {

    public static final String SEARCH_HISTORY_KEY = "com.zenvalin.magazine.SEARCH_HISTORY";

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.MENU_SEARCH);
        final EditText queryText = new EditText(this);
        queryText.setHint(R.string.MENU_SEARCH);
        Button searchButton = new Button(this);
        searchButton.setText(R.string.MENU_SEARCH);
        searchButton.setOnClickListener(view -> search(queryText.getText().toString().trim()));
        setContentViews(queryText, searchButton);
    }

    private void search(String query) {
        // The query arrives trimmed; an empty one only raises a toast, and nothing is saved or
        // sent.
        if (query.isEmpty()) {
            showToast(getString(R.string.EMPTY_FIELD_MESSAGE), Toast.LENGTH_SHORT);
            return;
        }
        List<Issue> results = new ArrayList<>();
        for (Issue issue : IssueCollection.getInstance().getIssues()) {
            // Both sides are lowercased with Locale.ROOT so matching does not depend on the device
            // language; the query "Tech" matches the title "Hi-tech Weekly".
            if (issue.getTitle().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                results.add(issue);
            }
        }
        // Only the last query is kept, each search overwriting the key; an empty result list is
        // still sent to the shelf.
        SharedPreferenceManager.getInstance().saveStringWithKey(SEARCH_HISTORY_KEY, query);
        ActivityManager.getInstance().getShelfActivityInstance().filterIssue(results);
        finish();
    }
}
