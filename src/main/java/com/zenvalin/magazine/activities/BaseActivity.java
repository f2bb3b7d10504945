/*
 * Shared base for the app's screens: it builds simple scrolling layouts from code-made views,
 * shows toasts, and checks for a live network, warning by toast when there is none. Subclasses
 * call super.onCreate first so sNo is loaded, then pass their views to setContentViews.
 */
package com.zenvalin.magazine.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zenvalin.magazine.R;

/**
 * Base of the app's screens: toasts and the connection check.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Label for the alert's "no" button, read from resources in onCreate and null before then.
     */
    protected String sNo;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sNo = getString(R.string.ALERT_BUTTON_NO);
    }

    /**
     * Stacks the views vertically in the given order inside a ScrollView, so screens taller than
     * the display can scroll; with no views the screen is empty. The padding is 32 raw pixels, not
     * dp.
     */
    protected void setContentViews(View... views) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        for (View view : views) {
            layout.addView(view);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    public void showToast(String text, int length) {
        Toast.makeText(this, text, length).show();
    }

    public boolean checkInternetConnection() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network counts as offline, so true is returned only when a network exists
        // and reports connected; callers need not toast themselves.
        boolean isConnected = network != null && network.isConnected();
        if (!isConnected) {
            showToast(getString(R.string.NO_CONNECTION_MESSAGE), Toast.LENGTH_SHORT);
        }
        return isConnected;
    }

    public void openConnectionDialog() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.NO_CONNECTION_TITLE)
            .setMessage(R.string.NO_CONNECTION_MESSAGE)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }
}
