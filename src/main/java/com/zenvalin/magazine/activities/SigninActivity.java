/*
 * Collects email and password, validates them, and signs in through Reader; success closes the
 * screen, failure shows the error message. Started with isAccessFromURL, it fills both fields from
 * the parameterLogin JSON and signs in at once; with isRedeemCode, success also opens
 * RedeemActivity. The form is built before that automatic sign-in because signin reads the text
 * fields.
 */
package com.zenvalin.magazine.activities;

import android.content.Intent;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.managers.ValidationManager;
import com.zenvalin.magazine.models.Reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the reader in. Opened from a link (isAccessFromURL), it signs in at once with the
 * parameterLogin credentials; for a code (isRedeemCode) it opens the redeem screen afterwards.
 */
public class SigninActivity extends BaseActivity {

    /**
     * Kept as fields so signin can read them from both the button and the link path.
     */
    private EditText emailText;
    private EditText passwordText;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.SIDE_MENU_SIGN_IN);
        emailText = new EditText(this);
        emailText.setHint(R.string.EMAIL_HINT);
        passwordText = new EditText(this);
        passwordText.setHint(R.string.PASSWORD_HINT);
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button signinButton = new Button(this);
        signinButton.setText(R.string.SIDE_MENU_SIGN_IN);
        signinButton.setOnClickListener(view -> signin());
        setContentViews(emailText, passwordText, signinButton);

        // A malformed parameterLogin, or one lacking email or password, is caught as a
        // JSONException and only logged, leaving the form for manual entry.
        if (getIntent().getBooleanExtra("isAccessFromURL", false)) {
            try {
                JSONObject parameters = new JSONObject(getIntent().getStringExtra("parameterLogin"));
                emailText.setText(parameters.getString("email"));
                passwordText.setText(parameters.getString("password"));
                signin();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void signin() {
        String email = emailText.getText().toString().trim();
        // Unlike the email, the password is not trimmed, so spaces count toward it; only an empty
        // password is refused.
        String password = passwordText.getText().toString();
        if (!ValidationManager.isValidEmail(email)) {
            showToast(getString(R.string.INVALID_EMAIL_MESSAGE), Toast.LENGTH_SHORT);
            return;
        }
        if (password.isEmpty()) {
            showToast(getString(R.string.INVALID_PASSWORD_MESSAGE), Toast.LENGTH_SHORT);
            return;
        }
        Reader.getInstance().signin(email, password, new NetworkManager.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                // The isRedeemCode flag comes from the original intent, so it applies to both link
                // and manual sign-in.
                if (getIntent().getBooleanExtra("isRedeemCode", false)) {
                    startActivity(new Intent(SigninActivity.this, RedeemActivity.class));
                }
                finish();
            }

            @Override
            public void onFailure(Throwable error) {
                showToast(error.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }
}
