/*
 * Receives a clicked FileItem together with a Boolean flag named isBack.
 */
package com.android.picker.Picker.listener;

import com.android.picker.Picker.model.FileItem;

public interface ItemClickListener {
    void onItemClick(FileItem item, Boolean isBack);
}
