package com.zenvalin.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.IssueCollection;

import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ShelfServer;

/** Jobs 1 to 3: start, refresh and load failures, with the rules of the first screen. */
public class StartTest extends ShelfTest {

    static int toolbarColor(ShelfActivity shelf) {
        return ((ColorDrawable) shelf.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    static GridLayoutManager layout(ShelfActivity shelf) {
        return (GridLayoutManager) grid(shelf).getLayoutManager();
    }

    @Test
    public void startShowsEveryIssueWithTheBundlesLook() throws Exception {
        ShelfActivity shelf = startShelf();
        assertEquals(5, grid(shelf).getAdapter().getItemCount());
        assertEquals("Download|Buy|Unlock|Unlock|Download", String.join("|", label(shelf, 0), label(shelf, 1),
                label(shelf, 2), label(shelf, 3), label(shelf, 4)));
        assertEquals(Color.parseColor("#00695C"), toolbarColor(shelf));
        assertEquals(2, layout(shelf).getSpanCount());
        assertEquals("|About|Subscribe|Restore purchases|Contact us|Rate us|Redeem code|Terms of service"
                + "|Privacy policy|Reader club||All categories|News|Culture", menuNames(shelf));
        assertEquals("Sign in", ((Button) shelf.findViewById(R.id.b_account)).getText().toString());
        assertTrue(shadowOf(shelf).getOptionsMenu().findItem(R.id.action_search).isVisible());
    }

    @Test
    public void refreshLoadsTheIssuesAgain() {
        ShelfActivity shelf = startShelf();
        List<Issue> before = IssueCollection.getInstance().getIssues();
        shadowOf(shelf).clickMenuItem(R.id.action_refresh);
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> IssueCollection.getInstance().getIssues() != before);
        assertEquals(5, IssueCollection.getInstance().getIssues().size());
    }

    @Test
    public void failedBundleStillLoadsIssuesWithTheDefaultLook() {
        ShelfServer.pin = "2468";
        ShelfActivity shelf = startShelf();
        assertEquals(5, grid(shelf).getAdapter().getItemCount());
        assertEquals(Color.parseColor("#3F51B5"), toolbarColor(shelf));
    }

    @Test
    public void failedManifestShowsMessageAndConnectionDialog() throws Exception {
        server.stop();
        try {
            startShelf();
            assertEquals("Connection refused", toast());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            server = new ShelfServer(Paths.get("stubs/data"), 18080);
        }
    }

    @Test
    public void cellTypeChoosesColumnsAndSpans() throws Exception {
        ShelfActivity shelf = startShelf();
        String[][] cases = {{"small", "large", "1"}, {"preview", "preview", "1"}, {"other", "simple", "2"}};
        for (String[] type : cases) {
            bundle().put("issue_cell_type", type[0]);
            shelf.presentIssues();
            assertEquals(type[1], ShelfActivity.ISSUE_CELL_TYPE);
            assertEquals(Integer.parseInt(type[2]), layout(shelf).getSpanCount());
        }
        assertEquals(1, layout(shelf).getSpanSizeLookup().getSpanSize(1));
        bundle().put("show_banner", true);
        shelf.presentIssues();
        assertEquals(2, layout(shelf).getSpanSizeLookup().getSpanSize(1));
        assertEquals(1, layout(shelf).getSpanSizeLookup().getSpanSize(2));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsShowTitleAndMoreColumns() throws Exception {
        ShelfActivity shelf = startShelf();
        assertEquals(3, layout(shelf).getSpanCount());
        assertEquals("Magazine Shelf", ((Toolbar) shelf.findViewById(R.id.toolbar)).getTitle());
        bundle().put("issue_cell_type", "small");
        shelf.presentIssues();
        assertEquals(2, layout(shelf).getSpanCount());
    }

    @Test
    public void sideMenuFollowsTheBundle() throws Exception {
        ShelfActivity shelf = startShelf();
        bundle().put("review_mode", true).put("subscriptions", new JSONArray()).put("rating_options",
                bundle().getJSONObject("rating_options").put("enabled", false)).put("support_redeem_code", false)
                .put("terms_of_service", "").remove("privacy_policy");
        bundle().remove("categories");
        shelf.presentIssues();
        assertEquals("|About|Visit us|Contact us|Reader club|", menuNames(shelf));
        bundle().remove("subscriptions");
        shelf.presentIssues();
        assertTrue(menuNames(shelf).contains("Subscribe"));
        assertFalse(menuNames(shelf).contains("Restore"));
        bundle().put("show_search_filter", false).put("show_account", false);
        shelf.presentIssues();
        shelf.invalidateOptionsMenu();
        waitFor(() -> true);
        assertFalse(shadowOf(shelf).getOptionsMenu().findItem(R.id.action_filter).isVisible());
        assertEquals(View.GONE, shelf.findViewById(R.id.layout_container_account).getVisibility());
    }
}
