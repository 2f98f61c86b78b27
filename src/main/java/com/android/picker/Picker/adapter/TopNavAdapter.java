/*
 * Shows the current path as a horizontal row of directory buttons, one for each FileItem in a list
 * it holds by reference. Tapping a button reports that item and its position to an
 * OnPathClickListener, which starts as a no-op until setPathListener replaces it. Only the last
 * entry, the current directory, is drawn in the highlight color. The owner changes the list in
 * place and then calls refresh.
 */
package com.android.picker.Picker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.picker.Picker.listener.OnPathClickListener;
import com.android.picker.Picker.model.FileItem;
import com.android.picker.R;

import java.util.List;

public class TopNavAdapter extends RecyclerView.Adapter {

    private Context context;

    private OnPathClickListener pathListener;

    private List<FileItem> items;



    public TopNavAdapter(Context context, List<FileItem> items){
        this.items = items;
        // A no-op default, so taps made before setPathListener do nothing.
        pathListener = new OnPathClickListener() {
            @Override
            public void onPathClick(FileItem item, int pos) {

            }
        };
        this.context = context;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }



    public TopNavViewHolder createTopNavHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rvtopnav_layout_picker, parent, false);
        return new TopNavViewHolder(v);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        bindTopNav((TopNavViewHolder)viewHolder, i);
    }



    public void bindTopNav(TopNavViewHolder holder, @SuppressLint("RecyclerView") final int pos){
        final FileItem item = items.get(pos);
        holder.playIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
        holder.dirButton.setText(item.name);
        holder.dirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pos is the position captured when the row was bound.
                pathListener.onPathClick(item, pos);
            }
        });

        for(int i = 0; i < items.size(); i++) {
            // The last position, the current directory, gets the highlight color and all others
            // are black; with 3 items only position 2 is highlighted.
            holder.dirButton.setTextColor(
                    pos == (items.size()-1) ?
                            context.getResources().getColor(R.color.colorHighLight) :
                            context.getResources().getColor(android.R.color.black));
        }
    }



    public void setPathListener(OnPathClickListener listener){
        pathListener = listener;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createTopNavHolder(viewGroup, i);
    }

    /** Redraws the list after it was changed in place. */
    public void refresh() {
        notifyDataSetChanged();
    }
}
