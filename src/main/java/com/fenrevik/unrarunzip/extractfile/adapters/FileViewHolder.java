/*
 * Holds the views of one file-list row, looked up by id once when the holder is created.
 * FileListAdapter can then rebind them without further lookups through its package-private fields.
 */
package com.fenrevik.unrarunzip.extractfile.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.R;

public class FileViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView details;
    TextView lastModified;
    TextView nameText;
    CheckBox selectBox;
    RelativeLayout itemLayout;

    FileViewHolder(View view) {
        super(view);
        icon = view.findViewById(R.id.list_view_Icon);
        details = view.findViewById(R.id.listview_Details);
        lastModified = view.findViewById(R.id.listview_LastModified);
        nameText = view.findViewById(R.id.listview_NameFile);
        selectBox = view.findViewById(R.id.list_view_select);
        itemLayout = view.findViewById(R.id.realative_rvexplorer_item);
    }

    /**
     * Sets the icon of a folder row: the hidden-folder drawable when encrypted is true, and the
     * plain folder drawable otherwise.
     */
    void updateIcon(boolean encrypted, Context context) {
        if (encrypted) {
            icon.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.ic_folder_hidden));
        } else {
            icon.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.ic_list_dir));
        }
    }
}
