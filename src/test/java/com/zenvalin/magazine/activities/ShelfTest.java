package com.zenvalin.magazine.activities;

import com.zenvalin.magazine.R;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvalin.magazine.models.Bundle;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.SideMenu;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.ShelfServer;

/**
 * Base of the tests: the stub server on this machine, fresh app state, and the shelf as the
 * launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShelfTest {

    static ShelfServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new ShelfServer(Paths.get("stubs/data"), 18080);
        }
    }

    @Before
    public void resetState() throws Exception {
        String[] singletons = {"managers.ActivityManager", "managers.InAppManager", "managers.LogManager",
                "managers.NetworkManager", "managers.PagesManager", "managers.SharedPreferenceManager",
                "models.Bundle", "models.IssueCollection", "models.Reader", "models.Settings"};
        for (String name : singletons) {
            setStatic(Class.forName("com.zenvalin.magazine." + name), "instance", null);
        }
        setStatic(com.zenvalin.webview.ZenvalinTokenParser.class, "instance", null);
        setStatic(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        setStatic(hotchemi.android.rate.AppRate.class, "singleton", null);
        for (String name : new String[] {"downloading", "extracting"}) {
            Field field = Issue.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Set<?>) field.get(null)).clear();
        }
        ShelfActivity.appLinkDataUri = null;
        ShelfServer.paid = false;
        ShelfServer.pin = null;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** the downloaded bundle's properties, for a test to change */
    static JSONObject bundle() throws Exception {
        return (JSONObject) get(Bundle.getInstance(), "properties");
    }

    static RecyclerView grid(ShelfActivity shelf) {
        return shelf.findViewById(R.id.recyler_view);
    }

    /** the action label of the issue cell at the position */
    static String label(ShelfActivity shelf, int position) {
        RecyclerView.ViewHolder cell = grid(shelf).findViewHolderForAdapterPosition(position);
        return ((TextView) ((ViewGroup) cell.itemView).getChildAt(2)).getText().toString();
    }

    /** a view of a screen built with setContentViews */
    static View child(android.app.Activity activity, int index) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** the last screen the shelf started, or null; the ones before it are dropped */
    static Intent lastIntent(ShelfActivity shelf) {
        Intent last = shadowOf(shelf).getNextStartedActivity();
        while (shadowOf(shelf).getNextStartedActivity() != null) {
            continue;
        }
        return last;
    }

    /** the class name of the last screen the shelf started, or the action of an intent without one */
    static String started(ShelfActivity shelf) {
        Intent intent = lastIntent(shelf);
        if (intent == null || intent.getComponent() == null) {
            return intent == null ? null : intent.getAction();
        }
        String name = intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    @SuppressWarnings("unchecked")
    static List<SideMenu> sideMenu(ShelfActivity shelf) throws Exception {
        return (List<SideMenu>) get(shelf, "menus");
    }

    static String menuNames(ShelfActivity shelf) throws Exception {
        return sideMenu(shelf).stream().map(menu -> menu.menuName).collect(Collectors.joining("|"));
    }

    /** runs the main looper until the condition holds, for 10 seconds at most */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** starts the shelf with the intent and waits until it has loaded */
    static ShelfActivity startShelf(Intent intent) {
        ActivityController<ShelfActivity> controller = Robolectric.buildActivity(ShelfActivity.class, intent).setup();
        ShelfActivity shelf = controller.get();
        waitFor(() -> shelf.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return shelf;
    }

    static ShelfActivity startShelf() {
        return startShelf(new Intent(Intent.ACTION_MAIN));
    }
}
