/*
 * Binds a shared list of FileItem rows into a RecyclerView and turns taps into callbacks. A "..."
 * entry at position 0 is drawn as a way back to the parent directory. Other rows show an icon,
 * size, date and name. Row taps go to an ItemClickListener, with isBackAction set to true for
 * back, false for a folder and null for a file. Once refreshSelectionMode is called, every row
 * shows a checkbox whose changes are stored in the item and reported to an ItemSelectionListener.
 * The list is kept by reference, so its owner changes it in place and then calls refresh.
 */
package com.android.picker.Picker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.picker.Picker.listener.ItemClickListener;
import com.android.picker.Picker.listener.ItemSelectionListener;
import com.android.picker.Picker.model.FileItem;
import com.android.picker.Picker.PickerUtils;
import com.android.picker.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint({"SimpleDateFormat", "SetTextI18n"})
public class FileListAdapter extends RecyclerView.Adapter {

    private Context context;

    // Only the value 1 produces a holder in createItemHolder; the view type that RecyclerView
    // passes in is ignored.
    private int viewType;

    // Once refreshSelectionMode sets this to true, nothing in this class sets it back to false.
    private boolean selectionMode = false;

    private List<FileItem> items;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    private DecimalFormat sizeFormat = new DecimalFormat("0.00");

    // An empty filter turns highlighting off; otherwise each of its characters is matched against
    // row names without regard to case.
    public String searchFilter = "";

    // It starts as a no-op listener, so taps made before setSelectionCallback do nothing.
    private ItemClickListener selectionCallback;

    // This has no default, so it must be set before selection mode is used, because checkbox
    // changes call it directly.
    private ItemSelectionListener selectionListener;


    public FileListAdapter(Context context, List<FileItem> items, int viewType){
        this.items = items;
        this.context = context;
        this.viewType = viewType;
        selectionCallback = new ItemClickListener() {
            @Override
            public void onItemClick(FileItem item, Boolean isBackAction) {

            }
        };
    }


    // Binds the "..." entry that leads back to the parent directory
    private void bindSpecialItem(final FileViewHolder holder, final FileItem item){
        holder.icon.setImageDrawable(item.name.equals("...")
                ? context.getResources().getDrawable(R.drawable.ic_grid_upper) :
                context.getResources().getDrawable(R.drawable.ic_list_dir));
        holder.details.setVisibility(View.GONE);
        holder.lastModified.setVisibility(View.GONE);
        holder.nameLabel.setText(item.name);
        holder.selectBox.setVisibility(View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An item with a target is passed through as is. Otherwise a FileItem for the
                // parent of item.path is built: for example "/a/b/c" gives name "b" and path
                // "/a/b".
                if(item.target != null) {
                    selectionCallback.onItemClick(item, true);
                    // Selection mode is refreshed after going up so that the new listing also
                    // shows checkboxes.
                    if(selectionMode) {
                        refreshSelectionMode();
                    }
                }
                else {
                    File file = new File(item.path);
                    File parent = file.getParentFile();
                    selectionCallback.onItemClick(
                            new FileItem(parent.getName(), parent.getPath(), new Date(parent.lastModified())),
                            true);
                    if(selectionMode) {
                        refreshSelectionMode();
                    }
                }

            }
        });
    }


    // Colors every character of the label that occurs in the search text
    private void highlightMatch(String s, TextView tv) {
        // Both strings are lowercased, while the spans go on the original text, so the label keeps
        // its case. For filter "ab" and name "Cabin", the characters at indexes 1 and 2 are
        // colored. indexOf from each j reaches every occurrence.
        s = s.toLowerCase();
        String content = tv.getText().toString().toLowerCase();

        Spannable wordtoSpan = new SpannableString(tv.getText());

        for(Character c : s.toCharArray()) {
            for(int j = 0; j < content.length(); j++) {
                int matchAt = content.indexOf(c, j);
                if(matchAt == -1)
                    break;
                wordtoSpan.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)),
                        matchAt, matchAt+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
            }
        }
    }



    @Override
    public int getItemCount() {
        return items.size();
    }



    // Returns null for any viewType other than 1.
    public FileViewHolder createItemHolder(ViewGroup parent, int viewType){
        switch (this.viewType){
            case 1 : {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rvexplorer_folder_layout_picker, parent, false);
                return new FileViewHolder(v);
            }
        }
        return null;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        bindItem((FileViewHolder) viewHolder, i);
    }



    public void bindItem(final FileViewHolder holder, @SuppressLint("RecyclerView") final int position){
        final FileItem item = items.get(position);
        holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.bg_select_picker));


        // "..." gets the special back row only at position 0; the same name elsewhere is bound as
        // a normal item.
        if(position <= 0 && item.name.equals("...")) {
            bindSpecialItem(holder, item);
            return;
        } else {
            holder.lastModified.setVisibility(View.VISIBLE);
            holder.details.setVisibility(View.VISIBLE);
            final CheckBox selectBox = holder.selectBox;
            if(selectionMode) {
                selectBox.setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked, so a recycled holder does not
                // report another item's state when it is rebound.
                selectBox.setOnCheckedChangeListener(null);
                selectBox.setChecked(item.selected);
                // A selected row keeps its highlight when it is bound again.
                if (item.selected)
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorHighLight));
                // A change writes selected back into the list, notifies selectionListener and then
                // recolors the row to match.
                selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        items.get(position).selected = b;
                        selectionListener.onSelectionChanged(items.get(position), b);
                        holder.itemView.setBackgroundColor(
                                item.selected ?
                                        context.getResources().getColor(R.color.colorHighLight) :
                                        context.getResources().getColor(R.color.colorTransparent));
                    }
                });
            } else {
                selectBox.setVisibility(View.INVISIBLE);
            }
        }

        if(item.isDirectory){
            holder.setFolderIcon(item.hidden, context);
            holder.details.setVisibility(View.GONE);
        } else {

            // The icon is chosen from the file name. The size is shown in units of 1,000,000
            // bytes, so 2,500,000 bytes is shown as "2.50 MB".
            holder.icon.setImageDrawable(context.getResources()
                    .getDrawable(PickerUtils.getFileType(item.name)));

            holder.details.setText(sizeFormat.format((float)item.size / 1000000) + " MB");
        }
        holder.nameLabel.setText(item.name);

        // This runs after setText, because highlightMatch reads the label's current text.
        if(searchFilter.length() > 0)
            highlightMatch(searchFilter, holder.nameLabel);

        holder.lastModified.setText(dateFormat.format(item.lastModified));
        final CheckBox selectBox = holder.selectBox;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectionMode){
                    // In selection mode a tap toggles the checkbox, and its listener then records
                    // the change.
                    selectBox.setChecked(!selectBox.isChecked());

                }else {

                    // Folders are reported with false and files with null; back rows use true in
                    // bindSpecialItem.
                    selectionCallback.onItemClick(item, item.isDirectory ? false : null);

                }
            }
        });
    }



    public void setSelectionCallback(ItemClickListener listener){
        this.selectionCallback = listener;
    }



    // notified when an item is checked or unchecked in selection mode
    public void setSelectionListener(ItemSelectionListener listener){
        this.selectionListener = listener;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }



    // An empty list, or one that holds only "...", does not switch on selection mode.
    public void refreshSelectionMode() {
        if(items.size() > 0) {
            if(items.size() == 1 && items.get(0).name.equals("...")) {
                return;
            }
            selectionMode = true;
            notifyDataSetChanged();
        }
    }

    /** Redraws the list after it was changed in place. */
    public void refresh() {
        notifyDataSetChanged();
    }
}
