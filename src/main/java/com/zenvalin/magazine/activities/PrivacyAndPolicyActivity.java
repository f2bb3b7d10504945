/*
 * Reuses the terms screen's layout, swapping in the privacy title and the bundle's privacy-policy
 * text through its two hooks.
 */
package com.zenvalin.magazine.activities;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Bundle;

/**
 * The bundle's privacy policy.
 */
public class PrivacyAndPolicyActivity extends TermsAndPrivacyActivity {

    @Override
    protected int getTitleId() {
        return R.string.SIDE_MENU_PRIVACY;
    }

    @Override
    protected String getText(Bundle bundle) {
        return bundle.getAppPrivacyPolicy();
    }
}
