/*
 * Shows a titled, scrolling text screen; getTitleId and getText are hooks a subclass overrides to
 * show another bundle text, the terms of service by default.
 */
package com.zenvalin.magazine.activities;

import android.widget.TextView;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Bundle;

/**
 * The bundle's terms of service.
 */
public class TermsAndPrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitleId());
        TextView textView = new TextView(this);
        textView.setText(getText(Bundle.getInstance()));
        setContentViews(textView);
    }

    protected int getTitleId() {
        return R.string.SIDE_MENU_TERMS;
    }

    /**
     * Takes the Bundle singleton from onCreate; this overloads the Activity getText rather than
     * overriding it.
     */
    protected String getText(Bundle bundle) {
        return bundle.getAppTermsOfService();
    }
}
