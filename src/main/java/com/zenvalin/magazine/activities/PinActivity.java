/*
 * Collects a PIN, stores it under Bundle.PIN_KEY and asks the Bundle singleton to download,
 * registering itself as the listener. A successful download ends the screen with RESULT_OK; a
 * failure clears the stored PIN and shows the error, leaving the form up for another try.
 */
package com.zenvalin.magazine.activities;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.models.Bundle;

import org.json.JSONObject;

/**
 * Asks for the app's PIN and downloads the bundle with it; RESULT_OK when the bundle arrives.
 */
public class PinActivity extends BaseActivity implements Bundle.onBundleUpdatedListener {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.PIN_HINT);
        final EditText pinText = new EditText(this);
        pinText.setHint(R.string.PIN_HINT);
        Button submitButton = new Button(this);
        submitButton.setText(R.string.SUBMIT_TEXT);
        submitButton.setOnClickListener(view -> {
            // Surrounding whitespace is trimmed; an empty result only shows a toast, and nothing
            // is stored or downloaded.
            String pin = pinText.getText().toString().trim();
            if (pin.isEmpty()) {
                showToast(getString(R.string.EMPTY_FIELD_MESSAGE), Toast.LENGTH_SHORT);
                return;
            }
            // Saved before the download starts; on failure onBundleDownloadFailed sets it back to
            // null.
            SharedPreferenceManager.getInstance().saveStringWithKey(Bundle.PIN_KEY, pin);
            Bundle.getInstance().setBundleUpdatedListener(this);
            Bundle.getInstance().downloadBundle();
        });
        setContentViews(pinText, submitButton);
    }

    @Override
    public void onBundleDownloaded() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBundlePropertiesUpdated(JSONObject propertiesObject) {
    }

    @Override
    public void onBundleDownloadFailed(Throwable error) {
        SharedPreferenceManager.getInstance().saveStringWithKey(Bundle.PIN_KEY, null);
        showToast(error.getMessage(), Toast.LENGTH_SHORT);
    }
}
