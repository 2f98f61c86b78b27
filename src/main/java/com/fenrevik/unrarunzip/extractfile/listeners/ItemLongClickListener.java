package com.fenrevik.unrarunzip.extractfile.listeners;

/**
 * Signals a long press on a row, which starts selection.
 */
public interface ItemLongClickListener {
    void onItemLongClicked();
}
