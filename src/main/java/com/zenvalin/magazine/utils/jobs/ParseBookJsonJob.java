/*
 * Background job that reads book.json from the issue's directory as UTF-8, parses it into a
 * JSONObject and builds a Book named after the issue. It then posts ParseBookJsonCompleteEvent
 * carrying both. A missing file, bad JSON or a Book constructor that throws cancels the job, and
 * onCancel posts ParseBookJsonErrorEvent with that cause.
 */
package com.zenvalin.magazine.utils.jobs;

import android.support.annotation.Nullable;

import com.zenvalin.magazine.models.Book;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.utils.events.ParseBookJsonCompleteEvent;
import com.zenvalin.magazine.utils.events.ParseBookJsonErrorEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Reads the extracted issue's book.json into a Book.
 */
public class ParseBookJsonJob extends IssueJob {

    public ParseBookJsonJob(Issue issue) {
        // Priority 2 is above the 1 that download and archive jobs use, and the job queue runs
        // higher priorities first.
        super(issue, 2);
    }

    @Override
    public void onRun() throws Throwable {
        byte[] json = Files.readAllBytes(new File(issue.getDirectory(), "book.json").toPath());
        Book book = new Book(new JSONObject(new String(json, StandardCharsets.UTF_8)), issue.getName());
        EventBus.getDefault().post(new ParseBookJsonCompleteEvent(book, issue));
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        EventBus.getDefault().post(new ParseBookJsonErrorEvent(throwable));
    }
}
