/*
 * Robolectric tests that drive the launched shelf through billing answers, store purchase checks,
 * the side menu, sign-in and sign-out, deep links, search and filter, the launch page, the pin
 * reload and the rate dialog. Each test starts from the state ShelfTest resets and talks to the
 * local ShelfServer, whose paid and pin flags switch its answers. Assertions read toasts, the
 * grid's cells and the queue of intents the shelf has started.
 */
package com.zenvalin.magazine.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.InAppManager;
import com.zenvalin.magazine.managers.PagesManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.models.SideMenu;
import com.zenvalin.magazine.views.widgets.PreferenceSort;
import com.zenvalin.webview.ZenvalinTokenParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import hotchemi.android.rate.AppRate;
import stubs.ShelfServer;

/** Jobs 10 to 22: purchases, side menu, account, deep links, search and filter, pages, results, rating. */
public class MenuTest extends ShelfTest {

    /**
     * Product id passed to the billing callbacks and placed in the store purchase built below.
     */
    static final String PRODUCT = "com.zenvalin.magazine.summer2026";

    /**
     * Walks the failure answers from billing, restore and checkout, then the screens reached from
     * issues 4 and 3.
     */
    @Test
    public void billingAnswersUnpaid() throws Exception {
        ShelfActivity shelf = startShelf();
        shelf.actionForIssue("2");
        // Waits until the action button at position 1 reads Unavailable after the request.
        waitFor(() -> label(shelf, 1).equals("Unavailable"));
        // A billing error for the product brings that button back to Buy.
        shelf.onBillingError(PRODUCT, 3, null);
        waitFor(() -> label(shelf, 1).equals("Buy"));
        // Side menu entry 3 starts a restore, which reports failure.
        shelf.onSideMenuSelected(sideMenu(shelf).get(3));
        assertEquals("Restore failed.", toast());
        // A cancelled checkout result reports failure, and the progress bar stays visible.
        shelf.onActivityResult(ShelfActivity.SHELF_CHECKOUT_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("Purchase failed.", toast());
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.progressBar).getVisibility());
        // Drains the intents queued so far, so the next assertion sees only what issue 4 starts.
        started(shelf);
        shelf.actionForIssue("4");
        assertEquals("SigninActivity ", started(shelf));
        shelf.actionForIssue("3");
        // Issue 3 opens the subscribe screen. Its first child is the monthly offer, and tapping it
        // reports billing as not initialized.
        SubscribeActivity subscribe = open(SubscribeActivity.class, shelf);
        assertEquals("Monthly subscription", ((Button) child(subscribe, 0)).getText().toString());
        child(subscribe, 0).performClick();
        assertEquals("Billing not initialized.", toast());
    }

    /**
     * The store callback alone does not complete a purchase: with paid false the shelf reports
     * failure, and with paid true it reports success and shows a modal.
     */
    @Test
    public void storePurchaseIsVerifiedByTheServer() throws Exception {
        ShelfActivity shelf = startShelf();
        TransactionDetails details = new TransactionDetails(new PurchaseInfo(new JSONObject().put("productId", PRODUCT)
                .put("orderId", "order-1").put("purchaseToken", "token-1").toString(), "signature"));
        // Drains the launch intents, including the welcome modal, so the final check sees only the
        // modal the purchase opens.
        started(shelf);
        InAppManager.getInstance().onProductPurchased(PRODUCT, details);
        waitFor(() -> "Purchase failed.".equals(toast()));
        ShelfServer.paid = true;
        InAppManager.getInstance().onProductPurchased(PRODUCT, details);
        waitFor(() -> "Purchase complete.".equals(toast()));
        assertEquals("ModalActivity ", started(shelf));
    }

    /**
     * Launches the shelf as a deep link, with an ACTION_VIEW intent for url.
     */
    static ShelfActivity link(String url) {
        return startShelf(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Fills the first texts.length children of screen as EditTexts, in order, then taps the child
     * right after them. Every form screen used here must place its fields first and its submit
     * button next.
     */
    static void type(Activity screen, String... texts) {
        for (int index = 0; index < texts.length; index++) {
            ((EditText) child(screen, index)).setText(texts[index]);
        }
        child(screen, texts.length).performClick();
    }

    /**
     * Selects side menu entries by index and checks the screen each one opens. The expected string
     * pairs entries 9, 8, 7, 6, 4 and 2 with Modal, PrivacyAndPolicy, TermsAndPrivacy, Redeem, the
     * chooser action and Subscribe.
     */
    @Test
    public void sideMenuEntriesOpenTheirScreens() throws Exception {
        ShelfActivity shelf = startShelf();
        List<SideMenu> menus = new ArrayList<>(sideMenu(shelf));
        StringBuilder screens = new StringBuilder();
        started(shelf);
        for (int index : new int[] {9, 8, 7, 6, 4, 2, 1}) {
            shelf.onSideMenuSelected(menus.get(index));
            // Entry 1's intent is left in the queue, because open below builds InfoActivity from
            // it.
            screens.append(index == 1 ? "" : started(shelf));
        }
        assertEquals("ModalActivity PrivacyAndPolicyActivity TermsAndPrivacyActivity RedeemActivity "
                + "android.intent.action.CHOOSER SubscribeActivity ", screens.toString());
        InfoActivity info = open(InfoActivity.class, shelf);
        WebView page = (WebView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        // The info page's WebView client must take over the reload_shelf link. The result it sets,
        // passed back to the shelf, unlocks purchases.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "zenvalin://reload_shelf"));
        shelf.onActivityResult(ShelfActivity.INFO_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertEquals("Your purchases are unlocked.", toast());
        // Entry 5 opens a dialog instead of a screen.
        shelf.onSideMenuSelected(menus.get(5));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An entry built in the test, not taken from the menu, opens the club page as the intent's
        // data.
        shelf.onSideMenuSelected(new SideMenu(2, "", 0, 0, false));
        assertEquals("http://127.0.0.1:18080/pages/club.html", lastIntent(shelf).getDataString());
        // Entry 12 narrows the grid to three issues and is the only one of 11 and 12 marked
        // selected; entry 11 brings back all five.
        shelf.onSideMenuSelected(menus.get(12));
        assertEquals(3, grid(shelf).getAdapter().getItemCount());
        assertTrue(menus.get(12).menuSelected && !menus.get(11).menuSelected);
        shelf.onSideMenuSelected(menus.get(11));
        assertEquals(5, grid(shelf).getAdapter().getItemCount());
    }

    /**
     * Signs in through the account button, with an empty password refused first. It then checks
     * the reader's name on the button and the token parser's data, and finally signs out from the
     * profile screen.
     */
    @Test
    public void accountSignsInWithReaderDataAndSignsOut() {
        ShelfActivity shelf = startShelf();
        Button account = shelf.findViewById(R.id.b_account);
        account.performClick();
        SigninActivity signin = open(SigninActivity.class, shelf);
        type(signin, "ada@magazine.test", "");
        assertEquals("Enter your password.", toast());
        type(signin, "ada@magazine.test", "secret1");
        waitFor(() -> account.getText().toString().equals("Ada Reader"));
        // Shows that sign-in also fetched the reader's custom data, since the first_name token now
        // resolves.
        waitFor(() -> ZenvalinTokenParser.getInstance().parse("{{first_name}}").equals("Ada"));
        account.performClick();
        child(open(ProfileActivity.class, shelf), 1).performClick();
        waitFor(() -> account.getText().toString().equals("Sign in"));
    }

    @Test
    public void deepLinksOpenSubscribeOrSignInWithValidCredentials() {
        assertTrue(started(link("zenvalin://subscribe")).contains("SubscribeActivity"));
        // A stale token is set so the loop can show that a link with a malformed email or a
        // too-short password starts no sign-in and leaves no session.
        Reader.getInstance().token = "token-old";
        for (String bad : new String[] {"not-an-email/secret1", "ada@magazine.test/short"}) {
            assertFalse(started(link("zenvalin://auth/" + bad)).contains("Signin"));
            assertFalse(Reader.getInstance().isUserSession());
        }
        ShelfActivity shelf = link("zenvalin://auth/ada@magazine.test/secret1");
        // The valid link queues SigninActivity, and building that activity from the queued intent
        // completes the sign-in.
        Robolectric.buildActivity(SigninActivity.class, lastIntent(shelf)).setup();
        waitFor(() -> Reader.getInstance().isUserSession());
    }

    /**
     * An empty search is refused, and a query in mixed case still finds Summer 2026. Sort and
     * status preferences reorder and empty the grid as soon as they are saved, and presentIssues
     * resets both.
     */
    @Test
    public void searchFilterAndPresentingResetsThem() throws Exception {
        ShelfActivity shelf = startShelf();
        shadowOf(shelf).clickMenuItem(R.id.action_search);
        SearchableActivity search = open(SearchableActivity.class, shelf);
        type(search, "");
        assertEquals("This field is required.", toast());
        type(search, "sUMMER");
        waitFor(() -> cell(shelf, 0, 0).equals("Summer 2026") && grid(shelf).getAdapter().getItemCount() == 1);
        shadowOf(shelf).clickMenuItem(R.id.action_filter);
        open(FilterActivity.class, shelf);
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance();
        // The shelf reacts to these preference writes alone: false puts the oldest issue first,
        // and true puts the newest first.
        preferences.saveBooleanWithKey(PreferenceSort.SORT_ORDER_KEY, false);
        waitFor(() -> cell(shelf, 0, 0).equals("Archive 2025"));
        preferences.saveBooleanWithKey(PreferenceSort.SORT_ORDER_KEY, true);
        waitFor(() -> cell(shelf, 0, 0).equals("Winter 2026"));
        // With the status filter on, no issue in the server's data remains.
        preferences.saveBooleanWithKey(FilterActivity.FilterPreferenceFragment.FILTER_STATUS_KEY, true);
        waitFor(() -> grid(shelf).getAdapter().getItemCount() == 0);
        shelf.presentIssues();
        // presentIssues drops the search history and turns the status filter off, bringing back
        // all five issues.
        assertNull(preferences.getStringWithKey(SearchableActivity.SEARCH_HISTORY_KEY));
        assertFalse(preferences.getBooleanWithKey(FilterActivity.FilterPreferenceFragment.FILTER_STATUS_KEY, true));
        assertEquals(5, grid(shelf).getAdapter().getItemCount());
    }

    /**
     * The welcome page opens as a modal on the first launch, and presentIssues does not open it
     * again. With a token set and PagesManager rebuilt, a new launch starts no screen at all.
     */
    @Test
    public void launchPageShowsOnceAndFollowsItsCondition() throws Exception {
        ShelfActivity shelf = startShelf();
        assertEquals("http://127.0.0.1:18080/pages/welcome.html",
                lastIntent(shelf).getStringExtra("com.zenvalin.magazine.MODAL_URL"));
        shelf.presentIssues();
        assertNull(lastIntent(shelf));
        Reader.getInstance().token = "token-ada";
        // Clearing the singleton makes the next shelf load its pages again instead of reusing the
        // state from the first launch.
        field(PagesManager.class, "instance").set(null, null);
        assertEquals("", started(startShelf()));
    }

    /**
     * With ShelfServer.pin set, the shelf still lists five issues under the default toolbar
     * colour. On the pin screen an empty entry is refused, and the right pin finishes the screen.
     * Passing its result code back makes the shelf reload and recolour the toolbar.
     */
    @Test
    public void failedBundleLoadsIssuesWithDefaultLookAndPinScreenReloads() {
        ShelfServer.pin = "1357";
        ShelfActivity shelf = startShelf();
        assertEquals(5, grid(shelf).getAdapter().getItemCount());
        assertEquals(0xFF3F51B5, StartTest.toolbarColor(shelf));
        shelf.openPinActivity();
        PinActivity pin = open(PinActivity.class, shelf);
        type(pin, "");
        assertEquals("This field is required.", toast());
        type(pin, "1357");
        waitFor(pin::isFinishing);
        shelf.onActivityResult(ShelfActivity.PIN_ACTIVITY_REQUEST_CODE, shadowOf(pin).getResultCode(), null);
        waitFor(() -> StartTest.toolbarColor(shelf) == 0xFF00695C);
    }

    /**
     * Zero install days and zero launch times make the rate dialog due at the next start. An
     * appLinkDataUri set before that start is opened by it and then cleared.
     */
    @Test
    public void rateDialogAndDeferredLinkOnStart() {
        startShelf();
        AppRate.with(RuntimeEnvironment.getApplication()).setInstallDays(0).setLaunchTimes(0);
        ShelfActivity.appLinkDataUri = Uri.parse("zenvalin://subscribe");
        ShelfActivity shelf = startShelf();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(started(shelf).contains("SubscribeActivity"));
        assertNull(ShelfActivity.appLinkDataUri);
    }
}
