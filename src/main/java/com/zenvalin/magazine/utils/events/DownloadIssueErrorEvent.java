/*
 * An ErrorEvent subtype, so subscribers can tell issue download failures from other errors.
 */
package com.zenvalin.magazine.utils.events;

/**
 * Posted on the EventBus: an issue's download or extraction failed.
 */
public class DownloadIssueErrorEvent extends ErrorEvent {

    public DownloadIssueErrorEvent(Throwable throwable) {
        super(throwable);
    }
}
