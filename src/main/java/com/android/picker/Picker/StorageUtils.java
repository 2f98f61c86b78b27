/*
 * Looks for a removable storage volume among the entries under /storage and returns its absolute
 * path or just its directory name. On Android 6.0 and later it takes the first entry that is
 * neither "emulated" nor "self". On Lollipop up to 6.0 it takes the first entry whose name
 * contains "sdcard1". On older versions, on no match, or when /storage cannot be listed, both
 * methods return null, and both apply the same rules.
 */
package com.android.picker.Picker;

import android.os.Build;

import java.io.File;

public class StorageUtils {
    public static String getExternalSdPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            File rootDirectory = new File("/storage");
            // listFiles gives no guaranteed order, so with several candidate volumes the one
            // returned depends on the listing.
            File directories[] = rootDirectory.listFiles();
            // listFiles returns null when /storage is not a readable directory.
            if (directories == null || directories.length == 0) {
                return null;
            }
            // The card is the entry that is neither "emulated" nor "self"; with none, null.
            for (File directory : directories) {
                if (!directory.getName().equals("emulated") && !directory.getName().equals("self")) {
                    return directory.getAbsolutePath();
                }
            }
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File rootDirectory = new File("/storage");

            File directories[] = rootDirectory.listFiles();

            if (directories != null) {
                for (File d : directories) {
                    // contains rather than equals, so any name holding "sdcard1" is accepted.
                    if (d.getName().contains("sdcard1")) {
                        return d.getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    public static String getExternalSdName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            File rootDirectory = new File("/storage");
            File directories[] = rootDirectory.listFiles();
            if (directories == null || directories.length == 0) {
                return null;
            }
            // The card is the entry that is neither "emulated" nor "self"; with none, null.
            for (File directory : directories) {
                if (!directory.getName().equals("emulated") && !directory.getName().equals("self")) {
                    return directory.getName();
                }
            }
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File rootDirectory = new File("/storage");

            File directories[] = rootDirectory.listFiles();

            if (directories != null) {
                for (File d : directories) {
                    if (d.getName().contains("sdcard1")) {
                        return d.getName();
                    }
                }
            }
        }

        return null;
    }
}
