/*
 * Singleton list of the manifest's issues. downloadManifest fetches the JSON array, builds fresh
 * Issue objects, sets each one's update flag from the shared ShelfStatus, and swaps the whole list
 * in before telling the listener. The lookups and flags then scan the current list in manifest
 * order.
 */
package com.zenvalin.magazine.models;

import com.zenvalin.magazine.managers.InAppManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The issues of the server's manifest.
 */
public class IssueCollection {

    public interface OnIssueCollectioListener {
        void onIssueCollectionLoaded();
        void onIssueCollectionError(Throwable error);
    }

    private static IssueCollection instance;

    /**
     * Replaced, not modified, on each load, so a list obtained from getIssues before a reload
     * keeps the old issues.
     */
    private List<Issue> issues = new ArrayList<>();
    /**
     * Created once with the collection, so its saved values load on the first getInstance call.
     */
    private final ShelfStatus shelfStatus = new ShelfStatus();
    private OnIssueCollectioListener listener;

    public static synchronized IssueCollection getInstance() {
        if (instance == null) {
            instance = new IssueCollection();
        }
        return instance;
    }

    public void setListener(OnIssueCollectioListener listener) {
        this.listener = listener;
    }

    public void downloadManifest() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", AppConfiguration.appID());
        NetworkManager.getInstance().get("issues", params, new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                // Built separately, so a parse error part way through leaves the current issues
                // untouched and goes to onIssueCollectionError.
                List<Issue> loaded = new ArrayList<>();
                try {
                    JSONArray manifest = new JSONArray(body);
                    for (int index = 0; index < manifest.length(); index++) {
                        Issue issue = new Issue(manifest.getJSONObject(index));
                        // Computed once here; later saves to ShelfStatus do not change it until
                        // the next manifest load.
                        issue.setUpdateAvailable(shelfStatus.isUpdateAvailable(issue));
                        loaded.add(issue);
                    }
                } catch (JSONException e) {
                    onFailure(e);
                    return;
                }
                issues = loaded;
                if (listener != null) {
                    listener.onIssueCollectionLoaded();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (listener != null) {
                    listener.onIssueCollectionError(error);
                }
            }
        });
    }

    public List<Issue> getIssues() {
        return issues;
    }

    /**
     * Returns the first match in manifest order, or null when none matches or the list is empty.
     */
    private Issue find(Predicate<Issue> test) {
        for (Issue issue : issues) {
            if (test.test(issue)) {
                return issue;
            }
        }
        return null;
    }

    public Issue getIssueById(String id) {
        return find(issue -> issue.getID().equals(id));
    }

    public Issue getIssueByName(String name) {
        return find(issue -> issue.getName().equals(name));
    }

    public Issue getIssueByProductId(String productId) {
        // Called on productId, so issues without a product id never match, and productId must not
        // be null.
        return find(issue -> productId.equals(issue.getProductId()));
    }

    public ShelfStatus getShelfStatus() {
        return shelfStatus;
    }

    public boolean isIssueDownloaded() {
        return find(Issue::isDownloaded) != null;
    }

    public boolean isIssuePurchased() {
        return find(Issue::isPurchased) != null;
    }

    public boolean getIsSubscribed() {
        // True when InAppManager lists at least one owned subscription, whatever its product.
        return !InAppManager.getInstance().getListOwnedSubscriptions().isEmpty();
    }

    public boolean isHasPriceIssues() {
        return find(issue -> issue.getProductId() != null) != null;
    }
}
