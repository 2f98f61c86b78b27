/*
 * Helpers for the antivirus promotion. They check whether the remotely configured package is
 * installed, count calls to decide when the ad dialog should show, open the configured page, and
 * resolve resource ids by name.
 */
package com.fenrevik.unrarunzip.extractfile.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenrevik.unrarunzip.extractfile.config.RemoteConfig;

public class AntivirusUtils {

    /**
     * Read once when the class is loaded. The remote value in effect at that moment is used for
     * every later check and as the counter key.
     */
    private static final String antivirusPackage = RemoteConfig.getInstance().getString(RemoteConfig.antivirusPackageName);

    public static boolean isAntivirusMissing(Context context){
        // The package counts as installed if getPackageInfo returns normally;
        // NameNotFoundException is taken to mean it is missing.
        try {
            context.getPackageManager().getPackageInfo(antivirusPackage, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    // 0, 1, 2, 3 ko xuất hiện dialog, dialog thứ 4 xuất hiện
    public static boolean shouldShowAdDialog(Context context) {
        // The counter is stored per package name in the "dialog_antivirus" preferences and starts
        // at 3 when absent. Trace while the package is missing: the first call stores 4 and
        // returns false. The second call sees 4, returns true and resets the counter to 0. Later
        // calls store 1, 2, 3 and 4, and the call after that shows the dialog again. While the
        // package is installed, the counter is not touched.
        boolean shouldShow = false;
        if(isAntivirusMissing(context)){
            SharedPreferences sharedPreferences = context.getSharedPreferences("dialog_antivirus", Context.MODE_PRIVATE);
            int count = sharedPreferences.getInt(antivirusPackage, 3);
            if(count >= 4){
                shouldShow = true;
                sharedPreferences.edit().putInt(antivirusPackage, 0).apply();
            }else {
                sharedPreferences.edit().putInt(antivirusPackage, count+1).apply();

            }
        }
        return shouldShow;
    }

    public static void openAntivirusPage(Context context){
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RemoteConfig.getInstance().getString(RemoteConfig.antivirusOpenUrl))));
    }

    public static int getResourceId(Context context, String resourceType, String resourceName){
        // getIdentifier returns 0 when this app's package has no resource of that type and name.
        return  context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
    }

    public static int getViewId(Context context, String resourceName){
        return getResourceId(context, "id", resourceName);
    }

    public static int getLayoutId(Context context, String resourceName){
        return getResourceId(context, "layout", resourceName);
    }

    public static int getStyleId(Context context, String resourceName){
        return getResourceId(context, "style", resourceName);
    }
}
