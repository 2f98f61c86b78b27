package com.fenrevik.unrarunzip.extractfile.listeners;

import com.fenrevik.unrarunzip.extractfile.model.FileItem;

/**
 * Reports a toggled entry; active is a boxed Boolean, so it may be null.
 */
public interface ItemToggleListener {

    void onItemToggled(FileItem item, Boolean active);
}
