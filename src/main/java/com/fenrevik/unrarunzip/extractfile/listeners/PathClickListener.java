package com.fenrevik.unrarunzip.extractfile.listeners;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

/**
 * Reports a tapped breadcrumb and its position in the path.
 */
public interface PathClickListener {
    void onPathClicked(FileItem item, int position);
}
