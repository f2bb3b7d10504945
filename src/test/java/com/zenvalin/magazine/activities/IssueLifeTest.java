package com.zenvalin.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.IssueCollection;
import com.zenvalin.magazine.models.Reader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ShelfServer;

/** Jobs 4 to 9, 22 and 23 and the preview route: an issue's life on the shelf. */
public class IssueLifeTest extends ShelfTest {

    static ShelfActivity download(String id, int position) {
        ShelfActivity shelf = startShelf();
        shelf.actionForIssue(id);
        waitFor(() -> label(shelf, position).equals("Read"));
        return shelf;
    }

    static Issue issue(String id) {
        return IssueCollection.getInstance().getIssueById(id);
    }

    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void downloadExtractsPackageAndSavesLastUpdated() {
        download("1", 0);
        assertTrue(new File(issue("1").getDirectory(), "page2.html").exists());
        assertFalse(issue("1").getZipFile().exists());
        assertTrue(SharedPreferenceManager.getInstance().getStringWithKey("com.zenvalin.magazine.SHELF_STATUS")
                .contains("\"spring-2026\":\"2026-03-01\""));
    }

    @Test
    public void offlineStartsNothing() {
        ShelfActivity shelf = startShelf();
        shadowOf((ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shelf.actionForIssue("1");
        assertEquals("Check your internet connection and try again.", toast());
        assertEquals("remote", issue("1").getStatus());
    }

    @Test
    public void failedDownloadShowsMessageAndRefreshes() throws Exception {
        ShelfActivity shelf = startShelf();
        server.stop();
        try {
            shelf.actionForIssue("1");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Connection refused", toast());
            assertEquals("Download", label(shelf, 0));
        } finally {
            server = new ShelfServer(Paths.get("stubs/data"), 18080);
        }
    }

    @Test
    public void launchIntentWithOnlyNewTaskDownloadsByName() {
        startShelf();
        Intent intent = new Intent().putExtra("START_DOWNLOAD", "spring-2026");
        startShelf(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertFalse(issue("1").isDownloaded());
        startShelf(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        waitFor(() -> issue("1").isExtracted());
    }

    @Test
    public void pendingPackageIsExtractedOnTheShelf() throws Exception {
        Issue pending = new Issue(new JSONObject().put("name", "spring-2026"));
        NetworkManager.getInstance().download("issues/spring-2026.zip", pending.getZipFile());
        ShelfActivity shelf = startShelf();
        waitFor(() -> label(shelf, 0).equals("Read"));
        assertTrue(pending.isExtracted());
    }

    @Test
    public void readingOpensTheBooksPages() {
        ShelfActivity shelf = download("1", 0);
        lastIntent(shelf);
        shelf.actionForIssue("1");
        waitFor(() -> shadowOf(shelf).peekNextStartedActivity() != null);
        IssueActivity reader = Robolectric.buildActivity(IssueActivity.class, lastIntent(shelf)).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(shadowOf((WebView) pager.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("Hello"));
    }

    @Test
    public void brokenBookShowsMessage() {
        ShelfActivity shelf = download("5", 4);
        shelf.actionForIssue("5");
        waitFor(() -> "The issue could not be opened.".equals(toast()));
    }

    @Test
    public void updateDialogReadsOrArchivesForNewDownload() {
        ShelfActivity shelf = download("1", 0);
        IssueCollection.getInstance().getShelfStatus().setLastUpdatedForIssue("2026-01-01", "spring-2026");
        assertTrue(IssueCollection.getInstance().getShelfStatus().isUpdateAvailable(issue("1")));
        assertFalse(IssueCollection.getInstance().getShelfStatus().isUpdateAvailable(issue("5")));
        shelf.onRefresh();
        waitFor(() -> issue("1").isUpdateAvailable());
        lastIntent(shelf);
        shelf.actionForIssue("1");
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "IssueActivity".equals(started(shelf)));
        shelf.actionForIssue("1");
        click(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> label(shelf, 0).equals("Download"));
        assertFalse(issue("1").isUpdateAvailable());
    }

    @Test
    public void archiveRemovesFilesAfterConfirmation() {
        ShelfActivity shelf = download("1", 0);
        ((ViewGroup) grid(shelf).findViewHolderForAdapterPosition(0).itemView).getChildAt(3).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> label(shelf, 0).equals("Download"));
        assertFalse(issue("1").getDirectory().exists());
    }

    @Test
    public void statusFollowsStateAndOverride() {
        ShelfActivity shelf = startShelf();
        assertEquals("remote purchasable unlockable unlockable", String.join(" ", issue("1").getStatus(),
                issue("2").getStatus(), issue("3").getStatus(), issue("4").getStatus()));
        Reader.getInstance().token = "token-ada";
        assertEquals("remote", issue("4").getStatus());
        issue("1").status = "opening";
        assertEquals("opening", issue("1").getStatus());
    }

    @Test
    public void previewCellRunsTheIssuesAction() throws Exception {
        ShelfActivity shelf = startShelf();
        bundle().put("issue_cell_type", "preview");
        shelf.presentIssues();
        waitFor(() -> grid(shelf).findViewHolderForAdapterPosition(0) != null);
        grid(shelf).findViewHolderForAdapterPosition(0).itemView.performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, lastIntent(shelf)).setup().get();
        Button button = (Button) child(preview, 0);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        shelf.onActivityResult(ShelfActivity.PREVIEW_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        waitFor(() -> label(shelf, 0).equals("Read"));
    }

    @Test
    public void destroyingTheShelfSavesLogs() throws Exception {
        ActivityController<ShelfActivity> controller = Robolectric.buildActivity(ShelfActivity.class).setup();
        controller.destroy();
        File logs = new File(controller.get().getFilesDir(), "logs.txt");
        assertTrue(new String(Files.readAllBytes(logs.toPath())).contains("plugin: shelf created"));
    }
}
