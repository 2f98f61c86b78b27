/*
 * Listener base class with an empty hook that takes a loaded file list.
 */
package com.android.picker.Picker;

import com.android.picker.Picker.model.FileItem;

import java.util.List;

public class FilesLoadedListener {
    public void onFilesLoaded(List<FileItem> filesLoaded) {
    }
}
