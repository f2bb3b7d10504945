package com.zenvalin.magazine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenvalin.magazine.activities.ShelfActivity;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.SideMenu;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    @SuppressWarnings("unchecked")
    static List<SideMenu> sideMenu(ShelfActivity shelf) throws Exception {
        Field field = ShelfActivity.class.getDeclaredField("menus");
        field.setAccessible(true);
        return (List<SideMenu>) field.get(shelf);
    }

    /** runs the main looper until the condition holds, for 10 seconds at most */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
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
