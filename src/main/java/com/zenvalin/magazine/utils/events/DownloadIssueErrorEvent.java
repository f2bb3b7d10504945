package com.zenvalin.magazine.utils.events;

/**
 * Posted on the EventBus: an issue's download or extraction failed.
 */
public class DownloadIssueErrorEvent {

    private final Throwable throwable;

    public DownloadIssueErrorEvent(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
