/*
 * Callback receiving the FileItem behind a tapped row.
 */
package com.fenrevik.unrarunzip.extractfile.listeners;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

public interface ItemClickListener {
    void onItemClick(FileItem item);
}
