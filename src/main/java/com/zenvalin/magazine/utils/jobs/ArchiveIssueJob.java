/*
 * Background job that archives its issue through Issue.archive and then has the issue send its
 * update event; if archive throws, the job is cancelled before that event is sent.
 */
package com.zenvalin.magazine.utils.jobs;

import com.zenvalin.magazine.models.Issue;

/**
 * Removes an issue's files from app storage; its cell shows Download again.
 */
public class ArchiveIssueJob extends IssueJob {

    public ArchiveIssueJob(Issue issue) {
        super(issue, 1);
    }

    @Override
    public void onRun() throws Throwable {
        issue.archive();
        issue.sendUpdateEvent();
    }
}
