package com.fenrevik.unrarunzip.extractfile.ultilities;

import android.os.Environment;

/**
 * Folders shared by the screens. Several callers name the same folder differently; each alias is
 * defined by the name it stands for.
 */
public class AppConstants {
    /** Root of the primary external storage. */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String storagePath = ROOT_PATH;

    /** Default extract destination: the folder MainActivity creates; it is shown and read back as a path. */
    public static final String ROOT_LABEL = ROOT_PATH + "/EZOutput/Extract";
    public static final String DEFAULT_PATH = ROOT_LABEL;
    public static final String defaultExtractPath = ROOT_LABEL;

    /** Folder the folder picker starts in. */
    public static final String PICKER_START_PATH = ROOT_PATH;
    public static final String pickerStartDir = PICKER_START_PATH;
}
