/*
 * Receives a FileItem together with a boolean checked state for it.
 */
package com.android.picker.Picker.listener;

import com.android.picker.Picker.model.FileItem;

public interface ItemSelectionListener {
    void onSelectionChanged(FileItem item, boolean checked);
}
