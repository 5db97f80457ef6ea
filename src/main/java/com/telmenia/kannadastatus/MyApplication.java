/*
 * Keeps the running Application in a static field so that code without a Context can reach it.
 */
package com.telmenia.kannadastatus;

import android.app.Application;

/**
 * The application; DownloadFilesImages reaches it through getInstance to show the download_failed
 * message.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance gives null until this line runs.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
