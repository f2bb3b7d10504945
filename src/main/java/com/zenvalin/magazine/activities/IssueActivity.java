package com.zenvalin.magazine.activities;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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
 * The reader: one WebView page for each entry of the book's contents, read from the extracted
 * issue with the reader's tokens filled in.
 */
public class IssueActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final File directory = Issue.getIssueDirectory(getIntent().getStringExtra("com.zenvalin.magazine.BOOK_NAME"));
        final List<String> contents;
        try {
            Book book = new Book(new JSONObject(getIntent().getStringExtra("com.zenvalin.magazine.BOOK_JSON_KEY")), directory.getName());
            contents = book.getContents();
            setTitle(book.getTitle());
        } catch (JSONException e) {
            showToast(getString(R.string.ISSUE_OPENING_FAILED_MESSAGE), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return contents.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                File page = new File(directory, contents.get(position));
                String html;
                try {
                    html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    html = getString(R.string.ISSUE_OPENING_FAILED_MESSAGE);
                }
                WebView webView = new WebView(IssueActivity.this);
                webView.loadDataWithBaseURL(page.toURI().toString(), ZenvalinTokenParser.getInstance().parse(html), "text/html", "UTF-8", null);
                container.addView(webView);
                return webView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
    }
}
