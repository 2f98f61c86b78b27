/*
 * Contract for code a RecyclerView adapter hands its work to: choosing an item's view type,
 * building list or grid holders, binding items and spotting header rows.
 */
package com.fenrevik.unrarunzip.extractfile.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public interface AdapterDelegate {
    int viewTypeOf(Object item);

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, boolean grid);

    void bindViewHolder(RecyclerView.ViewHolder holder, Object item);

    void setItems(List<Object> items);

    boolean isHeaderPosition(int position);
}
