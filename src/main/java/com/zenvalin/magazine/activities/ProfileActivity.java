/*
 * Shows the current Reader's full name and a sign-out button; signing out calls Reader.logoutUser
 * with this activity and true, then closes the screen.
 */
package com.zenvalin.magazine.activities;

import android.widget.Button;
import android.widget.TextView;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Reader;

/**
 * The signed-in reader's name and sign out.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.SIDE_MENU_MY_ACCOUNT);
        TextView nameText = new TextView(this);
        // The name is read once at creation and is not refreshed while the screen stays open.
        nameText.setText(Reader.getInstance().fullname);
        Button signoutButton = new Button(this);
        signoutButton.setText(R.string.SIDE_MENU_SIGN_OUT);
        signoutButton.setOnClickListener(view -> {
            Reader.getInstance().logoutUser(this, true);
            finish();
        });
        setContentViews(nameText, signoutButton);
    }
}
