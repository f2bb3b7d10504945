/*
 * Hooks the shelf calls at points of reader activity. Each hook only writes a line under the
 * "plugin" tag through LogManager, naming the issue or the subscription's product id.
 */
package com.zenvalin.magazine.managers;

import android.app.Activity;

import com.anjlab.android.iab.v3.SkuDetails;
import com.zenvalin.magazine.models.Issue;

/**
 * Receives the shelf's notifications for plug-ins; each is recorded in the log.
 */
public class PluginManager {

    public void onShelfActivityCreated(Activity activity) {
        log("shelf created");
    }

    public void onIssueReadClicked(Issue issue) {
        // The issue must be non-null, since its name is read for the log line.
        log("read " + issue.getName());
    }

    public void onIssueDownloadClicked(Issue issue) {
        log("download " + issue.getName());
    }

    public void onIssueArchiveClicked(Issue issue) {
        log("archive " + issue.getName());
    }

    public void onIssuePurchaseClicked(Issue issue) {
        log("purchase " + issue.getName());
    }

    public void onSubscribeClicked(SkuDetails sku) {
        log("subscribe " + sku.productId);
    }

    private void log(String message) {
        LogManager.getInstance().addLog("plugin", message);
    }
}
