/*
 * Immutable event carrying the Issue whose state changed; subscribers read it with getIssue and
 * derive its status again.
 */
package com.zenvalin.magazine.utils.events;

import com.zenvalin.magazine.models.Issue;

/**
 * Posted on the EventBus: an issue's state changed, so its cell is redrawn.
 */
public class IssueUpdatedEvent {

    private final Issue issue;

    public IssueUpdatedEvent(Issue issue) {
        this.issue = issue;
    }

    public Issue getIssue() {
        return issue;
    }
}
