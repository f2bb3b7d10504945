/*
 * Base for the issue jobs: it binds one Issue and a queue priority and does nothing when the job
 * is added or cancelled. It answers every failure with CANCEL, so onRun runs once and any
 * throwable goes straight to onCancel. Subclasses override onCancel to report the failure.
 */
package com.zenvalin.magazine.utils.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.zenvalin.magazine.models.Issue;

/**
 * A background job on one issue, run once: a failure cancels it.
 */
abstract class IssueJob extends Job {

    /**
     * transient keeps the Issue out of the job's Java serialization.
     */
    protected final transient Issue issue;

    IssueJob(Issue issue, int priority) {
        super(new Params(priority));
        this.issue = issue;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
