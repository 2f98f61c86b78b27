package com.fenrevik.unrarunzip.extractfile.callback;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

import java.util.List;

/**
 * Both methods are empty; a subclass overrides only the events it needs.
 */
public class StubListCallbackC extends ArchiveItemsCallback {
    public void onItemsLoaded(List<FileItem> items) {

    }

    public void onEmpty() {

    }
}
