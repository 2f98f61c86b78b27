/*
 * Holds the primary external storage path, read once when the class loads.
 */
package com.android.picker.Picker;

import android.os.Environment;

public class StorageConstants {
    public static final String externalStoragePath = Environment.getExternalStorageDirectory()
            .getPath();
}
