/*
 * Shows a horizontal list of path entries, one row per FileItem, and reports taps to a
 * PathClickListener. onCreateViewHolder inflates rvtopnav_layout into a TopNavViewHolder.
 * onBindViewHolder works out the title from the item's name and archiveDepth and hooks the click.
 * It then styles the row from the "pref_theme" setting: the last entry gets only an accent text
 * colour, while every other entry gets an icon, a text colour and a background. Until setListener
 * is called, taps go to a listener that does nothing.
 */
package com.fenrevik.unrarunzip.extractfile.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.listeners.PathClickListener;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;

import java.util.List;

public class TopNavAdapter extends RecyclerView.Adapter
{


    /**
     * Kept by reference, not copied, so getItemCount and binding always read the caller's current
     * list.
     */
    private List<FileItem> items;
    private PathClickListener listener;
    private Context context;

    public TopNavAdapter(Context context, List<FileItem> items)
    {
        this.items = items;
        // A no-op default means taps on rows that are bound before setListener runs are ignored
        // rather than failing on a null listener.
        this.listener = new PathClickListener()
        {
            @Override
            public void onPathClicked(FileItem item, int position)
            {

            }
        };
        this.context = context;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public TopNavViewHolder createTopNavViewHolder(ViewGroup parent, int viewType)
    {

        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row's layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rvtopnav_layout, parent, false);

        TopNavViewHolder vh = new TopNavViewHolder(v);
        return vh;

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position)
    {
        // The cast holds because onCreateViewHolder only ever returns a TopNavViewHolder.
        final TopNavViewHolder holder = (TopNavViewHolder) viewHolder;
        bindViewHolder(holder, position);
    }

    public void bindViewHolder(final TopNavViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        final FileItem item = items.get(position);


        if(item.archiveDepth > -1)
        {
            // Keep only the path segment that sits at the item's depth
            StringBuilder c = new StringBuilder();
            // num counts slashes up to and including the current character, so the kept segment
            // starts with its slash. Example: "/sdcard/Download/x" at archiveDepth 2 gives c =
            // "/Download", and num ends at 3.
            int num = 0;
            for (int i = 0; i < item.name.toCharArray().length; i++)
            {

                if(item.name.toCharArray()[i] == '/')
                {
                    num++;
                }

                if(num == item.archiveDepth)
                {
                    c.append(item.name.toCharArray()[i]);
                }

            }


            // By now num is the total slash count, not the depth. With one slash the leading '/'
            // stays. Otherwise substring(1) strips it; a depth that selects no segment shows none.
            if(num == 1)
            {
                holder.titleText.setText(c.toString());
            }
            else
            {
                holder.titleText.setText(c.length() > 0 ? c.toString().substring(1) : "");
            }



        }
        else
        {
            // A negative archiveDepth shows the whole name unchanged.
            holder.titleText.setText(item.name);
        }


        // The handler captures item and position at bind time but reads the listener field at
        // click time, so a later setListener also applies to rows that are already on screen.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onPathClicked(item, position);
            }
        });

        for (int i = 0; i < items.size(); i++)
        {
            // Only the last position takes this branch, and it sets just the text colour: theme 1
            // uses the dark accent, 2 the light accent, and anything else (including the default
            // 0) the base accent. The icon and background are not touched here.
            if (position == items.size() -1 )
            {

                switch (AppHelper.INSTANCE.getInt("pref_theme",0))
                {
                    case 1:

                        holder.titleText.setTextColor(context.getResources().getColor(R.color.colorAccentDarkTheme));
                        break;
                    case 2:

                        holder.titleText.setTextColor(context.getResources().getColor(R.color.colorAccentLightTheme));
                        break;


                    default:

                        holder.titleText.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        break;
                }

            }
            else
            {

                // AppHelper is given the context before "pref_theme" is read in this branch.
                AppHelper.INSTANCE.init(context);
                switch (AppHelper.INSTANCE.getInt("pref_theme",0))
                {
                    case 1:

                        // Theme 1 uses a white icon and text on the dark selector. Themes 2 and
                        // default use the dark icon with black text and differ only in the
                        // background drawable.
                        holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.ic_play_white));
                        holder.titleText.setTextColor(context.getResources().getColor(android.R.color.white));
                        holder.titleText.setBackground(context.getResources().getDrawable(R.drawable.bg_select_dark));
                        break;
                    case 2:

                        holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.ic_play));
                        holder.titleText.setTextColor(context.getResources().getColor(android.R.color.black));
                        holder.titleText.setBackground(context.getResources().getDrawable(R.drawable.bg_select_light));
                        break;


                    default:

                        holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.ic_play));
                        holder.titleText.setTextColor(context.getResources().getColor(android.R.color.black));
                        holder.titleText.setBackground(context.getResources().getDrawable(R.drawable.bg_select));
                        break;
                }

            }
        }


    }

    /**
     * Replaces the no-op listener. Rows read this field on each tap, so they do not need to be
     * rebound.
     */
    public void setListener(PathClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creation is delegated so the typed factory can also be called directly.
        return createTopNavViewHolder(parent, viewType);
    }
}
