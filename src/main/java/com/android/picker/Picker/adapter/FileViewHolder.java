package com.android.picker.Picker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.picker.R;

/**
 * Holds the views of one file row, looked up once when the row is inflated. FileListAdapter sets
 * their content.
 */
public class FileViewHolder extends RecyclerView.ViewHolder {

    /** List view item icon */
    ImageView icon;

    /** List view item file details */
    TextView details;

    /** List view item file time stamp */
    TextView lastModified;

    /** List view item file name */
    TextView nameLabel;

    /** List view item selection box */
    CheckBox selectBox;

    /**
     * All of these ids must exist in the inflated row layout.
     */
    FileViewHolder(View v){
        super(v);
        icon = (ImageView) v.findViewById(R.id.list_view_Icon);
        details = (TextView) v.findViewById(R.id.listview_Details);
        lastModified = (TextView) v.findViewById(R.id.listview_LastModified);
        nameLabel = (TextView) v.findViewById(R.id.listview_NameFile);
        selectBox = (CheckBox) v.findViewById(R.id.list_view_select);
    }


    /**
     * Hidden folders get their own icon so they can be told apart from visible ones.
     */
    void setFolderIcon(boolean isHidden, Context context){
        icon.setImageDrawable(isHidden ? context.getResources().getDrawable(R.drawable.ic_folder_hidden)
                : context.getResources().getDrawable(R.drawable.ic_list_dir));
    }
}
