/*
 * Sets only the redeem title; the screen adds no content views of its own.
 */
package com.zenvalin.magazine.activities;

import com.zenvalin.magazine.R;

/**
 * The redeem screen: a titled screen.
 */
public class RedeemActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.SIDE_MENU_REDEEM);
    }
}
