/*
 * Receives a clicked FileItem together with its int position.
 */
package com.android.picker.Picker.listener;

import com.android.picker.Picker.model.FileItem;

public interface OnPathClickListener {
    void onPathClick(FileItem item, int position);
}
