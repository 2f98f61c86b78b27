/*
 * Base listener whose empty hook LoadTask's onPostExecute calls with the finished list.
 */
package com.android.picker.Picker;

import com.android.picker.Picker.model.FileItem;

import java.util.List;

public class FilesUpdatedListener {
    public void onFilesUpdated(List<FileItem> filesUpdated) {

    }
}
