/*
 * Opens one issue: parses the book JSON passed in the intent, reads each content file it lists
 * from the issue's directory, runs the HTML through ZenvalinTokenParser, and stacks one WebView
 * per page in a scrolling column. Any JSON or file-read failure shows a toast and closes the
 * screen.
 */
package com.zenvalin.magazine.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Book;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.webview.ZenvalinTokenParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reader: a WebView for each page of the book, with the reader's tokens filled in.
 */
public class IssueActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The BOOK_NAME extra picks the directory, and the directory's name is also handed to
        // Book.
        File directory = Issue.getIssueDirectory(getIntent().getStringExtra("com.zenvalin.magazine.BOOK_NAME"));
        try {
            Book book = new Book(new JSONObject(getIntent().getStringExtra("com.zenvalin.magazine.BOOK_JSON_KEY")), directory.getName());
            setTitle(book.getTitle());
            List<String> contents = book.getContents();
            View[] pages = new View[contents.size()];
            for (int index = 0; index < pages.length; index++) {
                File page = new File(directory, contents.get(index));
                String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
                WebView webView = new WebView(this);
                // Each page's own file URI is its base URL, so relative images and styles resolve
                // inside the issue directory.
                webView.loadDataWithBaseURL(page.toURI().toString(), ZenvalinTokenParser.getInstance().parse(html), "text/html", "UTF-8", null);
                pages[index] = webView;
            }
            setContentViews(pages);
        } catch (JSONException | IOException e) {
            showToast(getString(R.string.ISSUE_OPENING_FAILED_MESSAGE), Toast.LENGTH_SHORT);
            finish();
        }
    }
}
