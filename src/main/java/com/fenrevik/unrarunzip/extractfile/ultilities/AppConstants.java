package com.fenrevik.unrarunzip.extractfile.ultilities;

import android.os.Environment;

/**
 * Folders shared by the screens.
 */
public class AppConstants {
    /** Root of the primary external storage. */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** Default extract destination: the folder MainActivity creates; it is shown and read back as a path. */
    public static final String DEFAULT_EXTRACT_PATH = ROOT_PATH + "/EZOutput/Extract";

    /** Folder the folder picker starts in. */
    public static final String PICKER_START_PATH = ROOT_PATH;
}
