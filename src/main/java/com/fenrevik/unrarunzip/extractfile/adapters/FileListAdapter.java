/*
 * RecyclerView adapter for a folder or archive listing, with an optional delegate that can supply
 * its own row types. setItems fills the items list, and onBindViewHolder binds FileItem rows. Taps
 * go to clickListener, taps on archives go through ArchiveBrowser.ListArchiveTask to
 * archiveOpenListener, and checkbox changes go to checkListener. A long press turns on
 * selectionMode, which every bind reads to show checkboxes. enableSelection, disableSelection,
 * selectAll and deselectAll change that mode and each item's checked flag. A leading "..." row is
 * bound separately by bindParentItem and navigates to the parent folder.
 */
package com.fenrevik.unrarunzip.extractfile.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.callback.ListCallback;
import com.fenrevik.unrarunzip.extractfile.listeners.AdapterDelegate;
import com.fenrevik.unrarunzip.extractfile.listeners.ItemLongClickListener;
import com.fenrevik.unrarunzip.extractfile.listeners.FileClickListener;
import com.fenrevik.unrarunzip.extractfile.listeners.ArchiveOpenListener;
import com.fenrevik.unrarunzip.extractfile.listeners.SelectionListener;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.task.ArchiveBrowser;
import com.fenrevik.unrarunzip.extractfile.task.FileUtils;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set from outside; when non-empty, onBindViewHolder highlights its case-insensitive matches
     * in each name.
     */
    public String searchQuery = "";
    /**
     * Read by every bind: true shows checkboxes and makes row taps toggle them instead of opening
     * items.
     */
    private boolean selectionMode = false;
    private FileClickListener clickListener;
    private SelectionListener checkListener;
    private ItemLongClickListener longClickListener;
    private ArchiveOpenListener archiveOpenListener;
    /**
     * Day-month-year with 24-hour time in the English locale, for the last-modified text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
    private AdapterDelegate adapterListener;
    /**
     * Two decimals for sizes shown in megabytes.
     */
    private DecimalFormat sizeFormat = new DecimalFormat("0.00");
    /**
     * Row data held as Object; binding, selection and view-type code cast entries to FileItem.
     */
    private final List<Object> items = new ArrayList<>();
    private Context context;
    /**
     * 0 inflates the grid layout and hides details and date; 1 inflates the list layout and shows
     * them.
     */
    private int viewMode;
    Vibrator vibrator;

    public FileListAdapter(Context context, List<FileItem> items, int viewMode) {
        this.context = context;
        this.viewMode = viewMode;
        // No-op defaults, so callbacks fired before the setters run do not hit a null listener.
        this.clickListener = new FileClickListener() {
            @Override
            public void onFileClicked(FileItem fileItem, Boolean choice) {
            }
        };
        this.checkListener = new SelectionListener() {
            @Override
            public void onSelectionChanged(FileItem item, boolean isChecked) {
            }
        };
        this.longClickListener = new ItemLongClickListener() {
            @Override
            public void onItemLongClicked() {
            }
        };
        this.archiveOpenListener = new ArchiveOpenListener() {
            @Override
            public void onArchiveOpened(List<FileItem> fileItems, FileItem fileItem) {
            }
        };
        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        // Copies the initial items and refreshes the view.
        setItems(items);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FileViewHolder) {
            final FileViewHolder viewHolder = (FileViewHolder) holder;
            final FileItem item = (FileItem) this.items.get(position);

            // A long press starts selection with this row already checked and reports it to
            // longClickListener and checkListener.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    FileListAdapter.this.vibrateOnTouch();
                    FileListAdapter.this.enableSelection();
                    if (FileListAdapter.this.clickListener != null) {
                        FileListAdapter.this.longClickListener.onItemLongClicked();
                    }
                    ((FileItem) FileListAdapter.this.items.get(position)).checked = true;
                    if (FileListAdapter.this.clickListener != null) {
                        FileListAdapter.this.checkListener.onSelectionChanged((FileItem) FileListAdapter.this.items.get(position), true);
                    }
                    // Full refresh so every row rebinds and shows its checkbox.
                    FileListAdapter.this.notifyDataSetChanged();
                    return true;
                }
            });
            // Every row except a "..." at position 0 gets the full binding; that one falls through
            // to bindParentItem.
            if (position > 0 || !item.name.equals("...")) {
                CheckBox selectBox = viewHolder.selectBox;
                viewHolder.lastModified.setVisibility(View.VISIBLE);
                viewHolder.details.setVisibility(View.VISIBLE);
                if (selectionMode) {
                    selectBox.setVisibility(View.VISIBLE);
                    // Detach the old listener first, because setChecked on a recycled holder would
                    // otherwise fire the listener bound for its previous item.
                    selectBox.setOnCheckedChangeListener(null);
                    selectBox.setChecked(item.checked);
                    selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            FileListAdapter.this.vibrateOnTouch();
                            ((FileItem) FileListAdapter.this.items.get(position)).checked = checked;
                            if (FileListAdapter.this.clickListener != null) {
                                FileListAdapter.this.checkListener.onSelectionChanged((FileItem) FileListAdapter.this.items.get(position), checked);
                            }
                            // pref_theme 1 uses the dark accent, 2 the light accent and anything
                            // else the default accent; unchecking clears the background.
                            if (item.checked) {
                                int theme = AppHelper.INSTANCE.getInt("pref_theme", 0);
                                if (theme == 1) {
                                    holder.itemView.setBackgroundColor(FileListAdapter.this.context.getResources().getColor(R.color.colorAccentDarkTheme));
                                } else if (theme == 2) {
                                    holder.itemView.setBackgroundColor(FileListAdapter.this.context.getResources().getColor(R.color.colorAccentLightTheme));
                                } else {
                                    holder.itemView.setBackgroundColor(FileListAdapter.this.context.getResources().getColor(R.color.colorAccent));
                                }
                            } else {
                                holder.itemView.setBackgroundColor(FileListAdapter.this.context.getResources().getColor(R.color.colorTransparent));
                            }
                        }
                    });
                } else {
                    selectBox.setVisibility(View.GONE);
                }
                // The same theme choice applies when binding: checked rows get a solid accent,
                // unchecked rows a theme-specific selector drawable.
                if (item.checked) {
                    int theme = AppHelper.INSTANCE.getInt("pref_theme", 0);
                    if (theme == 1) {
                        holder.itemView.setBackgroundColor(FileListAdapter.this.context.getResources().getColor(R.color.colorAccentDarkTheme));
                    } else if (theme == 2) {
                        holder.itemView.setBackgroundColor(FileListAdapter.this.context.getResources().getColor(R.color.colorAccentLightTheme));
                    } else {
                        holder.itemView.setBackgroundColor(FileListAdapter.this.context.getResources().getColor(R.color.colorAccent));
                    }
                } else {
                    int theme = AppHelper.INSTANCE.getInt("pref_theme", 0);
                    if (theme == 1) {
                        holder.itemView.setBackground(FileListAdapter.this.context.getResources().getDrawable(R.drawable.bg_select_dark));
                    } else if (theme == 2) {
                        holder.itemView.setBackground(FileListAdapter.this.context.getResources().getDrawable(R.drawable.bg_select_light));
                    } else {
                        holder.itemView.setBackground(FileListAdapter.this.context.getResources().getDrawable(R.drawable.bg_select));
                    }
                }
                // For folder rows, details shows childCount followed by the items label,
                // with a folder icon. Other rows get an icon by extension and their size.
                if (item.isDirectory) {
                    // For example, a childCount of 12 shows "12" followed by the items string.
                    viewHolder.details.setText(String.valueOf(item.childCount) + " " + this.context.getString(R.string.items));
                    viewHolder.updateIcon(item.encrypted, this.context);
                } else {
                    viewHolder.icon.setImageDrawable(this.context.getResources().getDrawable(FileUtils.iconForExtension(item.name)));
                    // Bytes are divided by 1,000,000, so a size of 2,500,000 shows as "2.50"
                    // followed by the megabytes string.
                    viewHolder.details.setText(sizeFormat.format(item.size / 1E06F) + " " + this.context.getString(R.string.megabytes));
                }
                viewHolder.lastModified.setText(this.dateFormat.format(item.modifiedDate));
                // Decided last, so it overrides the visibility set at the top of this block.
                if (this.viewMode != 0) {
                    viewHolder.details.setVisibility(View.VISIBLE);
                    viewHolder.lastModified.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.details.setVisibility(View.GONE);
                    viewHolder.lastModified.setVisibility(View.GONE);
                }
                viewHolder.nameText.setText(item.name);
                // Runs after setText, because highlightMatches reads the text it colours.
                if (this.searchQuery.length() > 0) {
                    highlightMatches(this.searchQuery, viewHolder.nameText);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileListAdapter.this.vibrateOnTouch();
                        // In selection mode a tap flips the checkbox, which fires the listener
                        // bound above.
                        if (FileListAdapter.this.selectionMode) {
                            selectBox.setChecked(!selectBox.isChecked());
                        } else {
                            if (item.isDirectory) {
                                if (FileListAdapter.this.clickListener != null) {
                                    FileListAdapter.this.clickListener.onFileClicked(item, false);
                                }
                            } else if (item.name.endsWith(".zip") || item.name.endsWith(".7z") || item.name.endsWith(".tar") || item.name.endsWith(".rar")) {
                                // Names ending in .zip, .7z, .tar or .rar (case-sensitive) are
                                // listed on the shared thread pool. The loaded entries go to
                                // archiveOpenListener together with the archive item.
                                new ArchiveBrowser.ListArchiveTask(context, item, new ListCallback() {
                                    @Override
                                    public void onItemsLoaded(List<FileItem> fileItems) {
                                        super.onItemsLoaded(fileItems);
                                        if (FileListAdapter.this.clickListener != null) {
                                            FileListAdapter.this.archiveOpenListener.onArchiveOpened(fileItems, item);
                                        }
                                    }

                                    @Override
                                    public void onEmpty() {
                                        super.onEmpty();
                                        // onEmpty is treated as a cancelled listing and only shows
                                        // a toast.
                                        Toast.makeText(FileListAdapter.this.context, "Cancelled", Toast.LENGTH_SHORT).show();
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if (FileListAdapter.this.clickListener != null) {
                                FileListAdapter.this.clickListener.onFileClicked(item, false);
                            }
                        }
                    }
                });
                // Skips the parent-row binding below.
                return;
            }
            // The "..." row leads up and is never selectable.
            viewHolder.itemView.setOnLongClickListener(null);
            bindParentItem(viewHolder, item);
        } else if (this.adapterListener != null) {
            // Rows that are not FileViewHolder come from the delegate, which binds them itself.
            this.adapterListener.bindViewHolder(holder, this.items.get(position));
        }
    }

    // Binds the "..." entry that leads to the parent folder.
    private void bindParentItem(FileViewHolder holder, final FileItem item) {
        if (item.name.equals("...")) {
            // The parent row gets the up icon and shows no size or date.
            holder.icon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_grid_upper));
            holder.lastModified.setVisibility(View.GONE);
            holder.details.setVisibility(View.GONE);
        } else {
            holder.icon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_list_dir));
        }
        // The parent row uses the unchecked selector for the current theme.
        int theme = AppHelper.INSTANCE.getInt("pref_theme", 0);
        if (theme == 1) {
            holder.itemView.setBackground(FileListAdapter.this.context.getResources().getDrawable(R.drawable.bg_select_dark));
        } else if (theme == 2) {
            holder.itemView.setBackground(FileListAdapter.this.context.getResources().getDrawable(R.drawable.bg_select_light));
        } else {
            holder.itemView.setBackground(FileListAdapter.this.context.getResources().getDrawable(R.drawable.bg_select));
        }
        holder.nameText.setText(item.name);
        holder.selectBox.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileListAdapter.this.vibrateOnTouch();
                // With a document id the item itself is passed on. Otherwise a FileItem for the
                // parent directory of item.path is built. Both paths pass true as the flag, while
                // ordinary rows pass false.
                if (item.documentId != null) {
                    if (FileListAdapter.this.clickListener != null) {
                        FileListAdapter.this.clickListener.onFileClicked(item, true);
                    }
                    if (!FileListAdapter.this.selectionMode) {
                        return;
                    }
                } else {
                    // For an ordinary folder listing, the parent is derived from item.path and
                    // passed on as a new FileItem with its name, path and modification time.
                    File f = new File(item.path).getParentFile();
                    if (FileListAdapter.this.clickListener != null) {
                        FileListAdapter.this.clickListener.onFileClicked(new FileItem(f.getName(), f.getPath(), new Date(f.lastModified())), true);
                    }
                    if (!FileListAdapter.this.selectionMode) {
                        return;
                    }
                }
                // Reached only in selection mode; enableSelection re-checks the item count and
                // refreshes the list.
                FileListAdapter.this.enableSelection();
            }
        });
    }

    private void vibrateOnTouch() {
        // Initialises AppHelper with this context before reading pref_vibrate (default false), and
        // vibrates for 100 ms when it is set.
        AppHelper.INSTANCE.init(this.context);
        if (AppHelper.INSTANCE.getBoolean("pref_vibrate", false)) {
            assert this.vibrator != null;
            this.vibrator.vibrate(100);
        }
    }

    public void setClickListener(FileClickListener listener) {
        this.clickListener = listener;
    }

    public void setArchiveOpenListener(ArchiveOpenListener listener) {
        this.archiveOpenListener = listener;
    }

    public void setCustomAdapterListener(AdapterDelegate customAdapterListener) {
        this.adapterListener = customAdapterListener;
        // Gives the delegate the current items at once so it matches the rows already shown.
        if (this.adapterListener != null) {
            this.adapterListener.setItems(this.items);
        }
    }

    public void setLongClickListener(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setCheckListener(SelectionListener listener) {
        this.checkListener = listener;
    }

    public void setItems(List<FileItem> fileItems) {
        // The contents are replaced in place; the delegate is handed the list again and every row
        // is rebound.
        this.items.clear();
        this.items.addAll(fileItems);
        if (this.adapterListener != null) {
            this.adapterListener.setItems(this.items);
        }
        notifyDataSetChanged();
        Log.e("listSize", "setList: " + fileItems.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Without a delegate, or when it returns 0 or less, the item must be a FileItem. Its type
        // is 1 for a folder and 0 otherwise.
        if (this.adapterListener == null || this.adapterListener.viewTypeOf(this.items.get(position)) <= 0) {
            // Folder rows get type 1 and all others 0; onCreateViewHolder picks the layout from
            // viewMode, not from this value.
            return ((FileItem) this.items.get(position)).isDirectory ? 1 : 0;
        }
        return this.adapterListener.viewTypeOf(this.items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The delegate creates holders for the view types it claims through isHeaderPosition and
        // is told whether the list layout is active.
        if (this.adapterListener != null && this.adapterListener.isHeaderPosition(viewType)) {
            return this.adapterListener.createViewHolder(parent, viewType, this.viewMode == 1);
        }
        // Both layouts use FileViewHolder, so the row kind only matters to the delegate check
        // above.
        switch (this.viewMode) {
            case 0:
                return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rvexplorer_grid_layout, parent, false));
            case 1:
                return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rvexplorer_layout, parent, false));
            default:
                return null;
        }
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    public void enableSelection() {
        if (this.items.size() > 0) {
            // Selection turns on only when there is something besides a lone "..." row; for an
            // empty list nothing changes and nothing refreshes.
            if (this.items.size() > 1 || !((FileItem) this.items.get(0)).name.equals("...")) {
                this.selectionMode = true;
            } else {
                this.selectionMode = false;
            }
            notifyDataSetChanged();
        }
    }

    public void disableSelection() {
        // Same guard as enableSelection; otherwise the mode and the checks are left as they are.
        if (this.items.size() > 0 && (this.items.size() > 1 || !((FileItem) this.items.get(0)).name.equals("..."))) {
            this.selectionMode = false;
            deselectAll();
        }
    }

    public void selectAll() {
        // Also marks a "..." row, whose binding never reads checked.
        for (int i = 0; i < this.items.size(); i++) {
            ((FileItem) this.items.get(i)).checked = true;
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; i < this.items.size(); i++) {
            ((FileItem) this.items.get(i)).checked = false;
        }
        notifyDataSetChanged();
    }

    private void highlightMatches(String query, TextView text) {
        // Matching ignores case but the spans go on the original text; for the query "ab" and the
        // name "AbcAB", characters 0–2 and 3–5 are coloured.
        String lowerQuery = query.toLowerCase();
        String label = text.getText().toString().toLowerCase();
        Spannable spannable = new SpannableString(text.getText());
        // Each start searches from that index onward; the loop ends at the first start with no
        // match left.
        for (int start = 0; start < label.length(); start++) {
            int spanStart = label.indexOf(lowerQuery, start);
            if (spanStart != -1) {
                // SPAN_EXCLUSIVE_EXCLUSIVE, so the colour does not spread to text inserted at
                // either edge.
                spannable.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.colorAccent)), spanStart, spanStart + lowerQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setText(spannable, TextView.BufferType.SPANNABLE);
            } else {
                return;
            }
        }
    }
}
