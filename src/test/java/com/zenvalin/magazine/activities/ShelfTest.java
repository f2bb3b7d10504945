/*
 * Base for the shelf tests: the local ShelfServer is created once and kept in a static field.
 * Before every test, the singletons, the default EventBus and AppRate are cleared, so no state
 * carries over. The static helpers launch the shelf, step the main looper until a condition holds,
 * and read toasts, grid cells, form children and the intents the shelf has started.
 */
package com.zenvalin.magazine.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Bundle;
import com.zenvalin.magazine.models.SideMenu;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.ShelfServer;

/** Base of the tests: the stub server on this machine, fresh app state, the shelf as launched. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ShelfTest {

    /**
     * Static so that one server on port 18080 serves every test; serverDown replaces it.
     */
    static ShelfServer server;

    @Before
    public void resetState() throws Exception {
        if (server == null) {
            server = new ShelfServer(Paths.get("stubs/data"), 18080);
        }
        // Nulls each singleton's instance field by reflection, so the code under test builds fresh
        // objects instead of reusing ones from the previous test.
        for (String name : "managers.PagesManager models.Bundle models.IssueCollection models.Reader".split(" ")) {
            field(Class.forName("com.zenvalin.magazine." + name), "instance").set(null, null);
        }
        // A fresh default EventBus drops the subscribers registered by activities of earlier
        // tests.
        field(de.greenrobot.event.EventBus.class, "defaultInstance").set(null, null);
        field(hotchemi.android.rate.AppRate.class, "singleton").set(null, null);
        ShelfActivity.appLinkDataUri = null;
        ShelfServer.paid = false;
        ShelfServer.pin = null;
    }

    /**
     * Looks up a declared field, private ones included, and makes it accessible; only the given
     * class is searched, not its superclasses.
     */
    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Stops the server while body runs, and always starts a new one on the same port afterwards,
     * even when body throws.
     */
    static void serverDown(Runnable body) throws Exception {
        server.stop();
        try {
            body.run();
        } finally {
            server = new ShelfServer(Paths.get("stubs/data"), 18080);
        }
    }

    static JSONObject bundle() throws Exception {
        return (JSONObject) field(Bundle.class, "properties").get(Bundle.getInstance());
    }

    static RecyclerView grid(ShelfActivity shelf) {
        return shelf.findViewById(R.id.recyler_view);
    }

    static String cell(ShelfActivity shelf, int position, int view) {
        RecyclerView.ViewHolder cell = grid(shelf).findViewHolderForAdapterPosition(position);
        // Returns an empty string while the position has no laid-out holder, so waitFor can keep
        // polling. View 0 is the title and view 2 the action button.
        return cell == null ? "" : ((TextView) ((ViewGroup) cell.itemView).getChildAt(view)).getText().toString();
    }

    static String label(ShelfActivity shelf, int position) {
        return cell(shelf, position, 2);
    }

    /**
     * Assumes the screen's content holds a scroll view that wraps one container, whose children
     * are the form's fields and buttons.
     */
    static View child(Activity activity, int index) {
        ViewGroup scrollView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((ViewGroup) scrollView.getChildAt(0)).getChildAt(index);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Takes one intent from the shelf's queue of started intents and discards the rest, so later
     * checks see only newer intents; returns null when nothing was started.
     */
    static Intent lastIntent(Activity shelf) {
        Intent last = shadowOf(shelf).getNextStartedActivity();
        while (shadowOf(shelf).getNextStartedActivity() != null) {
            continue;
        }
        return last;
    }

    /**
     * Drains the queue and names each intent by its short class name, or by its action when it has
     * no component, such as the chooser, each followed by a space. For example,
     * .activities.ModalActivity becomes ModalActivity, and an empty queue gives an empty string.
     */
    static String started(ShelfActivity shelf) {
        StringBuilder names = new StringBuilder();
        for (Intent intent; (intent = shadowOf(shelf).getNextStartedActivity()) != null; ) {
            names.append(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName()).append(' ');
        }
        return names.toString().replace(".activities.", "");
    }

    /**
     * Builds and sets up the screen from the intent that lastIntent takes, then returns the
     * activity.
     */
    static <T extends Activity> T open(Class<T> screen, ShelfActivity shelf) {
        return Robolectric.buildActivity(screen, lastIntent(shelf)).setup().get();
    }

    @SuppressWarnings("unchecked")
    static List<SideMenu> sideMenu(ShelfActivity shelf) throws Exception {
        return (List<SideMenu>) field(ShelfActivity.class, "menus").get(shelf);
    }

    /**
     * Polls for up to 10 seconds, advancing the main looper 20 ms per round and yielding so that
     * job and network threads can progress. Afterwards it runs whatever the main looper still
     * holds, and it throws AssertionError on timeout.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShelfActivity startShelf(Intent intent) {
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class, intent).setup().get();
        // Start-up counts as finished once the progress bar is gone.
        waitFor(() -> shelf.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return shelf;
    }

    /** starts the app from its manifest's launcher activity */
    static ShelfActivity startShelf() {
        Context context = RuntimeEnvironment.getApplication();
        return startShelf(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }
}
