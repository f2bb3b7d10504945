/*
 * Robolectric tests that start ShelfActivity and check what it shows and how an issue moves
 * through its states: the grid's cell type and columns, the side menu and options as bundle()
 * settings change, refresh and server failures, and an issue's download, read, archive, update and
 * preview paths. The helpers at the top turn views into short strings so that each check is one
 * string comparison. State is shared through the IssueCollection, Reader, ShelfStatus and
 * SharedPreferenceManager singletons and through bundle(), which a test edits and then applies
 * with presentIssues(). Background work is awaited with waitFor on a condition.
 */
package com.zenvalin.magazine.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.IssueCollection;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.models.ShelfStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 to 9 and 23: start, refresh, load failures and an issue's life, with the rules they rest on. */
public class StartTest extends ShelfTest {

    static int toolbarColor(ShelfActivity shelf) {
        // The cast throws ClassCastException if the toolbar background is any drawable other than
        // a ColorDrawable.
        return ((ColorDrawable) shelf.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    static String columns(ShelfActivity shelf) {
        GridLayoutManager layout = (GridLayoutManager) grid(shelf).getLayoutManager();
        // Gives "cellType spanCount spanOfPosition1". For example, "simple 3 3" means the simple
        // cell on 3 columns, with the item at adapter position 1 taking all 3. ISSUE_CELL_TYPE is
        // a static field, so it reflects the last presentIssues() call.
        return ShelfActivity.ISSUE_CELL_TYPE + " " + layout.getSpanCount() + " " + layout.getSpanSizeLookup().getSpanSize(1);
    }

    static String menuNames(ShelfActivity shelf) throws Exception {
        // An entry whose name is empty shows as nothing between two bars, so the expected lists
        // begin with "|" and can contain "||".
        return sideMenu(shelf).stream().map(menu -> menu.menuName).collect(Collectors.joining("|"));
    }

    /** also the start command: prints what the shelf shows */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    public void startShowsEveryIssueWithTheBundlesLook() throws Exception {
        ShelfActivity shelf = startShelf();
        StringBuilder issues = new StringBuilder();
        // Reads the first five cells, so the shelf must hold at least five issues.
        for (int index = 0; index < 5; index++) {
            issues.append(cell(shelf, index, 0)).append(" [").append(label(shelf, index)).append("] ");
        }
        System.out.println("Toolbar title: '" + ((Toolbar) shelf.findViewById(R.id.toolbar)).getTitle()
                + "'\nIssues: " + issues + "\nSide menu: " + menuNames(shelf));
        assertEquals("Spring 2026 [Download] Summer 2026 [Buy] Autumn 2026 [Unlock] Winter 2026 [Unlock] "
                + "Archive 2025 [Download] ", issues.toString());
        assertEquals(0xFF00695C, toolbarColor(shelf));
        // At the phone width set by @Config there are 2 columns, and the cell at position 1 takes
        // one of them.
        assertEquals("simple 2 1", columns(shelf));
        assertEquals("|About|Subscribe|Restore purchases|Contact us|Rate us|Redeem code|Terms of service"
                + "|Privacy policy|Reader club||All categories|News|Culture", menuNames(shelf));
        assertEquals("Sign in", ((Button) shelf.findViewById(R.id.b_account)).getText().toString());
        MenuItem search = shadowOf(shelf).getOptionsMenu().findItem(R.id.action_search);
        // The search icon must be visible and carry a colour filter, which means it has been
        // tinted.
        assertTrue(search.isVisible() && search.getIcon().getColorFilter() != null);
    }

    @Test
    public void refreshAndLoadFailures() throws Exception {
        ShelfActivity shelf = startShelf();
        // Keeps the list reference. The wait below compares references with !=, so the refresh
        // counts as done only once the collection holds a new list object, not when the old list
        // changes in place.
        List<Issue> before = IssueCollection.getInstance().getIssues();
        shadowOf(shelf).clickMenuItem(R.id.action_refresh);
        // The progress bar must show straight after the click, before loading ends.
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> IssueCollection.getInstance().getIssues() != before);
        serverDown(() -> {
            // A fresh start while the server is unreachable must both show the error toast and
            // open an alert dialog.
            startShelf();
            assertEquals("Connection refused", toast());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        });
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsShowTitleAndColumnsByCellType() throws Exception {
        ShelfActivity shelf = startShelf();
        assertEquals("Magazine Shelf", ((Toolbar) shelf.findViewById(R.id.toolbar)).getTitle());
        StringBuilder found = new StringBuilder(columns(shelf));
        for (String type : new String[] {"small", "preview", "other"}) {
            // Only "other" also turns the banner on. The expected "simple 3 3" shows that an
            // unknown type falls back to simple, and that the banner makes position 1 span all 3
            // tablet columns.
            bundle().put("issue_cell_type", type).put("show_banner", type.equals("other"));
            shelf.presentIssues();
            found.append(", ").append(columns(shelf));
        }
        // "small 2 1" and "preview 1 1" give tablets 2 and 1 columns for those cell types.
        assertEquals("simple 3 1, small 2 1, preview 1 1, simple 3 3", found.toString());
    }

    @Test
    public void phoneCellsSideMenuAndOptionsFollowTheBundle() throws Exception {
        ShelfActivity shelf = startShelf();
        bundle().put("review_mode", true).put("subscriptions", new JSONArray()).put("support_redeem_code", false)
                .put("rating_options", bundle().getJSONObject("rating_options").put("enabled", false))
                .put("terms_of_service", "").put("show_search_filter", false).put("show_account", false)
                .put("issue_cell_type", "small").remove("categories");
        // This is a separate statement because JSONObject.remove returns the removed value rather
        // than the object, so the chain above has to end at remove("categories").
        bundle().remove("privacy_policy");
        shelf.presentIssues();
        // On a phone the "small" setting is shown as the "large" cell on a single column.
        assertEquals("large 1 1", columns(shelf));
        assertEquals("|About|Visit us|Contact us|Reader club|", menuNames(shelf));
        assertEquals(View.GONE, shelf.findViewById(R.id.layout_container_account).getVisibility());
        shelf.invalidateOptionsMenu();
        // The options menu is rebuilt after invalidateOptionsMenu, so the test waits until
        // show_search_filter=false has hidden the filter item.
        waitFor(() -> !shadowOf(shelf).getOptionsMenu().findItem(R.id.action_filter).isVisible());
        // An empty subscriptions array hides Subscribe, but a missing key brings it back. Restore
        // purchases still stays hidden.
        bundle().remove("subscriptions");
        shelf.presentIssues();
        assertTrue(menuNames(shelf).contains("Subscribe") && !menuNames(shelf).contains("Restore"));
    }

    static ShelfActivity download(String id, int position) {
        ShelfActivity shelf = startShelf();
        shelf.actionForIssue(id);
        // position must be the grid position of id: "1" is at 0 and "5" is at 4.
        waitFor(() -> label(shelf, position).equals("Read"));
        return shelf;
    }

    static Issue issue(String id) {
        return IssueCollection.getInstance().getIssueById(id);
    }

    static void confirm(int button) {
        // Assumes an alert dialog has been shown. Otherwise getLatestAlertDialog() is null and
        // this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void statusRulesThenDownloadReadAndArchive() {
        startShelf();
        // With no token, issue 1 is remote (free to download), issue 2 can be bought, and issues 3
        // and 4 are unlockable.
        assertEquals("remote purchasable unlockable unlockable", String.join(" ", issue("1").getStatus(),
                issue("2").getStatus(), issue("3").getStatus(), issue("4").getStatus()));
        Reader.getInstance().token = "token-ada";
        // Once the reader has a token, issue 4 counts as remote.
        assertEquals("remote", issue("4").getStatus());
        issue("1").status = "opening";
        // A status set directly on the issue is returned as is, in place of the computed one.
        assertEquals("opening", issue("1").getStatus());
        ShelfActivity shelf = download("1", 0);
        // After a download reaches "Read", the zip is gone and only the extracted copy remains.
        assertFalse(issue("1").getZipFile().exists());
        // The shelf status is saved in preferences as a map from issue name to a date.
        assertTrue(SharedPreferenceManager.getInstance().getStringWithKey("com.zenvalin.magazine.SHELF_STATUS")
                .contains("\"spring-2026\":\"2026-03-01\""));
        started(shelf);
        shelf.actionForIssue("1");
        waitFor(() -> shadowOf(shelf).peekNextStartedActivity() != null);
        IssueActivity reader = open(IssueActivity.class, shelf);
        // The reader's WebView, child 1, has loaded HTML that contains "second page".
        assertTrue(shadowOf((WebView) child(reader, 1)).getLastLoadDataWithBaseURL().data.contains("second page"));
        ((ViewGroup) grid(shelf).findViewHolderForAdapterPosition(0).itemView).getChildAt(3).performClick();
        // Confirms the archive dialog opened by the cell's fourth child. The issue must then go
        // back to Download with its folder deleted.
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> label(shelf, 0).equals("Download"));
        assertFalse(issue("1").getDirectory().exists());
        shelf.actionForIssue("5");
        waitFor(() -> label(shelf, 4).equals("Read"));
        shelf.actionForIssue("5");
        // Issue 5 downloads, but opening it fails with this toast.
        waitFor(() -> "The issue could not be opened.".equals(toast()));
    }

    @Test
    public void downloadFailingOrOfflineAndLogsSavedOnDestroy() throws Exception {
        ShelfActivity shelf = startShelf();
        serverDown(() -> {
            shelf.actionForIssue("1");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // A failed download shows both a dialog and the server's error text.
            assertEquals("Connection refused", toast());
        });
        shadowOf((ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shelf.actionForIssue("1");
        // With no active network the toast appears at once, without waiting, and no download
        // starts, so the status stays remote.
        assertEquals("Check your internet connection and try again.", toast());
        assertEquals("remote", issue("1").getStatus());
        shelf.onDestroy();
        // onDestroy clears the activity registry and writes logs.txt to the files directory. The
        // log still holds the failed "download spring-2026" attempt from above.
        assertNull(ActivityManager.getInstance().getShelfActivityInstance());
        File logs = new File(shelf.getFilesDir(), "logs.txt");
        assertTrue(new String(Files.readAllBytes(logs.toPath())).contains("plugin: download spring-2026"));
    }

    @Test
    public void downloadByNameAndExtractPending() throws Exception {
        // An Issue made only from a name still gives a zip path. Downloading to that path leaves
        // archive-2025's zip waiting, and the next start must extract it.
        Issue pending = new Issue(new JSONObject().put("name", "archive-2025"));
        NetworkManager.getInstance().download("issues/archive-2025.zip", pending.getZipFile());
        startShelf();
        Intent intent = new Intent().putExtra("START_DOWNLOAD", "spring-2026");
        // With CLEAR_TOP set, the START_DOWNLOAD extra must not start a download. setFlags
        // replaces the flags, so the same intent is reused below with only NEW_TASK, and that one
        // does download.
        startShelf(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertFalse(issue("1").isDownloaded());
        startShelf(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        waitFor(() -> issue("1").isExtracted() && issue("5").isExtracted());
    }

    @Test
    public void updateDialogReadsOrArchivesForNewDownload() {
        ShelfActivity shelf = download("1", 0);
        ShelfStatus status = IssueCollection.getInstance().getShelfStatus();
        // This records an earlier date for spring-2026 than the 2026-03-01 saved on download, so
        // an update becomes available. archive-2025 is not downloaded in this test and gives
        // false.
        status.setLastUpdatedForIssue("2026-01-01", "spring-2026");
        status.setLastUpdatedForIssue("2025-01-01", "archive-2025");
        assertTrue(status.isUpdateAvailable(issue("1")));
        assertFalse(status.isUpdateAvailable(issue("5")));
        shelf.onRefresh();
        waitFor(() -> issue("1").isUpdateAvailable());
        started(shelf);
        shelf.actionForIssue("1");
        // Confirming reads the copy already on the device.
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> started(shelf).contains("IssueActivity"));
        shelf.actionForIssue("1");
        // The negative button archives the issue, so it returns to Download and loses its update
        // flag.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> label(shelf, 0).equals("Download"));
        assertFalse(issue("1").isUpdateAvailable());
    }

    @Test
    public void previewCellRunsTheIssuesAction() throws Exception {
        ShelfActivity shelf = startShelf();
        bundle().put("issue_cell_type", "preview");
        shelf.presentIssues();
        waitFor(() -> grid(shelf).findViewHolderForAdapterPosition(0) != null);
        grid(shelf).findViewHolderForAdapterPosition(0).itemView.performClick();
        PreviewActivity preview = open(PreviewActivity.class, shelf);
        assertEquals("Download", ((Button) child(preview, 0)).getText().toString());
        child(preview, 0).performClick();
        // Robolectric does not pass an activity's result back to its caller, so the preview's
        // result intent is delivered to the shelf by hand.
        shelf.onActivityResult(ShelfActivity.PREVIEW_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        waitFor(() -> label(shelf, 0).equals("Read"));
    }
}
