/*
 * Renders the bundle's app-info HTML in a WebView and turns a link with the app_scheme scheme and
 * host reload_shelf into a RESULT_OK result carrying action=reload_shelf, closing the screen.
 */
package com.zenvalin.magazine.activities;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Bundle;

/**
 * The bundle's info page; its reload_shelf link returns action=reload_shelf to the shelf.
 */
public class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.SIDE_MENU_ABOUT);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (getString(R.string.app_scheme).equals(uri.getScheme()) && "reload_shelf".equals(uri.getHost())) {
                    setResult(RESULT_OK, new Intent().putExtra("action", "reload_shelf"));
                    finish();
                    return true;
                }
                return false;
            }
        });
        // No base URL is given, so relative links in the info HTML have no site to resolve
        // against.
        webView.loadDataWithBaseURL(null, Bundle.getInstance().getAppInfo(), "text/html", "UTF-8", null);
        setContentView(webView);
    }
}
