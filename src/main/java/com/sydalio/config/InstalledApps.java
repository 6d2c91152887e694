/*
 * Answers whether particular SMS apps are installed, by asking the PackageManager of the given
 * Context for each package name. It also reports whether the device runs Android KitKat or later.
 */
package com.sydalio.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class InstalledApps {
    private Context context;

    public InstalledApps(Context context)
    {
        this.context = context;
    }

    /**
     * Installed means getPackageInfo found the name. NameNotFoundException is the only failure
     * caught here, and it maps to false.
     */
    private boolean isPackageInstalled(String name)
    {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
        }
        return false;
    }
 
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    
    public boolean hasGoSms()
    {
        return isPackageInstalled("com.jb.gosms");
    }
 
    public boolean hasSmsCenter()
    {
        return isPackageInstalled("uplay.SMSCenter") || isPackageInstalled("com.uplay.SMSCenterNew");
    }
}
