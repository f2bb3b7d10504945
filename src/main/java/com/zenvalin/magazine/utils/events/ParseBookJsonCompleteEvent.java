/*
 * Immutable event pairing a parsed Book with the Issue it came from, so a subscriber can open that
 * book knowing which issue's files it belongs to.
 */
package com.zenvalin.magazine.utils.events;

import com.zenvalin.magazine.models.Book;
import com.zenvalin.magazine.models.Issue;

/**
 * Posted on the EventBus: an issue's book was read.
 */
public class ParseBookJsonCompleteEvent {

    private final Book book;
    private final Issue issue;

    public ParseBookJsonCompleteEvent(Book book, Issue issue) {
        this.book = book;
        this.issue = issue;
    }

    public Book getBook() {
        return book;
    }

    public Issue getIssue() {
        return issue;
    }
}
