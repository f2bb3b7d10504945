/*
 * Runs the magazine shelf screen: it shows issue cells in a grid, a side menu and an account
 * button, and drives downloading, reading, buying and restoring issues. onCreate registers this
 * activity with the event bus and the Bundle, IssueCollection and InAppManager singletons, binds
 * the layout and asks for bundle data. The rest of the flow arrives through callbacks:
 * onBundleDownloaded (or its failure) calls IssueCollection.downloadManifest, and
 * onIssueCollectionLoaded then calls presentIssues to rebuild the toolbar, background, grid, side
 * menu and account button. A tap on an issue goes to actionForIssue, which chooses download, read,
 * purchase or unlock from the issue's status string. Reading queues a background parse whose
 * completion event opens IssueActivity, and billing callbacks feed purchaseVerify, which reports
 * to the server and refreshes the shelf.
 */
package com.zenvalin.magazine.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.databinding.ActivityShelfBinding;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.InAppManager;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.managers.PagesManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.managers.ValidationManager;
import com.zenvalin.magazine.models.Book;
import com.zenvalin.magazine.models.Bundle;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.IssueCollection;
import com.zenvalin.magazine.models.Page;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.models.Settings;
import com.zenvalin.magazine.models.SideMenu;
import com.zenvalin.magazine.utils.events.DownloadIssueErrorEvent;
import com.zenvalin.magazine.utils.events.ParseBookJsonCompleteEvent;
import com.zenvalin.magazine.utils.events.ParseBookJsonErrorEvent;
import com.zenvalin.magazine.utils.events.PurchaseVerifyCompleteEvent;
import com.zenvalin.magazine.utils.events.PurchaseVerifyErrorEvent;
import com.zenvalin.magazine.utils.events.UserSessionChangedEvent;
import com.zenvalin.magazine.utils.helper.ToolbarHelper;
import com.zenvalin.magazine.utils.jobs.ArchiveIssueJob;
import com.zenvalin.magazine.utils.jobs.ParseBookJsonJob;
import com.zenvalin.magazine.utils.settings.AppConfiguration;
import com.zenvalin.magazine.views.IssueCellView;
import com.zenvalin.magazine.views.adapters.IssueAdapter;
import com.zenvalin.magazine.views.adapters.SideMenuAdapter;
import com.zenvalin.magazine.views.recyclers.SpaceItemDecoration;
import com.zenvalin.magazine.views.widgets.PreferenceSort;
import com.zenvalin.webview.ZenvalinTokenParser;

import de.greenrobot.event.EventBus;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

/**
 * Main Shelf activity. Displays an {@link IssueAdapter RecyclerView adapter} with
 * {@link Issue} items that are either locked or unlocked.
 */
public class ShelfActivity extends BaseActivity implements InAppManager.InAppPurchaseListener, SwipeRefreshLayout.OnRefreshListener, Bundle.onBundleUpdatedListener, IssueCollection.OnIssueCollectioListener, SideMenuAdapter.SideMenuAdapterCallback {

    private static final String TAG = "ShelfActivity";

    /**
     * Shortest password an "auth" deep link may carry; handleOpenURL opens the sign-in screen only
     * when the password passes this length check.
     */
    private static final int MINIMUM_PASSWORD_LENGTH = 6;

    /**
     * Cell layout names compared against the bundle's configured cell type. getIssueCellType maps
     * any other non-null value to "simple", and maps a null value to "large".
     */
    public static final String ISSUE_CELL_TYPE_SIMPLE = "simple";
    public static final String ISSUE_CELL_TYPE_PREVIEW = "preview";
    public static final String ISSUE_CELL_TYPE_LARGE = "large";
    public static final String ISSUE_CELL_TYPE_SMALL = "small";

    /**
     * Static, so every instance shares it. initializeRecyclerView overwrites it on each call, and
     * the span lookup reads it again on every layout pass.
     */
    public static String ISSUE_CELL_TYPE = ISSUE_CELL_TYPE_SIMPLE;
    /**
     * Request codes that onActivityResult tells apart. A code that
     * InAppManager.handleActivityResult claims never reaches the branches that test these.
     */
    static final int SHELF_CHECKOUT_REQUEST_CODE = 51966;
    static final int INFO_ACTIVITY_REQUEST_CODE = 64206;
    static final int PIN_ACTIVITY_REQUEST_CODE = 2;
    static final int PREVIEW_ACTIVITY_REQUEST_CODE = 3;
    /**
     * No branch in onActivityResult matches this code, so the result of the email chooser only
     * triggers the issue background fade.
     */
    static final int SEND_EMAIL_ACTIVITY_REQUEST_CODE = 4;

    // adapter flag and position constants
    public final static int ISSUE_ADAPTER_SHELF = 1;

    /**
     * Written by the deferred app-link callback and read by handleOpenURL, which sets it back to
     * null after using it. Because it is static, a link that arrives after one shelf instance has
     * handled its URL is still seen by the next onCreate.
     */
    public static Uri appLinkDataUri;

