/*
 * Runnable posted on the UI thread after a check ends; it reads the checker's shared state and
 * calls exactly one listener method.
 */
package com.sydalio.update;

class ResultNotifier implements Runnable {
    final UpdateChecker checker;

    ResultNotifier(UpdateChecker checker) {

        this.checker = checker;
    }

    @Override
    public void run() {
        // A failed fetch, or an empty url or message, counts as no update.
        if (checker.succeeded && checker.fetcher.hasUpdate()) {
            checker.listener.onUpdateAvailable(checker.fetcher.getMessage(),
                    checker.fetcher.getUrl());
        } else {
            checker.listener.onNoUpdate();
        }
    }
}
