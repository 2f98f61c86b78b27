package com.fenrevik.unrarunzip.extractfile.listeners;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

import java.util.List;

/**
 * Receives the reordered list along with the single entry involved.
 */
public interface ItemsReorderListener {
    void onItemsReordered(List<FileItem> items, FileItem item);
}
