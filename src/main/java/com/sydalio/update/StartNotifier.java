/*
 * Runnable posted on the UI thread to tell the checker's listener that a check has begun.
 */
package com.sydalio.update;

class StartNotifier implements Runnable {
    final UpdateChecker checker;

    StartNotifier(UpdateChecker checker) {

        this.checker = checker;
    }

    @Override
    public void run() {
        checker.listener.onCheckStarted();
    }
}
