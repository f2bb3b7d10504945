/*
 * Loads the MODAL_URL extra in a full-screen WebView, locked to the ORIENTATION extra; without
 * that extra the orientation stays unspecified and the system chooses it.
 */
package com.zenvalin.magazine.activities;

import android.content.pm.ActivityInfo;
import android.webkit.WebView;

/**
 * Shows MODAL_URL in a WebView, in the ORIENTATION given.
 */
public class ModalActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra("com.zenvalin.magazine.ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        WebView webView = new WebView(this);
        webView.loadUrl(getIntent().getStringExtra("com.zenvalin.magazine.MODAL_URL"));
        setContentView(webView);
    }
}
