package com.fenrevik.unrarunzip.extractfile.listeners;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

/**
 * Reports that an entry moved; direction is a plain int set by the caller.
 */
public interface ItemMoveListener {
    void onItemMoved(FileItem item, int direction);
}
