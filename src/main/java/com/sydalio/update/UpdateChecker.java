/*
 * Background job that asks a server whether a newer version of the app exists and reports to a
 * listener on the UI thread. The constructor reads the package name and installed version code.
 * run, meant for a worker thread, posts a start notice, lets UpdateFetcher do the network request,
 * records success in a flag and then posts ResultNotifier, which reads that flag and the fetcher's
 * results.
 */
package com.sydalio.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sydalio.log.FileLogger;

import java.io.IOException;

public class UpdateChecker implements Runnable {
    UpdateListener listener;
    UpdateFetcher fetcher;
    /**
     * Written on the worker thread in run and read on the UI thread by ResultNotifier; volatile
     * makes the write visible there.
     */
    volatile boolean succeeded = false;
    private String packageName;
    private int versionCode;
    private String language;
    private Activity activity;

    public UpdateChecker(UpdateListener listener, Context context,
            String language, Activity activity) throws PackageManager.NameNotFoundException {

        this.language = language.toUpperCase();
        packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        versionCode = packageInfo.versionCode;
        this.listener = listener;
        fetcher = new UpdateFetcher();
        this.activity = activity;
    }

    private void dispatchResult() {
        activity.runOnUiThread(new ResultNotifier(this));
    }

    private void dispatchStart() {
        activity.runOnUiThread(new StartNotifier(this));
    }

    @Override
    public void run() {
        try {
            FileLogger.logLocation();
            dispatchStart();
            fetcher.check(versionCode, language, packageName);
            succeeded = true;
        } catch (IOException | IllegalStateException ex) {
            ex.printStackTrace();
            FileLogger.log("Error: " + ex.getMessage());
            succeeded = false;
        }
        // Reached on success and after a caught IOException or IllegalStateException, so the
        // listener hears either outcome.
        dispatchResult();
    }
}
