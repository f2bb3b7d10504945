/*
 * On process start, hands the application to ApplicationManager so later code can reach a Context
 * and job queue, then lets AppRate monitor app launches.
 */
package com.zenvalin.magazine;

import android.app.Application;

import com.zenvalin.magazine.managers.ApplicationManager;

import hotchemi.android.rate.AppRate;

/**
 * The app: sets up the singletons that need a Context.
 */
public class MagazineApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationManager.getInstance().setContext(this);

        AppRate.with(this).monitor();
    }
}