    // Main layout widgets
    @BindView(R.id.recyler_view) public RecyclerView mRecyclerView;
    /**
     * Overlay that hideIssueBackground fades out whenever a started activity returns a result.
     */
    @BindView(R.id.issue_background) TextView mIssueBackground;
    /**
     * Shown when a refresh, purchase verification or restore starts, and hidden by presentIssues
     * and by the failure paths.
     */
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.layout_container_account) RelativeLayout mLayoutContainerAccount;
    /**
     * Filled by updateNavigationView with a fresh adapter each time the shelf is presented.
     */
    @BindView(R.id.recyler_view_side_menu) RecyclerView mRecyclerViewSideMenu;
    /**
     * Text is set by setupViewAccount: the reader's full name, a "my account" label, or a sign-in
     * label.
     */
    @BindView(R.id.b_account) Button mButtonAccount;
    @BindView(R.id.shelfBackgroundView) RelativeLayout mShelfBackgroundView;
    @BindView(R.id.shelfBackgroundImage) ImageView mShelfBackgroundImage;
    @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;

    /**
     * These strings are resolved by ButterKnife.bind in onCreate, so they are not set before that
     * call runs.
     */
    @BindString(R.string.DELETE_ALERT_TITLE) String sConfirmation;
    @BindString(R.string.DELETE_ALERT_MESSAGE) String sConfirmationDelete;
    @BindString(R.string.UPDATE_ALERT_TITLE) String sUpdateAlertTitle;
    @BindString(R.string.UPDATE_ALERT_MESSAGE) String sUpdateAlertMessage;
    @BindString(R.string.DELETE_ALERT_BUTTON_OK) String sDelete;
    @BindString(R.string.ACTION_UPDATE_TEXT) String sUpdate;
    @BindString(R.string.ACTION_DOWNLOADED_TEXT) String sDownloaded;
    @BindString(R.string.TITLE_CLOSE) String sClose;
    @BindString(R.string.ISSUE_PURCHASE_SUCCESSFUL_MESSAGE) String sPurchaseComplete;
    @BindString(R.string.INFO_PURCHASES_UNLOCKED) String sInfoPurchaseUnlocked;
    @BindString(R.string.ERROR_DOWNLOAD_TASK_IO) String sErrorDownload;
    @BindString(R.string.ISSUE_PURCHASE_FAILED_TITLE) String sErrorPurchase;
    @BindString(R.string.RESTORE_ISSUE_SUCCESS) String sRestoreIssueSuccess;
    @BindString(R.string.RESTORE_FAILED_TITLE) String sRestoreIssueFailed;
    @BindString(R.string.SIDE_MENU_MY_ACCOUNT) String sMyAccount;
    @BindString(R.string.SIDE_MENU_SIGN_IN) String sLogin;
    @BindString(R.string.SIDE_MENU_REDEEM) String sReedemCode;
    @BindString(R.string.ALL_CATEGORIES_TITLE) String sAllCategories;

    /**
     * Reused across rebuilds: updateNavigationView clears it, refills it and hands it to a new
     * SideMenuAdapter.
     */
    private List<SideMenu> menus =  new ArrayList<>();
    private SideMenuAdapter mAdapter;
    /**
     * Stays null until the first presentIssues call reaches initializeRecyclerView, which is why
     * filterIssue and presentIssues check it before use.
     */
    private IssueAdapter issueAdapter;
    /**
     * Shared singleton. onCreate attaches this activity and its listener to it, and onDestroy
     * detaches them.
     */
    private InAppManager inAppManager;
    private Toolbar mToolbar;
    /**
     * Kept so that initializeRecyclerView can remove the previous decoration before adding a new
     * one; otherwise spacing would stack on every refresh.
     */
    private SpaceItemDecoration spaceItemDecoration;
    /**
     * Set when "restore purchases" is chosen in the side menu. purchaseVerify reads it to choose
     * the restore toast over the purchase path, and clears it when the server responds with
     * success.
     */
    private boolean isRestoringIssue = false;

    /**
     * Initializes the shelf controller
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {

        // The base activity has to finish its setup before any singleton gets a reference to this
        // instance.
        super.onCreate(savedInstanceState);

        // register this activity as the shelf instance
        ActivityManager.getInstance().setShelfActivityInstance(this);

        // listen to bundle and issue collection updates, and to the events of the jobs
        EventBus.getDefault().register(this);
        // The bundle and the issue collection each hold one listener. Setting them here sends
        // their load results to onBundleDownloaded and onIssueCollectionLoaded on this instance.
        Bundle.getInstance().setBundleUpdatedListener(this);
        IssueCollection.getInstance().setListener(this);

        // Properly initialize the InAppPurchaseManager for use by this activity
        inAppManager = InAppManager.getInstance();
        // Attaching the activity and the listener sends onProductPurchased and onBillingError to
        // this shelf until onDestroy detaches them.
        inAppManager.setActivity(this);

        // set the InAppPurchaseListener
        inAppManager.setInAppPurchaseListener(this);
        // Only a warning is shown; the shelf keeps loading without billing.
        if (!inAppManager.isAvailable()) {
            this.showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", Toast.LENGTH_SHORT);
        }

        // The support checks below are only logged. Purchases are still attempted later, and
        // purchase() itself checks isInitialized again.
        if (inAppManager.isInitialized()) {
            // call synchronous helper methods to check if Purchases / Subscriptions are supported
            Log.i(TAG, "inAppManager isInitialized, checking isOneTimePurchaseSupported & isSubscriptionUpdateSupported");

            if (!inAppManager.isOneTimePurchaseSupported()) {
                Log.e(TAG, "In-app billing One Time Purchase not Supported");
                LogManager.getInstance().addLog("warning", "ShelfActivity - In app billing one time purchase not supported");
            }
            if (!inAppManager.isSubscriptionUpdateSupported()) {
                Log.e(TAG, "In-app billing Subscription Update not Supported");
                LogManager.getInstance().addLog("warning", "ShelfActivity - In app billing subscription update not supported = ");
            }
        }

        // inflate the main layout
        ActivityShelfBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_shelf);
        // Exposes the Bundle singleton to the layout's binding expressions. ButterKnife.bind has
        // to come after setContentView, because every later step uses the bound view fields.
        binding.setBundle(Bundle.getInstance());
        ButterKnife.bind(this);

        // Configure the view
        updateView();
        // Runs before any new data arrives, so the toolbar and background use whatever bundle
        // values are already held; presentIssues redraws them once the manifest loads.
        setupSwipeLayout();

        // Request new bundle data from server
        onRefresh();

        // make sure all downloaded issues are extracted when we open the shelf
        unzipPendingPackages();

        // Notify plugin manager of new dashboard shown event
        ApplicationManager.getInstance().getPluginManager().onShelfActivityCreated(this);

        // check if downloading issue
        Intent intent = getIntent();
        // Compares the whole flag set, so an intent that carries FLAG_ACTIVITY_NEW_TASK together
        // with any other flag starts no download. downloadIssue(String) ignores a null or unknown
        // "START_DOWNLOAD" name.
        if (intent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK) {
            downloadIssue(intent.getStringExtra("START_DOWNLOAD"));
        }

        // if Facebook is initialized we can fetch the deep link
        if (FacebookSdk.isInitialized()) {

            // The fetch is asynchronous and its callback only stores the target URI. A link that
            // arrives after the handleOpenURL call below is therefore handled on a later onCreate.
            AppLinkData.fetchDeferredAppLinkData(this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

                            if (appLinkData != null) {
                                appLinkDataUri = appLinkData.getTargetUri();
                            }
                        }
                    }
            );
        }

        // A stored deferred link takes precedence over the launch intent's data; a null URI is
        // ignored by handleOpenURL.
        handleOpenURL(appLinkDataUri == null ? intent.getData() : appLinkDataUri);

        // The rating dialog is considered only when the options contain "enabled" set to true. A
        // missing key leaves it off, and a JSONException is only printed.
        JSONObject ratingOptions = Bundle.getInstance().getRatingOptions();

        if (ratingOptions != null) {
            try {
                if (ratingOptions.has("enabled") && ratingOptions.getBoolean("enabled")) {

                    // AppRate decides from its own launch and install conditions whether the
                    // dialog is due.
                    if (AppRate.with(this).shouldShowRateDialog()) {
                        AppRate.showRateDialogIfMeetsConditions(this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs again on every UserSessionChangedEvent so the reader data follows the signed-in
        // user.
        requestReaderCustomData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Has to match the register call in onCreate; otherwise the bus would keep delivering
        // events to this destroyed activity.
        EventBus.getDefault().unregister(this);
        // release the singletons' references to this activity, unless a newer shelf holds them
        if (ActivityManager.getInstance().getShelfActivityInstance() == this) {
            ActivityManager.getInstance().setShelfActivityInstance(null);
            Bundle.getInstance().setBundleUpdatedListener(null);
            IssueCollection.getInstance().setListener(null);
            inAppManager.setInAppPurchaseListener(null);
            inAppManager.setActivity(null);
        }

        // save any pending logs to file
        LogManager.getInstance().saveLogs();
    }

    /**
     * creates the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // inflate the menu
        getMenuInflater().inflate(R.menu.menu_shelf, menu);

        // set the icon color
        for (int i = 0; i < menu.size(); i++) {
            // mutate() gives this icon its own drawable state, so tinting it does not recolor
            // other uses of the same resource.
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(Bundle.getInstance().getAppNavButtonColor(), PorterDuff.Mode.SRC_ATOP);
            }

            // hide search and filter button when search filter property is set to false
            if (!Bundle.getInstance().isShowSearchFilter()) {
                MenuItem item = menu.getItem(i);

                if (item.getItemId() == R.id.action_search || item.getItemId() == R.id.action_filter) {
                    item.setVisible(false);
                }
            }
        }

        // Returns the base result; onBundleDownloaded and onBundlePropertiesUpdated call
        // invalidateOptionsMenu so that this tinting and hiding run again with new bundle values.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * options menu on prepareOptionsMenu
     * @param menu
     * @return
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * handles the selection of an options menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Each handled action returns true to consume the selection; other items are passed to the
        // base class.
        if (id == R.id.action_search) {
            onSearchRequested();
            return true;
        }

        if (id == R.id.action_filter) {
            Intent intent = new Intent(this, FilterActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_refresh) {
            onRefresh();
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Handles an opened deep link url
     * @param url
     */
    private void handleOpenURL(Uri url) {

        // Two hosts are acted on: "subscribe" opens the subscription screen, and "auth" signs in
        // with the email and password taken from the first two path segments.
        if (url != null) {
            if (url.getHost().equals("subscribe")) {
                openSubscribeActivity();
            }
            if (url.getHost().equals("auth")) {

                // logout the current user session
                if (Reader.getInstance().isUserSession()) {
                    // The current session ends before the link's credentials are checked, so a
                    // link with bad credentials still leaves the user signed out.
                    Reader.getInstance().logoutUser(this, false);
                }

                // retrieve username and password pathSegment
                List<String> pathSegments = url.getPathSegments();

                String userId = null;
                String userPassword = null;
                // At least two path segments are needed and any further segments are ignored. For
                // example, a path with an email and an eight-character password gives two
                // segments; if the email passes isValidEmail and the password passes the length
                // check against 6, the sign-in screen opens with both prefilled.
                if (pathSegments != null && pathSegments.size() > 1) {
                    userId = pathSegments.get(0);
                    userPassword = pathSegments.get(1);
                    if (ValidationManager.isValidEmail(userId) && (ValidationManager.isValidLength(userPassword, MINIMUM_PASSWORD_LENGTH)) ) {
                        // open signin activity with user id and password
                        JSONObject params = new JSONObject();
                        try {
                            params.put("email", userId);
                            params.put("password", userPassword);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The sign-in screen receives the credentials as a JSON string in
                        // "parameterLogin", and "isAccessFromURL" marks where they came from.
                        Intent intent = new Intent(this, SigninActivity.class);
                        intent.putExtra("isRedeemCode", false);
                        intent.putExtra("isAccessFromURL", true);
                        intent.putExtra("parameterLogin", params.toString());
                        startActivity(intent);
                    }
                }
            }


            // cleanup Uri
            if (appLinkDataUri != null) {
                appLinkDataUri = null;
            }
        }
    }

    /**
     * Request Custom Data
     */
    private void requestReaderCustomData() {
        ZenvalinTokenParser.getInstance().requestReaderCustomData();
    }

    /**
     * Setup a Toolbar and set it as the Activity's app bar
     */
    private void setupToolbar() {

        // Set a Toolbar to replace the ActionBar.
        mToolbar = findViewById(R.id.toolbar);
        // Toolbar colors come from the current bundle, so they change after each presentIssues
        // call that runs updateView.
        mToolbar.setBackgroundColor(Bundle.getInstance().getAppNavBackgroundColor());
        mToolbar.setTitleTextColor(Bundle.getInstance().getAppNavTitleColor());

        // only tablets show the app name as toolbar title
        if (AppConfiguration.getDeviceType().equals("tablet")) {
            // Tablets show the app name as the toolbar title; phones get an empty title.
            mToolbar.setTitle(Settings.getInstance().getAppName());
        } else {
            mToolbar.setTitle("");
        }

        // Setup the navigation drawer
        setSupportActionBar(mToolbar);
        // Ties the toolbar's navigation icon to the drawer. syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.NAVIGATION_DRAWER_OPEN, R.string.NAVIGATION_DRAWER_CLOSE);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // Color the toolbar overflow icon
        ToolbarHelper.colorizeToolbar(mToolbar, Bundle.getInstance().getAppNavButtonColor(), this);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void setupSwipeLayout() {
        // Setup the SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(this);
        // The swipe spinner colors are fixed and do not come from the bundle, unlike the progress
        // bar below.
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.RED, Color.BLUE);

        // setting refresh progress color
        progressBar.getIndeterminateDrawable().setColorFilter(Bundle.getInstance().getAppActionButtonBackgroundColor(), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Setup the account button
     */
    private void setupViewAccount() {
        // The container is shown only when the bundle enables accounts, and the button text is
        // updated only while it is visible.
        mLayoutContainerAccount.setVisibility(Bundle.getInstance().getIsShowAccount() ? View.VISIBLE : View.GONE);
        if (mLayoutContainerAccount.getVisibility() == View.VISIBLE) {
            // A signed-in reader sees their full name when it is non-empty and the "my account"
            // label otherwise; a signed-out user sees the sign-in label.
            if (Reader.getInstance().isUserSession()) {
                Reader reader = Reader.getInstance();
                mButtonAccount.setText(sMyAccount);
                if (reader.fullname != null && reader.fullname.length() > 0) {
                    mButtonAccount.setText(reader.fullname);
                }
            } else {
                mButtonAccount.setText(sLogin);
            }
        }
    }

    /**
     * Validate pages and display page on launch behaviour
     */
    private void validateAppPages() {
        // The page list and the four state flags are all set before checkPageForSideMenu and
        // showPageOnLaunch run, so those calls work from the current download, purchase, session
        // and subscription state.
        PagesManager.getInstance().updatePages(Bundle.getInstance().getAppPages());
        PagesManager.getInstance().isDownloaded = IssueCollection.getInstance().isIssueDownloaded();
        PagesManager.getInstance().isPurchased = IssueCollection.getInstance().isIssuePurchased();
        PagesManager.getInstance().isUserSession = Reader.getInstance().isUserSession();
        PagesManager.getInstance().isSubscribed = IssueCollection.getInstance().getIsSubscribed();
        PagesManager.getInstance().checkPageForSideMenu();

        // Show page on launch
        PagesManager.getInstance().showPageOnLaunch();
    }

    /**
     * Initialize Recycler View
     */
    private void initializeRecyclerView() {
        // Must run before gridViewGetColumns, which reads the static cell type that this line
        // sets.
        ISSUE_CELL_TYPE = getIssueCellType();
        final int columnsCount = gridViewGetColumns();

        // presentIssues runs after every refresh. Removing the old decoration first keeps exactly
        // one decoration on the grid.
        if (spaceItemDecoration == null) {
            spaceItemDecoration = new SpaceItemDecoration((int) getIssueCellMargin(), columnsCount, Bundle.getInstance().isAppShowBanner());
        } else {
            mRecyclerView.removeItemDecoration(spaceItemDecoration);
            spaceItemDecoration = new SpaceItemDecoration((int) getIssueCellMargin(), columnsCount, Bundle.getInstance().isAppShowBanner());
        }

        mRecyclerView.addItemDecoration(spaceItemDecoration);
        mRecyclerView.setHasFixedSize(true);

        // Each call builds a new layout manager and a new adapter, so the grid is fully rebuilt on
        // every presentIssues call.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnsCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        issueAdapter = new IssueAdapter(ISSUE_ADAPTER_SHELF);
        mRecyclerView.setAdapter(issueAdapter);

        // Layouts other than "simple" and "small" have one column and every cell spans it. For
        // "simple" or "small", header positions span the full width: indices 0 and 1 when a banner
        // is shown, index 0 otherwise. Example: "simple" on a phone with a banner gives two
        // columns; indices 0 and 1 take both columns, and every later cell takes one.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int index) {
                return !ISSUE_CELL_TYPE.equals(ISSUE_CELL_TYPE_SIMPLE) && !ISSUE_CELL_TYPE.equals(ISSUE_CELL_TYPE_SMALL) ?
                        columnsCount
                        :
                       (Bundle.getInstance().isAppShowBanner() && (index == 0 || index == 1)) || (!Bundle.getInstance().isAppShowBanner() && index == 0) ?
                        columnsCount
                        :
                        1;
            }
        });
    }

    private String getIssueCellType() {
        // A null bundle value gives "large". Any other value that is not "preview", "large" or
        // "small" gives "simple".
        String cellType = ISSUE_CELL_TYPE_LARGE;

        String issueCellType = Bundle.getInstance().getAppIssueCellType();
        if (issueCellType != null ) {

            // Phones never get the "small" layout: "small" is turned into "large" here before
            // matching.
            if (AppConfiguration.getDeviceType().equals("phone") && issueCellType.equals(ISSUE_CELL_TYPE_SMALL)) {
                issueCellType = ISSUE_CELL_TYPE_LARGE;
            }

            if (issueCellType.equals(ISSUE_CELL_TYPE_PREVIEW)) {
                cellType = ISSUE_CELL_TYPE_PREVIEW;
            } else if (issueCellType.equals(ISSUE_CELL_TYPE_LARGE)) {
                cellType = ISSUE_CELL_TYPE_LARGE;
            } else if (issueCellType.equals(ISSUE_CELL_TYPE_SMALL)) {
                cellType = ISSUE_CELL_TYPE_SMALL;
            } else {
                cellType = ISSUE_CELL_TYPE_SIMPLE;
            }
        }

        return cellType;
    }

    private int gridViewGetColumns() {
        int columnsCount;
        // Example: "simple" gives 2 columns on a phone and 3 on any other device, "small" gives 2
        // (reached only off phones), and "preview" or "large" gives 1.
        if (ISSUE_CELL_TYPE.equals(ISSUE_CELL_TYPE_SIMPLE)) {
            columnsCount = AppConfiguration.getDeviceType().equals("phone") ? 2 : 3;
        } else if (ISSUE_CELL_TYPE.equals(ISSUE_CELL_TYPE_SMALL)) {
            columnsCount = 2;
        } else {
            columnsCount = 1;
        }

        return columnsCount;
    }

    /**
     * get Issue spacing
     * @return size
     */
    public double getIssueCellMargin() {

        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Margin in pixels is 8dp on phones and 16dp elsewhere. For example, a phone with density
        // 2.625 gets 21.0, which the int cast in initializeRecyclerView truncates to 21.
        return AppConfiguration.getDeviceType().equals("phone") ? (metrics.density * 8) : (metrics.density * 16);
    }

    /**
     * load color gradient and background image if any
     */
    @SuppressLint("NewApi")
    private void loadBackground() {

        // Apply gradient to the shelf background
        mShelfBackgroundView.setBackground(Bundle.getInstance().getGradientDrawable());

        // Apply background image
        String shelfImagePath = Bundle.getInstance().getAppShelfImage();
        // A null or empty image path clears the image view and the gradient shows through.
        if (shelfImagePath != null && shelfImagePath.length() > 0) {

            String imagePath = "http://cdn.shelfapp.example/" + Bundle.getInstance().getAppShelfImage();
            // Read once, before the asynchronous load, so the callback uses the repeat mode that
            // was current when the load started.
            final String imageRepeat = Bundle.getInstance().getShelfImageRepeat();

            Glide.with(this)
                 .asBitmap()
                 .load(imagePath)
                 .into(new BitmapImageViewTarget(mShelfBackgroundImage){
                     @Override
                     public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                         // super places the bitmap as the view's image. In "repeat" mode the same
                         // bitmap is also tiled as the view's background, behind that image.
                         super.onResourceReady(resource, transition);

                         if(imageRepeat.equals("repeat")) {

                             BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), resource);
                             bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
                             bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);

                             mShelfBackgroundImage.setBackground(bitmapDrawable);
                         }
                     }
             });

        } else {
            mShelfBackgroundImage.setImageDrawable(null);
        }
    }

    @OnClick({R.id.b_account, R.id.layout_container_account})
    public void onAccountClick(View view) {
        // The drawer is closed before navigating, whichever screen opens.
        mDrawerLayout.closeDrawer(GravityCompat.START);

        // A signed-in reader opens the profile; anyone else opens sign-in in normal mode, not
        // redeem mode.
        if (Reader.getInstance().isUserSession()) {
            openProfileActivity();
        } else {
            openSigninActivity(false);
        }
    }

    /**
     * opens the info activity
     */
    public void openInfoActivity() {

        // Analytics are optional; when the analytics manager is null the event is skipped and the
        // screen still opens.
        if (ApplicationManager.getInstance().getMlAnalyticsManager() != null) {
            ApplicationManager.getInstance().getMlAnalyticsManager().trackEvent("Open Info");
        }

        Intent infoActivity = new Intent(this, InfoActivity.class);
        // Started for a result: onActivityResult refreshes the shelf when InfoActivity returns the
        // action "reload_shelf".
        startActivityForResult(infoActivity, INFO_ACTIVITY_REQUEST_CODE);
    }

    /**
     * opens the subscribe activity
     */
    public void openSubscribeActivity() {
        Intent intent = new Intent(this, SubscribeActivity.class);
        startActivity(intent);
    }

    /**
     * opens the pin activity
     */
    public void openPinActivity() {
        Intent intent = new Intent(this, PinActivity.class);
        // Started for a result: on RESULT_OK, onActivityResult shows the progress bar and calls
        // onBundleDownloaded.
        startActivityForResult(intent, PIN_ACTIVITY_REQUEST_CODE);
    }

    /**
     * opens the Preview activity
     */
    public void openPreviewActivity(String issueID, String actionButtonMessage) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("actionButtonTitle", actionButtonMessage);
        intent.putExtra("issueId", issueID);
        // Started for a result: on RESULT_OK, onActivityResult passes the returned "issueId" extra
        // to actionForIssue.
        startActivityForResult(intent, PREVIEW_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Open Signin Actity
     */
    public void openSigninActivity(Boolean isRedeemCode) {
        Intent intent = new Intent(this, SigninActivity.class);
        // The flag tells the sign-in screen whether it was opened to redeem a code; the account
        // button and unlockIssue pass false.
        intent.putExtra("isRedeemCode", isRedeemCode);
        startActivity(intent);
    }

    /**
     * Open Sign Up
     */
    public void openSignupActivity() {
        Intent intent = new Intent(this, SignupActivity.class);
        startActivity(intent);
    }

    public void openProfileActivity() {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Updates the toolbar and the background
     */
    private void updateView() {
        // Toolbar and background both read bundle colors and images, so they are redrawn whenever
        // the bundle may have changed.
        setupToolbar();
        loadBackground();
    }

    /**
     * Update the pages Items
     */
    private void updateItems() {
        // Order matters here: validateAppPages runs checkPageForSideMenu, and updateNavigationView
        // then reads getPageSideMenu to decide whether to add the custom page entry.
        initializeRecyclerView();
        validateAppPages();
        updateNavigationView();
        setupViewAccount();
    }

    /**
     * send email
     */
    public void sendEmail(){
        // The single recipient is the bundle's reply-to address.
        String[] recipients  = new String[]{Bundle.getInstance().getEmailReplyTo()};

        StringBuilder  emailBody = new StringBuilder ();

        // The reader's name is added only for a signed-in session; the app ID, user ID, version
        // and device type are always added, followed by blank fields for the user to fill in.
        if (Reader.getInstance().isUserSession()) {
            Reader reader = Reader.getInstance();
            emailBody.append("Name : ").append(reader.fullname).append("\n");
        }

        emailBody.append("App ID : ").append(AppConfiguration.appID()).append("\n")
                .append("User ID : ").append(AppConfiguration.getUserId()).append("\n\n")
                .append("Version : ").append("3.2.2").append("\n")
                .append("Device : ").append(AppConfiguration.getDeviceType()).append("\n\n")
                .append("Phone Number : \n")
                .append("Question : ");

        // ACTION_SENDTO with a "mailto:" URI limits the handlers to email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Question from app");
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());

        try {
            // If no email app is installed, the chooser cannot start and a failure toast is shown
            // instead.
            startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.MAILTO_TITLE)), SEND_EMAIL_ACTIVITY_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            showToast(getResources().getString(R.string.MAILTO_FAILURE_MESSAGE), Toast.LENGTH_SHORT);
        }
    }

    /**
     * rate us
     */
    public void rateUs(){
        // Shows the dialog whenever the user asks, unlike onCreate, which shows it only when the
        // bundle enables it and AppRate's conditions are met.
        AppRate.with(this).showRateDialog(this);
    }

    public void redeemCode() {
        Intent intent = new Intent(this, RedeemActivity.class);
        startActivity(intent);
    }

    /**
     * Terms of Service
     */
    private void termsOfService() {
        Intent intent = new Intent(this, TermsAndPrivacyActivity.class);
        startActivity(intent);
    }

    /**
     * Privacy Policy
     */
    private void privacyPolicy() {
        Intent intent = new Intent(this, PrivacyAndPolicyActivity.class);
        startActivity(intent);
    }

    /**
     * opens the marketing website
     */
    private void visitUs() {
        String marketingUrl = Bundle.getInstance().getMarketingUrl();
        // Reached only through side menu id 2, which updateNavigationView keeps only in review
        // mode.
        Intent visitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketingUrl));
        startActivity(visitIntent);
    }

    /**
     * Open Modal HTML Url
     *
     * @param url HTML Url
     */
    public void openLinkInModal(String url) {
        Intent intent = new Intent(this, ModalActivity.class);
        intent.putExtra("com.zenvalin.magazine.MODAL_URL", url);
        // The activity's current requested orientation is passed along with the URL.
        intent.putExtra("com.zenvalin.magazine.ORIENTATION", this.getRequestedOrientation());
        startActivity(intent);
    }

    /**
     * Unlock Issue
     */
    public void unlockIssue() {

        // Acts only when no one is signed in; for a signed-in reader this method does nothing.
        if (!Reader.getInstance().isUserSession()) {
            openSigninActivity(false);
        }
    }

    /**
     * filter issues
     * @param issues
     */
    public void filterIssue(List<Issue> issues) {
        // Before the first presentIssues call there is no adapter, and the filter request is
        // dropped.
        if (issueAdapter != null) {
            issueAdapter.filterIssue(issues);
        }
    }

    /**
     * resets the filter preferences
     */
    private void resetFilter() {
        // Resets the filter preference
        SharedPreferenceManager.getInstance().saveBooleanWithKey(FilterActivity.FilterPreferenceFragment.FILTER_STATUS_KEY, false);
        // Runs at the end of every presentIssues call, so the filter status, sort order and search
        // history all return to their defaults each time the shelf reloads.
        SharedPreferenceManager.getInstance().saveBooleanWithKey(PreferenceSort.SORT_ORDER_KEY, true);
        // To reset the search history
        SharedPreferenceManager.getInstance().saveStringWithKey(SearchableActivity.SEARCH_HISTORY_KEY, null);
    }

    /**
     * Shows the collection of all the issues in the shelf activity
     */
    public void presentIssues() {
        // Ends the loading state that onRefresh started, then rebuilds the views and the grid from
        // the newly loaded data.
        progressBar.setVisibility(View.GONE);
        updateView();
        updateItems();

        // Updates the issue content
        if (issueAdapter != null) {
            // Runs after updateItems, so the issues go into the adapter that
            // initializeRecyclerView has just created.
            issueAdapter.updateIssues();
        }

        // extract downloaded packages once the grid has laid out their cells
        mRecyclerView.post(this::unzipPendingPackages);

        resetFilter();
    }

    /**
     * update navigation menu button
     */
    private void updateNavigationView() {
        // setup side menu
        if (menus.size() > 0) {
            // The list is rebuilt on every presentIssues call; clearing it stops entries from
            // piling up across refreshes.
            menus.clear();
        }


        // The ids given here must match the branches in onSideMenuSelected: 1 about, 2 visit, 3
        // subscribe, 4 restore, 5 contact, 6 rate, 7 redeem, 8 terms, 9 privacy, 10 custom page,
        // 11 category. The header (13) and footer (12) have no branch.
        SideMenu sideMenuZenvalinHeader = new SideMenu(13, "", 0, 4, false);
        menus.add(sideMenuZenvalinHeader);

        // Static side menu
        SideMenu sideMenuAbout = new SideMenu(1, getString(R.string.SIDE_MENU_ABOUT), R.drawable.ic_action_about, 0, false);
        SideMenu sideMenuVisitUs = new SideMenu(2, getString(R.string.SIDE_MENU_VISIT_US), R.drawable.ic_action_visit, 0, false);
        SideMenu sideMenuContact = new SideMenu(5, getString(R.string.SIDE_MENU_CONTACT), R.drawable.ic_action_contact, 0, false);
        SideMenu sideMenuRate = new SideMenu(6, getString(R.string.SIDE_MENU_RATE), R.drawable.ic_action_rate, 0, false);
        SideMenu sideMenuRedeemCode = new SideMenu(7, getString(R.string.SIDE_MENU_REDEEM), R.drawable.ic_action_redeem, 0, false);
        SideMenu sideMenuTerms = new SideMenu(8, getString(R.string.SIDE_MENU_TERMS), R.drawable.ic_action_terms, 0, false);
        SideMenu sideMenuPrivacy = new SideMenu(9, getString(R.string.SIDE_MENU_PRIVACY), R.drawable.ic_action_privacy, 0, false);
        SideMenu sideMenuSubscribe = new SideMenu(3, getString(R.string.SIDE_MENU_SUBSCRIBE), R.drawable.ic_action_subscribe, 0, false);
        SideMenu sideMenuRestorePurchases = new SideMenu(4, getString(R.string.SIDE_MENU_RESTORE_PURCHASES), R.drawable.ic_action_restore, 0, false);

        // Insertion order is display order, so subscribe and restore appear between visit and
        // contact whatever the variable order above.
        menus.add(sideMenuAbout);
        menus.add(sideMenuVisitUs);
        menus.add(sideMenuSubscribe);
        menus.add(sideMenuRestorePurchases);
        menus.add(sideMenuContact);
        menus.add(sideMenuRate);
        menus.add(sideMenuRedeemCode);
        menus.add(sideMenuTerms);
        menus.add(sideMenuPrivacy);


        // check if has page with menu position = side menu
        Page pageSideMenu = PagesManager.getInstance().getPageSideMenu();
        if (pageSideMenu != null) {
            // getIdentifier returns 0 when no drawable has that name, so the custom entry then
            // gets a zero icon resource.
            int resID = getResources().getIdentifier(pageSideMenu.getPageIcon(), "drawable", getPackageName());
            SideMenu sideMenuCustom = new SideMenu(10, pageSideMenu.getPageTitle(), resID, 2, false);
            menus.add(sideMenuCustom);
        }


        SideMenu sideMenuZenvalinFooter = new SideMenu(12, "", 0, 3, false);
        menus.add(sideMenuZenvalinFooter);


        // The side menu is a single column, rebuilt with the adapter each time.
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        mRecyclerViewSideMenu.setLayoutManager(manager);

        // add categories
        JSONArray appCategoriesArray = Bundle.getInstance().getAppCategories();
        // Categories are added after the footer, so they are listed below it. The first entry uses
        // the all-categories title in white. Each entry after it takes its title and color from
        // the JSON, and an entry missing either key is printed and skipped.
        if (appCategoriesArray != null && appCategoriesArray.length() > 0) {

            SideMenu sideMenuAllCategories = new SideMenu(11, sAllCategories, 0, 1, true);
            sideMenuAllCategories.menuColor = getResources().getColor(R.color.colorWhite);
            menus.add(sideMenuAllCategories);

            for (int index = 0; index < appCategoriesArray.length(); index++) {
                try {
                    JSONObject categoryObject = appCategoriesArray.getJSONObject(index);
                    SideMenu sideMenu = new SideMenu(11, categoryObject.getString("title"), 0, 1, false);
                    sideMenu.menuColor = Color.parseColor(categoryObject.getString("color"));
                    menus.add(sideMenu);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // hide visitus link
        if (!Bundle.getInstance().isAppReviewMode()) {
            // The visit-us entry is kept only in review mode.
            menus.remove(sideMenuVisitUs);
        }

        // hide subscribe side menu item if has no subscriptions
        boolean isHasSubscriptions = false;

        // A null subscriptions array keeps the subscribe entry but leaves isHasSubscriptions
        // false, while an empty array removes the entry.
        JSONArray appSubscriptions = Bundle.getInstance().getAppSubscriptions();
        if (appSubscriptions != null) {
            if (appSubscriptions.length() > 0) {
                isHasSubscriptions = true;
            } else {
                menus.remove(sideMenuSubscribe);
            }
        }

        // hide restore purchase
        if (!IssueCollection.getInstance().isHasPriceIssues() || !isHasSubscriptions) {
            menus.remove(sideMenuRestorePurchases);
        }

        // hide rate us side menu item if rating is disabled
        JSONObject ratingOptions = Bundle.getInstance().getRatingOptions();
        if (ratingOptions != null) {
            try {
                // The entry is removed only when "enabled" is present and false; a missing key
                // keeps it. In onCreate, by contrast, a missing key means no dialog.
                if (ratingOptions.has("enabled") && !ratingOptions.getBoolean("enabled")) {
                    menus.remove(sideMenuRate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // hide redeem code
        if (!Bundle.getInstance().getIsSupportRedeemCode()) {
            menus.remove(sideMenuRedeemCode);
        }

        // hide terms of service side menu item if has not been added.
        String termsOfService = Bundle.getInstance().getAppTermsOfService();
        // Terms and privacy entries are kept only when the bundle holds non-empty text for them.
        if (termsOfService == null || termsOfService.length() == 0) {
            menus.remove(sideMenuTerms);
        }

        // hide privacy policy side menu item if has not been added.
        String privacyPolicy = Bundle.getInstance().getAppPrivacyPolicy();
        if (privacyPolicy == null || privacyPolicy.length() == 0) {
            menus.remove(sideMenuPrivacy);
        }

        // A new adapter is created over the same list, with this activity as the click callback.
        mAdapter = new SideMenuAdapter(menus);
        mAdapter.setMenuAdapterCallback(this);
        mRecyclerViewSideMenu.setAdapter(mAdapter);
    }

    /**
     * On Side Menu Click from Side Menu item
     *
     * @param menuItem
     */
    @Override
    public void onSideMenuSelected(SideMenu menuItem) {
        // The drawer closes first so the chosen screen or filter is shown on the uncovered shelf.
        mDrawerLayout.closeDrawer(GravityCompat.START);


        if (menuItem.menuId == 1) {
            openInfoActivity();
        } else if (menuItem.menuId == 2) {
            visitUs();
        } else if (menuItem.menuId == 3) {
            openSubscribeActivity();
        } else if (menuItem.menuId == 5) {
            sendEmail();
        } else if (menuItem.menuId == 4) {
            // The flag is set before the restore starts, so the verification callback shows the
            // restore toast and skips the purchase-only steps.
            isRestoringIssue = true;
            restorePurchases();
        } else if (menuItem.menuId == 6) {
            rateUs();
        } else if (menuItem.menuId == 7) {
            redeemCode();
        } else if (menuItem.menuId == 8) {
            termsOfService();
        } else if (menuItem.menuId == 9) {
            privacyPolicy();
        } else if (menuItem.menuId == 10) {
            PagesManager.getInstance().showPageOnSideMenu();
        } else if (menuItem.menuId == 11) {
            // The grid is filtered by the entry's displayed name, every other mark is cleared,
            // this entry is marked, and the menu is redrawn to show the new selection.
            issueAdapter.setCategory(menuItem.menuName);
            mAdapter.clearSelectedCategory();
            menuItem.menuSelected = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * apply roboto bold on menu item
     * @param item
     */
    private void applyFontToMenuItem(MenuItem item) {

        // Loads the font from assets on each call and spans it over the whole title.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        SpannableString mNewTitle = new SpannableString(item.getTitle());
        mNewTitle.setSpan(new CalligraphyTypefaceSpan(font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(mNewTitle);
    }

    /**
     * For hiding the background
     */
    public void hideIssueBackground() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Made visible, then faded from its current alpha to 0 over one second; when the animation
        // ends it is set to invisible with alpha 0.
        mIssueBackground.setVisibility(View.VISIBLE);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(mIssueBackground, "alpha", mIssueBackground.getAlpha(), 0.0f);
        animatorSet.setDuration(1000); //1000 MS
        animatorSet.playTogether(alpha);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIssueBackground.setAlpha(0);
                mIssueBackground.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Unzips issues that have been successfully downloaded but not finished extracting
     */
    private void unzipPendingPackages() {
        // Only cells that currently have views are scanned. A package is extracted only when it
        // has finished downloading and is neither extracted nor being extracted, so an extraction
        // already running is not started a second time.
        if (mRecyclerView != null) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                IssueCellView holder = (IssueCellView) mRecyclerView.findViewHolderForAdapterPosition(i);
                if (holder.getIssue().isDownloaded()
                        && !holder.getIssue().isDownloading()
                        && !holder.getIssue().isExtracted()
                        && !holder.getIssue().isExtracting()) {
                    holder.extractZip();
                }
            }
        }
    }

    /**
     * verifies the in app purchases with the server
     * @param productsResponseList
     */
    private void purchaseVerify(List<TransactionDetails> productsResponseList) {

        // Every transaction goes to the server in one request, and the callback runs once for the
        // whole list.
        NetworkManager.PurchasesVerificationPayload postBody = new NetworkManager.PurchasesVerificationPayload(productsResponseList);
        NetworkManager.getInstance().purchaseVerification(postBody, new NetworkManager.PurchaseVerificationCallback() {
            @Override
            public void onPurchasesVerificationResponse() {

                // A restore shows only its own toast and clears the flag. A purchase marks each
                // matching issue "remote", so the next tap downloads it, posts
                // PurchaseVerifyCompleteEvent and may show a page.
                if (isRestoringIssue) {
                    Toast.makeText(getApplicationContext(), sRestoreIssueSuccess, Toast.LENGTH_SHORT).show();
                    isRestoringIssue = false;
                } else {
                    Toast.makeText(getApplicationContext(), sPurchaseComplete, Toast.LENGTH_SHORT).show();

                    // Update the associated issues
                    for (TransactionDetails details : productsResponseList) {
                        Issue issue = IssueCollection.getInstance().getIssueByProductId(details.purchaseInfo.purchaseData.productId);
                        if (issue != null) {
                            issue.status = "remote";
                            issue.sendUpdateEvent();
                        }
                    }

                    EventBus.getDefault().post(new PurchaseVerifyCompleteEvent());

                    // Show page on purchase
                    PagesManager.getInstance().showPageOnPurchase();
                }

                // Both outcomes refresh the bundle, so the shelf reloads with the server's view of
                // what the user owns.
                ShelfActivity.this.onRefresh();
            }

            @Override
            public void onPurchasesVerificationFailure(Throwable error) {
                // On failure the progress bar is hidden, listeners receive the error event, and an
                // error toast is shown before the refresh.
                progressBar.setVisibility(View.GONE);
                EventBus.getDefault().post(new PurchaseVerifyErrorEvent(error));
                Toast.makeText(getApplicationContext(), sErrorPurchase, Toast.LENGTH_SHORT).show();
                ShelfActivity.this.onRefresh();
            }
        });
    }

    /**
     * Restores owned purchases and subscriptions and verifies them with the server
     */
    public boolean restorePurchases() {
        // Returns false and shows the failure toast when InAppManager cannot restore. Otherwise it
        // returns true and the result arrives later through purchaseVerify.
        boolean actionStatus = true;
        progressBar.setVisibility(View.VISIBLE);

        if (inAppManager.restorePurchases()) {

            List<TransactionDetails> productsResponseList = new ArrayList<>();

            // Obtain curernt owned one time purchases
            List<String> listOwnedProducts = inAppManager.getListOwnedProducts();
            // get each product transaction details
            for (String productId : listOwnedProducts) {
                // Owned one-time products and active subscriptions are gathered into one list so
                // that a single verification covers both.
                TransactionDetails transactionDetails = inAppManager.getPurchaseTransactionDetails(productId);
                productsResponseList.add(transactionDetails);
            }

            // Obtain current active subscriptions
            List<String> listOwnedSubscriptions = inAppManager.getListOwnedSubscriptions();
            // get each subscription transaction details
            for (String productId : listOwnedSubscriptions) {
                TransactionDetails transactionDetails = inAppManager.getSubscriptionTransactionDetails(productId);
                productsResponseList.add(transactionDetails);
            }

            // verify all owned purchases and subscriptions
            purchaseVerify(productsResponseList);

        } else {
            actionStatus = false;
            progressBar.setVisibility(View.GONE);
            showToast(sRestoreIssueFailed, Toast.LENGTH_SHORT);
        }

        return actionStatus;
    }

    /**
     * triggers action depending on issue status
     * @param issueID
     */
    public void actionForIssue(String issueID) {

        // An unknown issue id does nothing, and statuses other than the four handled below are
        // ignored.
        Issue issue = IssueCollection.getInstance().getIssueById(issueID);
        if (issue != null) {

            String status = issue.getStatus();
            // "remote" and "purchased" download, "downloaded" reads, "purchasable" starts billing,
            // and "unlockable" opens subscribe or sign-in depending on the issue's unlock type.
            if (status.equals("remote") || status.equals("purchased")) {

                // issue remote or purchased
                downloadIssue(issue);

            } else if (status.equals("downloaded")) {

                // Issue downloaded and unlocked
                readIssue(issue);

            } else if (status.equals("purchasable")) {
                SkuDetails skuDetails = issue.getSku();
                if (skuDetails != null) {
                    // The status is set before billing starts so the cell can show it.
                    // onBillingError sets it back to "none" if billing fails.
                    issue.status = "purchasing";

                    // This is for the case where we have purchases where the price is
                    // greater than 0
                    purchase(skuDetails.productId);

                    // Notify plugin manager of issue purchase clicked
                    ApplicationManager.getInstance().getPluginManager().onIssuePurchaseClicked(issue);
                } else {
                    // No sku details available, mark as unpriced
                    issue.status = "unpriced";
                }
                // Sent in both branches, so the cell redraws with either "purchasing" or
                // "unpriced".
                issue.sendUpdateEvent();

            } else if (status.equals("unlockable")) {

                // An unlock type of "subscribe" opens the subscription screen; any other type goes
                // to sign-in, which unlockIssue skips when a session already exists.
                if (issue.getUnlockType().equals("subscribe")) {
                    openSubscribeActivity();
                } else {
                    unlockIssue();
                }
            }
        }

    }

    /**
     * starts the download process for the selected issue
     */
    public void downloadIssue(Issue issue) {

        // When checkInternetConnection returns false, nothing is tracked, queued or saved.
        if (checkInternetConnection()) {

            // Tracking of Download Issue Event
            if (ApplicationManager.getInstance().getMlAnalyticsManager() != null) {
                JSONObject jsonProperties = new JSONObject();
                try{
                    jsonProperties.put("Title", issue.getTitle());
                    jsonProperties.put("Name", issue.getName());
                    jsonProperties.put("Issue ID", issue.getID());
                    jsonProperties.put("App ID", AppConfiguration.appID());
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                ApplicationManager.getInstance().getMlAnalyticsManager().trackEventWithProperties("Download Issue", jsonProperties);
            }

            // Download and unzip issue package in background (no dialog box)
            issue.startDownloadIssueJob();

            // Notify plugin manager of download issue clicked
            ApplicationManager.getInstance().getPluginManager().onIssueDownloadClicked(issue);

            // Set last updated for the issue
            IssueCollection.getInstance().getShelfStatus().setLastUpdatedForIssue(issue.getLastUpdated(), issue.getName());
            // The issue's last-updated value is recorded under its name and saved immediately,
            // before the download finishes.
            IssueCollection.getInstance().getShelfStatus().save();

            issue.sendUpdateEvent();
        }
    }

    /**
     * Downloads an issue by its name
     *
     */
    public void downloadIssue(String issueName) {

        // Used for the "START_DOWNLOAD" launch extra; a null or unknown name is ignored.
        if (issueName != null) {
            Issue issue = IssueCollection.getInstance().getIssueByName(issueName);
            if (issue != null) {
                downloadIssue(issue);
            }
        }
    }

    /**
     * Update Issue -- Archive the issue package
     */
    public void updateIssue(Issue issue) {

        // Cleared first, so readIssue no longer offers the update prompt for this issue.
        issue.setUpdateAvailable(false);

        // Tracking of Archive Issue event
        if (ApplicationManager.getInstance().getMlAnalyticsManager() != null) {

            JSONObject jsonProperties = new JSONObject();
            try{

                jsonProperties.put("Title", issue.getTitle());
                jsonProperties.put("Name", issue.getName());
                jsonProperties.put("Issue ID", issue.getID());
                jsonProperties.put("App ID", AppConfiguration.appID());

            } catch(JSONException e) {
                e.printStackTrace();
            }

            ApplicationManager.getInstance().getMlAnalyticsManager().trackEventWithProperties("Archive Issue", jsonProperties);
        }

        // Archive issue package in background
        ArchiveIssueJob archiveIssueJob = new ArchiveIssueJob(issue);
        // The archive runs as a background job, and the cell learns the result from that job, not
        // from this method.
        ApplicationManager.getInstance().getJobManager().addJobInBackground(archiveIssueJob);

        // Notfiy plugin manager of archive issue clicked
        ApplicationManager.getInstance().getPluginManager().onIssueArchiveClicked(issue);
    }

    /**
     * Async. Background Archival of issue package
     */
    public void archiveIssue(final Issue issue) {
        // Asks for confirmation first. Only the positive button tracks, queues the archive job and
        // notifies the plugin manager. Unlike updateIssue, it leaves the update flag as it is.
        new AlertDialog.Builder(this)
            .setTitle(sConfirmation)
            .setMessage(sConfirmationDelete)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setNegativeButton(sNo, null)
            .setPositiveButton(sDelete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // Tracking of Archive Issue event
                    if (ApplicationManager.getInstance().getMlAnalyticsManager() != null) {

                        JSONObject jsonProperties = new JSONObject();
                        try {
                            jsonProperties.put("Title", issue.getTitle());
                            jsonProperties.put("Name", issue.getName());
                            jsonProperties.put("Issue ID", issue.getID());
                            jsonProperties.put("App ID", AppConfiguration.appID());
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }

                        ApplicationManager.getInstance().getMlAnalyticsManager().trackEventWithProperties("Archive Issue", jsonProperties);
                    }

                    // Archive issue package in background
                    ArchiveIssueJob archiveIssueJob = new ArchiveIssueJob(issue);
                    ApplicationManager.getInstance().getJobManager().addJobInBackground(archiveIssueJob);

                    // Notfiy plugin manager of archive issue clicked
                    ApplicationManager.getInstance().getPluginManager().onIssueArchiveClicked(issue);
                }
            })
            .show();
    }

    /**
     * opens an issue for reading
     */
    public void readIssue(final Issue issue) {

        // With an update pending, the negative button ("update") archives the package through
        // updateIssue and the positive button opens the copy already downloaded.
        if (issue.isUpdateAvailable()) {
            new AlertDialog.Builder(this)
                .setTitle(sUpdateAlertTitle)
                .setMessage(sUpdateAlertMessage)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(sUpdate, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) {
                    updateIssue(issue);
                }})
                .setPositiveButton(sDownloaded, new DialogInterface.OnClickListener()
                    { public void onClick(DialogInterface dialog, int whichButton) {
                          issue.status = "opening";
                          parseIssue(issue);
                          issue.sendUpdateEvent();
                    }}
                )
                .show();
        }
        else {
            // "opening" is shown until the parse finishes; viewIssue then sets the status to
            // "none".
            issue.status = "opening";
            parseIssue(issue);
            issue.sendUpdateEvent();
        }
    }

    /**
     * contructs the issue parser
     *
     */
    public void parseIssue(Issue issue) {
        // Parsing runs in the background, and its result comes back through the
        // ParseBookJsonCompleteEvent and ParseBookJsonErrorEvent handlers below.
        ParseBookJsonJob parseBookJsonJob = new ParseBookJsonJob(issue);
        ApplicationManager.getInstance().getJobManager().addJobInBackground(parseBookJsonJob);

        // Notfiy plugin manager of read issue clicked
        ApplicationManager.getInstance().getPluginManager().onIssueReadClicked(issue);
    }

    /**
     * opens the parsed book in the issue activity
     */
    public void viewIssue(final Book book, final Issue issue){

        // The status is reset before launching, so the cell stops showing "opening" even if
        // serializing the book fails.
        issue.status = "none";
        issue.sendUpdateEvent();

        Intent issueIntent = new Intent(this, IssueActivity.class);
        try {
            // The whole book is passed as a JSON string extra. A JSONException shows a toast and
            // IssueActivity is not started.
            issueIntent.putExtra("com.zenvalin.magazine.BOOK_JSON_KEY", book.toJSON().toString());
            issueIntent.putExtra("com.zenvalin.magazine.BOOK_NAME", book.getMagazineName());
            issueIntent.putExtra("com.zenvalin.magazine.ISSUE_ID", issue.getID());
            startActivity(issueIntent);
        } catch (JSONException e) {
            showToast(getResources().getString(R.string.ISSUE_OPENING_FAILED_MESSAGE), Toast.LENGTH_LONG);
        }
    }

    /**
     * makes the purchase
     */
    public void purchase(String productId) {
        // Billing that has not initialized gets a toast and no purchase. A null product id is
        // ignored without a message.
        if (!inAppManager.isInitialized()) {
            showToast("Billing not initialized.", Toast.LENGTH_SHORT);
            return;
        }

        if (productId != null) {
            inAppManager.purchase(productId);
        }
    }

    /**
     * makes the subscribe
     */
    public void subscribe(String productId) {
        // Same guard as purchase. The plugin manager is notified only when subscription SKU
        // details are found for the product.
        if (!inAppManager.isInitialized()) {
            showToast("Billing not initialized.", Toast.LENGTH_SHORT);
            return;
        }

        if (productId != null) {
            inAppManager.subscribe(productId);

            // Notfiy plugin manager of subscribe issue clicked
            SkuDetails sku = inAppManager.getSubscriptionSkuDetails(productId);
            if (sku != null) {
                ApplicationManager.getInstance().getPluginManager().onSubscribeClicked(sku);
            }
        }
    }

    /**
     * responsible for receiving the result of the activity and performing actions required like downloading updates after subscribing to an issue
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Runs for every result, including billing and unknown request codes.
        hideIssueBackground();
        // Pass on the activity result to the helper for handling
        if (!inAppManager.handleActivityResult(requestCode, resultCode, data)) {
            if (requestCode == SHELF_CHECKOUT_REQUEST_CODE) {
                // A result other than OK shows the purchase error toast. The shelf refreshes in
                // both cases so issue states are checked again.
                if (resultCode != Activity.RESULT_OK)  {
                    // User cancelled out of the purchase or there was an error during checkout.
                    showToast(sErrorPurchase,Toast.LENGTH_SHORT);
                }
                // Refresh the shelf, forcing any associated issue to re-check purchase status
                onRefresh();
            } else if (requestCode == INFO_ACTIVITY_REQUEST_CODE) {
                if (data != null) {

                    android.os.Bundle extras = data.getExtras();
                    if (extras == null) {
                        return;
                    }

                    //here we check what was passed as an extra
                    String action = extras.getString("action");
                    // Only the "reload_shelf" action triggers the unlock toast and the refresh;
                    // missing extras or any other action do nothing.
                    if (action != null && action.equals("reload_shelf")) {
                        showToast(sInfoPurchaseUnlocked, Toast.LENGTH_SHORT);
                        this.onRefresh();
                    }
                }
            } else if (requestCode == PIN_ACTIVITY_REQUEST_CODE) {
                // Re-attaches this activity as the bundle listener before the result is handled.
                // On OK, it calls onBundleDownloaded directly, which downloads the manifest and
                // later presents the shelf.
                Bundle.getInstance().setBundleUpdatedListener(this);

                if (resultCode == Activity.RESULT_OK) {
                    progressBar.setVisibility(View.VISIBLE);
                    onBundleDownloaded();
                }
            } else if (requestCode == PREVIEW_ACTIVITY_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing "issueId" extra is ignored; otherwise the issue is acted on as if
                    // it had been tapped.
                    String issueId = data.getStringExtra("issueId");
                    if (issueId != null) {
                        actionForIssue(issueId);
                    }
                }
            }
        }
    }

    /**
     * stops the swipe refresh animation, shows the progress bar and requests the bundle from the server
     */
    @Override
    public void onRefresh() {
        // The swipe spinner stops right away and the progress bar takes its place, until
        // presentIssues or a failure path hides it.
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.VISIBLE);
        // The result arrives later through onBundleDownloaded or onBundleDownloadFailed; both go
        // on to download the manifest.
        Bundle.getInstance().downloadBundle();
    }

    public void onEventMainThread(DownloadIssueErrorEvent downloadIssueErrorEvent) {
        // The shelf refreshes so the failed issue's cell is rebuilt from fresh data, and the error
        // message is shown.
        this.onRefresh();
        showToast(downloadIssueErrorEvent.getThrowable().getMessage(), Toast.LENGTH_SHORT);
    }

    /**
     * event bus on parse Book success
     */
    public void onEventMainThread(ParseBookJsonCompleteEvent parseBookJsonCompleteEvent) {
        // Tracking of Read Issue Event
        if (ApplicationManager.getInstance().getMlAnalyticsManager() != null) {

            // Tracking is optional and a JSONException is only printed; viewIssue opens the reader
            // either way.
            JSONObject jsonProperties = new JSONObject();
            try{
                jsonProperties.put("Title", parseBookJsonCompleteEvent.getBook().getTitle());
                jsonProperties.put("Name", parseBookJsonCompleteEvent.getBook().getID());
                jsonProperties.put("Issue ID", parseBookJsonCompleteEvent.getIssue().getID());
                jsonProperties.put("App ID", AppConfiguration.appID());
            } catch(JSONException e) {
                e.printStackTrace();
            }

            ApplicationManager.getInstance().getMlAnalyticsManager().trackEventWithProperties("Read Issue", jsonProperties);
        }

        // Open Issue for viewing.
        viewIssue(parseBookJsonCompleteEvent.getBook(), parseBookJsonCompleteEvent.getIssue());
    }

    /**
     * Only a toast is shown; no other state is changed here.
     */
    public void onEventMainThread(ParseBookJsonErrorEvent parseBookJsonErrorEvent) {
        // Issue opening failure message
        showToast(getResources().getString(R.string.ISSUE_OPENING_FAILED_MESSAGE), Toast.LENGTH_SHORT);
    }

    /**
     * event bus on user session changed
     */
    public void onEventMainThread(UserSessionChangedEvent event) {
        // refresh the shelf content as per user purchase profile
        IssueCollection.getInstance().downloadManifest();
        setupViewAccount();

        requestReaderCustomData();
    }

    /**
     * called when the issue collection is loaded
     */
    @Override
    public void onIssueCollectionLoaded() {
        // present the shelf
        presentIssues();
    }

    /**
     * called when loading the issue collection failed
     */
    @Override
    public void onIssueCollectionError(Throwable error) {
        // The progress bar is hidden, the error message is shown, and the base activity's
        // connection dialog opens.
        progressBar.setVisibility(View.GONE);
        showToast(error.getMessage(), Toast.LENGTH_SHORT);
        openConnectionDialog();
    }

    @Override
    public boolean onSearchRequested() {
        // SearchableActivity is started explicitly before the base call runs.
        Intent searchIntent = new Intent(this, SearchableActivity.class);
        startActivity(searchIntent);
        return super.onSearchRequested();
    }

    /**
     * Signifies that a Bundle (app) has been downloaded from the server. Shelf can now be initialized
     */
    @Override
    public void onBundleDownloaded() {
        // The manifest download is the next step toward presentIssues. invalidateOptionsMenu
        // re-runs onCreateOptionsMenu so icon tint and search visibility follow the new bundle.
        IssueCollection.getInstance().downloadManifest();
        invalidateOptionsMenu();
    }

    /**
     * Bundle (app) properties are updated from the server. Update UI / views if required
     */
    @Override
    public void onBundlePropertiesUpdated(JSONObject propertiesObject) {
        // Only the options menu is rebuilt; the grid and side menu wait for the next presentIssues
        // call.
        invalidateOptionsMenu();
    }

    /**
     * Bundle (app) download failed from the server. App does not yet have all information required to initialize itself
     */
    @Override
    public void onBundleDownloadFailed(Throwable error) {
        // The manifest is still requested, so the shelf can present itself with whatever bundle
        // values are already held. The failure is logged but not shown to the user.
        IssueCollection.getInstance().downloadManifest();
        Log.e(TAG, "Bundle download failed = " + error.getMessage());
        LogManager.getInstance().addLog("error", "ShelfActivity - Bundle download failed = " + error.getLocalizedMessage());
    }

    /**
     * returns the in-app purchase
     * Purchase was a success and was not canceled by the user
     */
    @Override
    public void onProductPurchased(String productID, TransactionDetails transactionDetails) {
        // The single transaction is wrapped in a list and sent through the same verification path
        // that restore uses; isRestoringIssue chooses which toast appears.
        progressBar.setVisibility(View.VISIBLE);

        List<TransactionDetails> productsResponseList = new ArrayList<>();
        productsResponseList.add(transactionDetails);

        purchaseVerify(productsResponseList);
    }

    /**
     * returns the in app purchase billing error
     * Product has been purchased previously or there was an error and the purchase was canceled
     */
    @Override
    public void onBillingError(String productID, int errorCode, Throwable error) {

        // reset status to none since product is on billing error
        if (productID != null) {
            // Sets the issue back from "purchasing" to "none" so its cell stops showing the
            // purchase in progress. A null id or an unknown product is ignored.
            Issue issue = IssueCollection.getInstance().getIssueByProductId(productID);
            if (issue != null) {
                issue.status = "none";
                issue.sendUpdateEvent();
            }
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Don't do anything
    }
}
