/*
 * Callback receiving the clicked View together with the FileItem it shows.
 */
package com.fenrevik.unrarunzip.extractfile.listeners;

import android.view.View;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

public interface ItemViewClickListener {
    void onItemViewClick(View v,FileItem fileItem);
}
