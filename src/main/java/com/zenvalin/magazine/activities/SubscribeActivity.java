/*
 * Builds one button per subscription in the bundle's list, labelled with its title; a tap starts
 * the shelf's subscribe flow with that entry's product_id.
 */
package com.zenvalin.magazine.activities;

import android.view.View;
import android.widget.Button;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.models.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One button for each of the bundle's subscriptions; a tap subscribes through the shelf.
 */
public class SubscribeActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.SIDE_MENU_SUBSCRIBE);
        JSONArray subscriptions = Bundle.getInstance().getAppSubscriptions();
        // A null subscription list counts as empty, giving a screen with no buttons.
        int count = subscriptions == null ? 0 : subscriptions.length();
        View[] buttons = new View[count];
        for (int index = 0; index < count; index++) {
            // Final so each click lambda captures its own entry rather than the loop index.
            final JSONObject subscription = subscriptions.optJSONObject(index);
            Button button = new Button(this);
            button.setText(subscription.optString("title"));
            button.setOnClickListener(view -> ActivityManager.getInstance().getShelfActivityInstance()
                    .subscribe(subscription.optString("product_id")));
            buttons[index] = button;
        }
        setContentViews(buttons);
    }
}
