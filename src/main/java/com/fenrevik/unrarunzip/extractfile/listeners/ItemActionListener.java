package com.fenrevik.unrarunzip.extractfile.listeners;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

/**
 * Navigation in an archive's entries: going up past the root, a tapped file or a folder reached
 * by going up (up true), and a folder opened.
 */
public interface ItemActionListener {
    void onNavigatedAboveRoot(FileItem item);
    void onItemClicked(FileItem item, boolean up);
    void onFolderOpened(FileItem item);
}
