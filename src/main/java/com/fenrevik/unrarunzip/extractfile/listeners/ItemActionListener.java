package com.fenrevik.unrarunzip.extractfile.listeners;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

/**
 * Groups the open, check-state and long-press callbacks for a file entry.
 */
public interface ItemActionListener {
    void onItemOpened(FileItem item);
    void onItemChecked(FileItem item, boolean checked);
    void onItemLongClicked(FileItem item);
}
