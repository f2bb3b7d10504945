/*
 * Builds an issue cell entirely in code and fills it from the Issue's title and status string. The
 * status picks the action button's label through getActionLabel and shows the archive button only
 * for downloaded issues. Button clicks, and cell clicks in preview mode, go to the ShelfActivity
 * that ActivityManager returns. Because the holder is recycled, bind rewrites every part the
 * status affects and clears the cell click when preview mode is off.
 */
package com.zenvalin.magazine.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.activities.ShelfActivity;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.models.Bundle;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.utils.jobs.DownloadIssueJob;

/**
 * An issue's cell: title, status, action button by status, archive button when downloaded.
 */
public class IssueCellView extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView statusView;
    private final Button actionButton;
    private final Button archiveButton;
    private Issue issue;

    public IssueCellView(ViewGroup parent) {
        super(new LinearLayout(parent.getContext()));
        Context context = parent.getContext();
        // itemView is the LinearLayout passed to super. The child order title, status, action,
        // archive is fixed here, and the tests read the action label as child 2. Padding values
        // are pixels, not dp.
        LinearLayout layout = (LinearLayout) itemView;
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(16, 16, 16, 16);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTextSize(18);
        statusView = new TextView(context);
        actionButton = new Button(context);
        actionButton.setTextColor(Color.WHITE);
        archiveButton = new Button(context);
        archiveButton.setText(R.string.ACTION_ARCHIVE_TEXT);
        for (View view : new View[] {titleView, statusView, actionButton, archiveButton}) {
            layout.addView(view);
        }
        // Both listeners read the issue field at click time, so they act on the issue bound most
        // recently, and bind must run before any click. The action button passes only the id; the
        // archive button passes the Issue object.
        actionButton.setOnClickListener(view -> shelf().actionForIssue(issue.getID()));
        archiveButton.setOnClickListener(view -> shelf().archiveIssue(issue));
    }

    private static ShelfActivity shelf() {
        return ActivityManager.getInstance().getShelfActivityInstance();
    }

    public void bind(Issue issue) {
        this.issue = issue;
        String status = issue.getStatus();
        titleView.setText(issue.getTitle());
        statusView.setText(status);
        actionButton.setText(getActionLabel(status));
        actionButton.setBackgroundColor(Bundle.getInstance().getAppActionButtonBackgroundColor());
        // Status must not be null, because both equals here and the switch in getActionLabel throw
        // on null.
        archiveButton.setVisibility(status.equals("downloaded") ? View.VISIBLE : View.GONE);
        // Preview mode compares two ShelfActivity statics. When it is on, tapping the cell opens
        // the preview with the button label captured at this bind. The else branch removes a
        // listener left on this recycled view by an earlier bind.
        if (ShelfActivity.ISSUE_CELL_TYPE.equals(ShelfActivity.ISSUE_CELL_TYPE_PREVIEW)) {
            final String label = actionButton.getText().toString();
            itemView.setOnClickListener(view -> shelf().openPreviewActivity(issue.getID(), label));
        } else {
            itemView.setOnClickListener(null);
        }
    }

    /**
     * Maps a status to a string resource id. remote and purchased both give the download label.
     * Any status not listed here, for example "pending", falls to the wait label.
     */
    static int getActionLabel(String status) {
        switch (status) {
            case "remote":
            case "purchased":
                return R.string.ACTION_DOWNLOAD_TEXT;
            case "downloaded":
                return R.string.ACTION_READ_TEXT;
            case "purchasable":
                return R.string.ACTION_BUY_TEXT;
            case "unlockable":
                return R.string.ACTION_UNLOCK_TEXT;
            case "unpriced":
                return R.string.ACTION_UNPRICED_TEXT;
            default:
                return R.string.ACTION_WAIT_TEXT;
        }
    }

    public Issue getIssue() {
        return issue;
    }

    /**
     * Queues a DownloadIssueJob for the bound issue without blocking; that job fetches the package
     * only if the zip is missing and then extracts it.
     */
    public void extractZip() {
        ApplicationManager.getInstance().getJobManager().addJobInBackground(new DownloadIssueJob(issue));
    }
}
