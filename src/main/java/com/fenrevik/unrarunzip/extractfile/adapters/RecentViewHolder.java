/*
 * Holds the views of one recent-files row: icon, size, name, a more area and a delete button. Each
 * is looked up by id once so that binding code can set them directly.
 */
package com.fenrevik.unrarunzip.extractfile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.R;

public class RecentViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView size;
    TextView name;
    LinearLayout moreLayout;
    ImageView deleteButton;

    RecentViewHolder(View view) {
        super(view);
        icon = view.findViewById(R.id.iconRecent);
        size = view.findViewById(R.id.sizeRecent);
        name = view.findViewById(R.id.nameRecent);
        moreLayout = view.findViewById(R.id.moreRecent);
        deleteButton = view.findViewById(R.id.buttonDeleteRecent);
    }
}
