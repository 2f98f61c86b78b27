/*
 * The base onItemsLoaded ignores the list of ItemPair values it is given; subclasses can override
 * it to receive them.
 */
package com.fenrevik.unrarunzip.extractfile.callback;

import com.fenrevik.unrarunzip.extractfile.model.ItemPair;

import java.util.List;

public class ItemPairsCallback {
    public void onItemsLoaded(List<ItemPair> items) {

    }
}
