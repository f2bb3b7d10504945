/*
 * Lazily creates one shared holder for the shelf activity, so other screens can call into it.
 * Until setShelfActivityInstance runs, getShelfActivityInstance returns null.
 */
package com.zenvalin.magazine.managers;

import com.zenvalin.magazine.activities.ShelfActivity;

/**
 * Keeps the shelf instance, so other screens can call its public methods.
 */
public class ActivityManager {

    private static ActivityManager instance;

    private ShelfActivity shelfActivity;

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void setShelfActivityInstance(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    public ShelfActivity getShelfActivityInstance() {
        return shelfActivity;
    }
}
