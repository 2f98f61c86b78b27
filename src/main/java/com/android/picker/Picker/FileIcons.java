package com.android.picker.Picker;

import com.android.picker.R;

/**
 * Drawable ids for each file type. iconDocx uses the same drawable as iconDoc. The fields are
 * not final, so an icon can be reassigned at runtime.
 */
public class FileIcons {
    public static int iconAi = R.drawable.ic_ai;
    public static int iconAvi = R.drawable.ic_avi;
    public static int iconCsv = R.drawable.ic_csv;
    public static int iconDoc = R.drawable.ic_doc;
    public static int iconDocx = R.drawable.ic_doc;
    public static int iconJpg = R.drawable.ic_jpg;
    public static int iconMp3 = R.drawable.ic_mp3;
    public static int iconMp4 = R.drawable.ic_mp4;
    public static int iconPdf = R.drawable.ic_pdf;
    public static int iconPng = R.drawable.ic_png;
    public static int iconPpt = R.drawable.ic_ppt;
    public static int iconTxt = R.drawable.ic_txt;
    public static int iconZip = R.drawable.ic_zip;
    public static int iconFile = R.drawable.ic_file;
}
