package com.zenvalin.magazine.activities;

import com.zenvalin.magazine.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvalin.magazine.activities.ShelfActivity;
import com.zenvalin.magazine.models.SideMenu;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, in Robolectric, against the stub server: prints what the
 * shelf shows and writes target/shelf.png. Run: mvn -q test -Dtest=ShelfLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ShelfLauncher extends ShelfTest {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        CharSequence title = ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
        System.out.println("Toolbar title: " + (title == null || title.length() == 0 ? "(none on a phone)" : title));
        RecyclerView grid = activity.findViewById(R.id.recyler_view);
        for (int index = 0; index < grid.getChildCount(); index++) {
            ViewGroup cell = (ViewGroup) grid.getChildAt(index);
            System.out.println("Issue: " + ((TextView) cell.getChildAt(0)).getText()
                    + " [" + ((TextView) cell.getChildAt(2)).getText() + "]");
        }
        for (SideMenu menu : sideMenu((ShelfActivity) activity)) {
            System.out.println("Side menu: " + new String[] {"item", "category", "page", "footer", "header"}[menu.type]
                    + " " + menu.menuName);
        }

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/shelf.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/shelf.png");
    }
}
