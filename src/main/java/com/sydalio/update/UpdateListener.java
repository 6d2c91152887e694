/*
 * Callbacks for an update check, called on the UI thread by UpdateChecker's notifiers.
 */
package com.sydalio.update;

public interface UpdateListener {
    void onCheckStarted();

    void onUpdateAvailable(String message, String url);

    void onNoUpdate();
}
