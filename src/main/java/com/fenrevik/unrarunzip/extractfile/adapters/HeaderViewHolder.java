/*
 * Holder for a header row with a name and an item-count text, both found by id at construction;
 * its package-private fields are filled by whoever binds it.
 */
package com.fenrevik.unrarunzip.extractfile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView headerName;
    TextView headerCount;

    public HeaderViewHolder(View itemView) {
        super(itemView);

        headerName = itemView.findViewById(R.id.nameHeader);
        headerCount = itemView.findViewById(R.id.countItemHeader);
    }
}
