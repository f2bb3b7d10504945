/*
 * Sets up a screen through BaseActivity's onCreate, then gives it the title from the SIGNUP_TITLE
 * string resource.
 */
package com.zenvalin.magazine.activities;

import com.zenvalin.magazine.R;

/**
 * The sign-up screen: a titled screen.
 */
public class SignupActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.SIGNUP_TITLE);
    }
}
