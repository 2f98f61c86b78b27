package com.fenrevik.unrarunzip.extractfile.callback;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

import java.util.List;

/**
 * A task hands its list of items to onItemsLoaded, or calls onEmpty when the listing fails or is
 * cancelled.
 * Both methods are empty; a subclass overrides only the events it needs.
 */
public class ListCallback {
    public void onItemsLoaded(List<FileItem> items) {

    }

    public void onEmpty() {

    }
}
