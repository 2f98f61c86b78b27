/*
 * Holds the views of one path-bar entry: the text button naming a directory and the icon next to
 * it, both looked up once when it is created.
 */
package com.android.picker.Picker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.picker.R;

public class TopNavViewHolder extends RecyclerView.ViewHolder {

    // button for directory go to action
    TextView dirButton;

    ImageView playIcon;

    public TopNavViewHolder(View v){
        super(v);
        dirButton = (TextView) v.findViewById(R.id.topnav_Dir_button);
        playIcon = (ImageView) v.findViewById(R.id.ivplay);
    }
}
