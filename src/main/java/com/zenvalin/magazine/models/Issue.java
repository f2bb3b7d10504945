/*
 * Describes one manifest issue and derives its shelf state from files under the app's files
 * directory plus two static name sets. Downloading is marked before a DownloadIssueJob is queued.
 * extract() unpacks issues/NAME.zip into issues/NAME and deletes the zip when done, and archive()
 * removes both. Each change that posts IssueUpdatedEvent lets views reread getStatus().
 */
package com.zenvalin.magazine.models;

import com.anjlab.android.iab.v3.SkuDetails;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.InAppManager;
import com.zenvalin.magazine.utils.events.IssueUpdatedEvent;
import com.zenvalin.magazine.utils.jobs.DownloadIssueJob;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * An issue of the manifest. Its state comes from its files in app storage: the downloaded package
 * issues/NAME.zip and the extracted folder issues/NAME.
 */
public class Issue {

    /**
     * Static and keyed by name, so the in-progress marks survive when a new manifest replaces the
     * Issue objects.
     */
    private static final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> extracting = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Any value other than "none" overrides the derived state in getStatus.
     */
    public String status = "none";

    private final JSONObject issue;
    private boolean updateAvailable;

    public Issue(JSONObject issue) {
        this.issue = issue;
    }

    public String getID() {
        return issue.optString("id");
    }

    public String getName() {
        return issue.optString("name");
    }

    public String getTitle() {
        return issue.optString("title");
    }

    public String getCategory() {
        return issue.optString("category");
    }

    public String getLastUpdated() {
        return issue.optString("last_updated");
    }

    public String getProductId() {
        return issue.optString("product_id", null);
    }

    public String getUnlockType() {
        return issue.optString("unlock_type");
    }

    public String getStatus() {
        if (!status.equals("none")) {
            return status;
        }
        // Checked first: a zip that exists but is not yet extracted, or a folder being extracted,
        // still counts as downloading, not downloaded.
        if (isDownloading() || isExtracting() || (isDownloaded() && !isExtracted())) {
            return "downloading";
        }
        if (isDownloaded()) {
            return "downloaded";
        }
        if (isPurchased()) {
            return "purchased";
        }
        // An unlock_type of "subscribe" needs an owned subscription, and any other non-empty value
        // needs a reader session. For example, "subscribe" with no subscription gives
        // "unlockable", while an empty unlock_type skips this test.
        if (getUnlockType().length() > 0 && !(getUnlockType().equals("subscribe")
                ? IssueCollection.getInstance().getIsSubscribed() : Reader.getInstance().isUserSession())) {
            return "unlockable";
        }
        // A product_id means the issue can be bought; otherwise it is "remote".
        return getProductId() != null ? "purchasable" : "remote";
    }

    public boolean isPurchased() {
        return getProductId() != null && InAppManager.getInstance().isPurchased(getProductId());
    }

    public SkuDetails getSku() {
        return InAppManager.getInstance().getPurchaseSkuDetails(getProductId());
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public static File getIssueDirectory(String name) {
        return new File(ApplicationManager.getInstance().getContext().getFilesDir(), "issues/" + name);
    }

    public File getDirectory() {
        return getIssueDirectory(getName());
    }

    public File getZipFile() {
        // A sibling of the folder: issues/NAME.zip next to issues/NAME.
        return new File(getDirectory().getPath() + ".zip");
    }

    public boolean isDownloaded() {
        return getZipFile().exists() || isExtracted();
    }

    public boolean isExtracted() {
        // book.json marks a finished extraction, but the file may already exist while extraction
        // runs, so the extracting set masks it.
        return new File(getDirectory(), "book.json").exists() && !isExtracting();
    }

    public boolean isDownloading() {
        return downloading.contains(getName());
    }

    public void setDownloading(boolean isDownloading) {
        if (isDownloading) {
            downloading.add(getName());
        } else {
            downloading.remove(getName());
        }
    }

    public boolean isExtracting() {
        return extracting.contains(getName());
    }

    public void startDownloadIssueJob() {
        // Marked before queuing so getStatus reports downloading at once.
        setDownloading(true);
        ApplicationManager.getInstance().getJobManager().addJobInBackground(new DownloadIssueJob(this));
    }

    public void extract() throws IOException {
        // Added before writing, so isExtracted stays false and the status stays downloading while
        // files appear.
        extracting.add(getName());
        sendUpdateEvent();
        try (ZipFile zip = new ZipFile(getZipFile())) {
            File directory = getDirectory();
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File file = new File(directory, entry.getName());
                file.getParentFile().mkdirs();
                if (!entry.isDirectory()) {
                    Files.copy(zip.getInputStream(entry), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } finally {
            // Removed even when unpacking throws; in that case the exception propagates, the zip
            // stays and no second event is sent.
            extracting.remove(getName());
        }
        getZipFile().delete();
        sendUpdateEvent();
    }

    public void archive() {
        delete(getDirectory());
        getZipFile().delete();
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion. Children
        // go first because a non-empty folder cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public void sendUpdateEvent() {
        EventBus.getDefault().post(new IssueUpdatedEvent(this));
    }
}
