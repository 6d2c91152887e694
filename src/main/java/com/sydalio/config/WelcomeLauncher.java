/*
 * Shows the welcome dialog only on the first run, remembered by a boolean in the default
 * SharedPreferences. Callers use showIfFirstRun, which reads the flag, stores it as true and then
 * shows the dialog through the given FragmentManager.
 */
package com.sydalio.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;

public class WelcomeLauncher {

    Context context;
    FragmentManager manager;

    public WelcomeLauncher(Context context, FragmentManager manager) {
        this.context = context;
        this.manager = manager;
    }

    private void markLaunched() {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putBoolean("welcome_dlg_already_launched", true);
        // commit writes synchronously, so the flag is saved before the dialog appears and any
        // later showIfFirstRun call finds it set and does nothing.
        editor.commit();
        showWelcomeDialog();
    }

    private boolean shouldShowWelcome() {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        return !sharedPreference.getBoolean("welcome_dlg_already_launched",
                false);
    }

    private void showWelcomeDialog() {
        WelcomeDialog dialog = new WelcomeDialog();
        dialog.show(manager, "welcome dlg");
    }

    public void showIfFirstRun() {
        if (shouldShowWelcome()) {
            markLaunched();
        }
    }
}
