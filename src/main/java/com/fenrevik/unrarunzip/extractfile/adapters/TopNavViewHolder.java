/*
 * Holds one path row's title text and icon, looked up by id once in the constructor so that each
 * bind reuses them instead of searching the view tree. The fields are package-private so that
 * TopNavAdapter can style them directly.
 */
package com.fenrevik.unrarunzip.extractfile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.R;

public class TopNavViewHolder extends RecyclerView.ViewHolder
{

    TextView titleText;
    ImageView iconView;


    public TopNavViewHolder(View view)
    {
        super(view);
        titleText = (TextView) view.findViewById(R.id.topnav_Dir_button);
        iconView = (ImageView) view.findViewById(R.id.imageTopNav);
    }

}
