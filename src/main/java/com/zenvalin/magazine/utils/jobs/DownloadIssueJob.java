/*
 * Background job that fetches issues/<name>.zip into the issue's zip file when that file does not
 * exist yet, clears the issue's downloading flag, and then extracts the package. Any throwable
 * from the download or the extraction cancels the job. onCancel then sends the issue's update and
 * posts a DownloadIssueErrorEvent.
 */
package com.zenvalin.magazine.utils.jobs;

import android.support.annotation.Nullable;

import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.utils.events.DownloadIssueErrorEvent;

import de.greenrobot.event.EventBus;

/**
 * Downloads an issue's package to app storage, unless it is there already, then extracts it.
 */
public class DownloadIssueJob extends IssueJob {

    public DownloadIssueJob(Issue issue) {
        super(issue, 1);
    }

    @Override
    public void onRun() throws Throwable {
        try {
            // An existing zip is not fetched again, and only the extraction runs.
            if (!issue.getZipFile().exists()) {
                NetworkManager.getInstance().download("issues/" + issue.getName() + ".zip", issue.getZipFile());
            }
        } finally {
            // This runs in finally, so the downloading flag is cleared even when the download
            // throws.
            issue.setDownloading(false);
        }
        issue.extract();
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // Both steps run on every cancel; throwable is the cause the queue passes and may be null.
        issue.sendUpdateEvent();
        EventBus.getDefault().post(new DownloadIssueErrorEvent(throwable));
    }
}
