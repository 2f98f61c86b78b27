/*
 * Finds the removable storage volume and returns either its root path or its folder name. The
 * method used depends on API level. Both methods apply the same selection and return null when no
 * second volume is found.
 */
package com.fenrevik.unrarunzip.extractfile.task;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class StorageVolumes {
    /**
     * Path of Sd card
     *
     * @param context
     * @return String path
     */
    public static String getSdCardPath(Context context) {
        String sdCardPath = null;
        // On M and later, the card is the entry under /storage that is neither "emulated" nor
        // "self"; with none, the result is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            File storage = new File("/storage");
            // The loop does not stop at a match, so with several candidates the last one listed
            // wins.
            for (File file : storage.listFiles()) {
                if (!file.getName().equals("emulated") && !file.getName().equals("self")) sdCardPath = file.getAbsolutePath();
            }
        } else {
            File mExternalStorageDirectory = Environment.getExternalStorageDirectory();
            // getExternalFilesDirs returns one app folder per volume, primary first, with null for
            // a volume that is not available. Fewer than two entries means no card, and the result
            // is null.
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            if (dirs.length > 1) {
                for (File volume : dirs) {
                    if (volume == null)
                        continue;
                    // The first folder not under the primary storage path is taken as the card.
                    if (!volume.getAbsolutePath().contains(mExternalStorageDirectory.getAbsolutePath())) {
                        String emmcPath = volume.getAbsolutePath();
                        String[] parts = emmcPath.split("/");
                        // Keeps the first two path parts. Example:
                        // /storage/card1/Android/data/pkg/files splits into "", storage, card1,
                        // ... and gives /storage/card1.
                        sdCardPath = "/" + parts[1] + "/" + parts[2];
                        break;
                    }
                }
            }
        }
        return sdCardPath;
    }
    /**
     * Name of Sd card
     *
     * @param context
     * @return String name
     */
    public static String getSdCardName(Context context) {
        String sdCardName = null;
        // Same selection as getSdCardPath, but only the volume's folder name is returned, such as
        // card1 for /storage/card1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            File storage = new File("/storage");
            for (File file : storage.listFiles()) {
                if (!file.getName().equals("emulated") && !file.getName().equals("self")) sdCardName = file.getName();
            }
        } else {
            File mExternalStorageDirectory = Environment.getExternalStorageDirectory();
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            if (dirs.length > 1) {
                for (File volume : dirs) {
                    if (volume == null)
                        continue;
                    if (!volume.getAbsolutePath().contains(mExternalStorageDirectory.getAbsolutePath())) {
                        String[] emmcPath = volume.getAbsolutePath().split("/");
                        // Element 2 of the split path is the volume's folder name.
                        sdCardName = emmcPath[2];
                        break;
                    }
                }
            }
        }
        return sdCardName;
    }
}
