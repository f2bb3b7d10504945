/*
 * Holds the bundle's pages and four state flags, and opens the first page for a position whose
 * condition matches those flags. updatePages fills the list. The flags are public fields that
 * Page.isConditionMet reads by name through reflection, so they must be set before any lookup. The
 * side-menu page is found once by checkPageForSideMenu and cached, while launch and purchase pages
 * are looked up again on each call.
 */
package com.zenvalin.magazine.managers;

import com.zenvalin.magazine.models.Page;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The bundle's pages, shown on launch, in the side menu or after a purchase when their condition holds.
 */
public class PagesManager {

    private static PagesManager instance;

    /**
     * Each flag's name is a key that a page condition can test, so renaming a field makes any
     * condition using the old name fail.
     */
    public boolean isDownloaded;
    public boolean isPurchased;
    public boolean isUserSession;
    public boolean isSubscribed;

    private final List<Page> pages = new ArrayList<>();
    private Page pageSideMenu;
    private boolean isLaunchPageShown = false;

    public static synchronized PagesManager getInstance() {
        if (instance == null) {
            instance = new PagesManager();
        }
        return instance;
    }

    /**
     * Clears first, so a null array leaves no pages, and an entry that fails to parse is skipped
     * while the rest still load.
     */
    public void updatePages(JSONArray pagesArray) {
        pages.clear();
        for (int index = 0; pagesArray != null && index < pagesArray.length(); index++) {
            try {
                pages.add(new Page(pagesArray.getJSONObject(index)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void checkPageForSideMenu() {
        pageSideMenu = findPage(Page.POSITION_SIDE_MENU);
    }

    public Page getPageSideMenu() {
        return pageSideMenu;
    }

    public void showPageOnSideMenu() {
        showPage(pageSideMenu);
    }

    public void showPageOnLaunch() {
        Page page = findPage(Page.POSITION_LAUNCH);
        // The launch page opens at most once for the life of this singleton, even if the method is
        // called again.
        if (page != null && !isLaunchPageShown) {
            isLaunchPageShown = true;
            showPage(page);
        }
    }

    public void showPageOnPurchase() {
        showPage(findPage(Page.POSITION_PURCHASE));
    }

    private Page findPage(String position) {
        for (Page page : pages) {
            if (page.getPosition().equals(position) && page.isConditionMet(this)) {
                return page;
            }
        }
        return null;
    }

    private void showPage(Page page) {
        if (page != null) {
            ActivityManager.getInstance().getShelfActivityInstance().openLinkInModal(page.getPageUrl());
        }
    }
}
