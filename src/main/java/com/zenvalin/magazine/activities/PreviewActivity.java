/*
 * Shows a single button labelled with the actionButtonTitle extra; a tap returns the issueId extra
 * to the caller as RESULT_OK and closes.
 */
package com.zenvalin.magazine.activities;

import android.content.Intent;
import android.widget.Button;

/**
 * An issue's preview; its button, titled with the issue's action, returns the issueId to the shelf.
 */
public class PreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once up front, so the click handler returns the id the screen was opened with.
        final String issueId = getIntent().getStringExtra("issueId");
        Button actionButton = new Button(this);
        actionButton.setText(getIntent().getStringExtra("actionButtonTitle"));
        actionButton.setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent().putExtra("issueId", issueId));
            finish();
        });
        setContentViews(actionButton);
    }
}
