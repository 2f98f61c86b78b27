package com.fenrevik.unrarunzip.extractfile.listeners;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

/**
 * Reports a tapped row; up is true for the "..." row that leads to the parent folder.
 */
public interface FileClickListener {

    void onFileClicked(FileItem item, Boolean up);
}
