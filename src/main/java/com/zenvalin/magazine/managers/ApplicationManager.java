/*
 * One lazily created holder for the application Context and the managers built from it. setContext
 * must run before getContext or getJobManager return anything but null; MagazineApplication does
 * this in onCreate. The plugin and analytics managers exist from construction.
 */
package com.zenvalin.magazine.managers;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

/**
 * Keeps the application Context and the app-wide managers.
 */
public class ApplicationManager {

    private static ApplicationManager instance;

    private Context context;
    private JobManager jobManager;
    private final PluginManager pluginManager = new PluginManager();
    private final MlAnalyticsManager mlAnalyticsManager = new MlAnalyticsManager();

    public static synchronized ApplicationManager getInstance() {
        if (instance == null) {
            instance = new ApplicationManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        // The application context is kept rather than the given one, so no Activity is held by
        // this singleton.
        this.context = context.getApplicationContext();
        // Each call builds a new JobManager over that context.
        jobManager = new JobManager(new Configuration.Builder(this.context).build());
    }

    public Context getContext() {
        return context;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public MlAnalyticsManager getMlAnalyticsManager() {
        return mlAnalyticsManager;
    }
}
