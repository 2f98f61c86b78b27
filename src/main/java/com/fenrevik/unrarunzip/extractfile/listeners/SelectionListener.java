/*
 * Callback told when a FileItem becomes selected or unselected.
 */
package com.fenrevik.unrarunzip.extractfile.listeners;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

public interface SelectionListener {
    void onSelectionChanged(FileItem mFileItem, boolean mSelected);
}
