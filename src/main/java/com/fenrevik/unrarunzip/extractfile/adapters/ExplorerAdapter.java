/*
 * Feeds a RecyclerView with the entries of one folder level inside an archive, and lets the user
 * move down into folders and back up. Loading is asynchronous: loadDirectory hands sourceItems, a
 * path and a depth to an archive task. Its callback fills items and runs them through updateItems,
 * which sorts folders and files and puts a "..." up row first. items is what is shown, allItems is
 * the snapshot that clearSearch restores, and pathStack with depth track where the user is;
 * openFolder pushes onto them and navigateUp pops. Clicks and navigation are reported through the
 * ItemActionListener given to setListener.
 */
package com.fenrevik.unrarunzip.extractfile.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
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
import com.fenrevik.unrarunzip.extractfile.listeners.ItemActionListener;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.task.ArchiveBrowser;
import com.fenrevik.unrarunzip.extractfile.task.FileUtils;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExplorerAdapter extends RecyclerView.Adapter {

    /**
     * Rows currently shown, read by bindItem by position; folder loads and search results replace
     * them.
     */
    private List<FileItem> items = new ArrayList();
    /**
     * Every archive entry known to the adapter; passed to the load and search tasks and scanned by
     * getBreadcrumbs, and updateItems appends to it.
     */
    public List<FileItem> sourceItems;
    public FileItem rootItem;
    /**
     * Copy of the listed folder after the last load or sort, put back by clearSearch after a
     * search has replaced items.
     */
    private List<FileItem> allItems = new ArrayList();
    /**
     * 0 inflates the grid layout and hides details and date; 1 inflates the list layout.
     */
    private int viewMode = 1;
    private boolean selectionMode = false;
    private Context context;
    private ItemActionListener listener;
    private FileItem selectedDir;
    /**
     * Folder level being shown, 0 at the archive root; raised by openFolder and lowered by
     * navigateUp.
     */
    public int depth = 0;
    /**
     * Folder names from the root down. The first entry is the root "", which navigateUp never
     * removes because it pops only while more than one entry remains.
     */
    private List<String> pathStack = new ArrayList<>();
    /**
     * sortKey 1 sorts by name and 2 by modified date. sortOrder 1 is ascending with folders first;
     * any other value is descending with files first. Any other key keeps the load order and adds
     * no up row.
     */
    int sortKey, sortOrder;
    public String searchText = "";
    @SuppressLint("SimpleDateFormat") private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    private DecimalFormat sizeFormat = new DecimalFormat("0.00");

    android.os.Vibrator vibrator;

    public ExplorerAdapter(Context context, List<FileItem> sourceItems, FileItem rootItem, int viewMode, int sortKey, int sortOrder) {
        this.sourceItems = sourceItems;
        allItems.addAll(sourceItems);
        this.context = context;
        // Both values must be nonzero to be taken; otherwise the fields stay 0, and the first load
        // is neither sorted nor given an up row.
        if (sortKey != 0 && sortOrder != 0) {
            this.sortKey = sortKey;
            this.sortOrder = sortOrder;
        }
        this.rootItem = rootItem;
        this.viewMode = viewMode;
        // The root path is pushed before the first load so that pathStack and depth 0 agree.
        pathStack.add("");
        loadDirectory("", depth);
        // A listener with empty methods stands in until setListener is called, so clicks before
        // then go nowhere.
        listener = new ItemActionListener() {
            @Override
            public void onFolderOpened(FileItem item) {
            }

            @Override
            public void onNavigatedAboveRoot(FileItem item) {
            }

            @Override
            public void onItemClicked(FileItem item, boolean up) {
            }
        };
        vibrator = (android.os.Vibrator) context.getSystemService(android.content.Context.VIBRATOR_SERVICE);
    }

    /**
     * Colours every case-insensitive occurrence of searchTerm in the view's text with the accent
     * colour. Matching runs on lowercased copies while spans go on the original text, so positions
     * line up as long as lowercasing keeps the length. Example: "Photos.zip" with "o" colours
     * indexes 2 and 4.
     */
    private void highlightMatch(String searchTerm, TextView tv) {
        String searchTermLower = searchTerm.toLowerCase();
        String text = tv.getText().toString().toLowerCase();
        int textLength = text.length();
        int searchTermLength = searchTermLower.length();
        Spannable spanText;
        spanText = new SpannableString(tv.getText());

        for (int start = 0; start < textLength; start++) {
            int index = text.indexOf(searchTermLower, start);
            if (index == -1) {
                break;
            } else {
                spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)), index, index + searchTermLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(spanText, TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Clears the shown rows at once, then lists folder pthStack at the given depth on the thread
     * pool. The rows stay empty until the callback runs. It then appends the results, snapshots
     * them into allItems and sorts them through updateItems with an empty list, so nothing is
     * added twice.
     */
    private void loadDirectory(String pthStack, int depth) {
        items.clear();

        new ArchiveBrowser.OpenArchiveTask(context, sourceItems, pthStack, depth,
                new ListCallback() {
                    @Override
                    public void onEmpty() {
                        super.onEmpty();
                        Toast.makeText(context, "Cancelled", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onItemsLoaded(List<FileItem> result) {
                        super.onItemsLoaded(result);
                        items.addAll(result);
                        allItems = new ArrayList<>(items);
                        updateItems(new ArrayList<>(), sortKey, sortOrder);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Appends fileItems, if any, to both the shown rows and sourceItems. It then regroups and
     * sorts the shown rows with the given key and order and rebuilds allItems from the result. A
     * null or empty list only re-sorts.
     */
    public void updateItems(List<FileItem> fileItems, int sortKey, int sortOrder) {
        if (fileItems != null && fileItems.size() != 0) {
            items.addAll(fileItems);
            sourceItems.addAll(fileItems);
        }

        allItems.clear();

        this.sortKey = sortKey;
        this.sortOrder = sortOrder;
        FileItem upperItem;

        List<FileItem> sortFilelist = new ArrayList<>();
        List<FileItem> sortFolderlist = new ArrayList<>();

        // Entries named "..." are skipped so the up row is never duplicated; folders and
        // files are grouped apart.
        for (FileItem item : items) {
            if (item.name.equals("...")) continue;
            if (item.isDirectory) sortFolderlist.add(item);
            else sortFilelist.add(item);
        }
        switch (sortKey) {
            case 1:
                Collections.sort(sortFolderlist, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem a, FileItem b) {
                        if (sortOrder == 1) {
                            return a.name.toLowerCase().compareTo(b.name.toLowerCase());
                        } else {
                            return b.name.toLowerCase().compareTo(a.name.toLowerCase());
                        }
                    }
                });
                Collections.sort(sortFilelist, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem a, FileItem b) {
                        if (sortOrder == 1) {
                            return a.name.toLowerCase().compareTo(b.name.toLowerCase());
                        } else {
                            return b.name.toLowerCase().compareTo(a.name.toLowerCase());
                        }
                    }
                });
                // The up row copies path and date from the first current row, so items must not be
                // empty here. Example: with sortOrder 2 and rows b/, a.txt, z.txt, the result is
                // ..., z.txt, a.txt, b/.
                upperItem = new FileItem("...", items.get(0).path, items.get(0).modifiedDate);
                items.clear();
                items.add(upperItem);
                if (sortOrder == 1) {
                    items.addAll(sortFolderlist);
                    items.addAll(sortFilelist);
                } else {
                    items.addAll(sortFilelist);
                    items.addAll(sortFolderlist);
                }
                break;
            case 2:
                // Same layout as the name sort but ordered by modifiedDate, so every row needs a
                // non-null modifiedDate for compareTo.
                Collections.sort(sortFolderlist, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem a, FileItem b) {
                        if (sortOrder == 1) {
                            return a.modifiedDate.compareTo(b.modifiedDate);
                        } else {
                            return b.modifiedDate.compareTo(a.modifiedDate);
                        }
                    }
                });
                Collections.sort(sortFilelist, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem a, FileItem b) {
                        if (sortOrder == 1) {
                            return a.modifiedDate.compareTo(b.modifiedDate);
                        } else {
                            return b.modifiedDate.compareTo(a.modifiedDate);
                        }
                    }
                });
                upperItem = new FileItem("...", items.get(0).path, items.get(0).modifiedDate);
                items.clear();
                items.add(upperItem);
                if (sortOrder == 1) {
                    items.addAll(sortFolderlist);
                    items.addAll(sortFilelist);
                } else {
                    items.addAll(sortFilelist);
                    items.addAll(sortFolderlist);
                }
                break;
        }
        // allItems now matches the sorted rows, up row included.
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The new depth is the passed value plus one; callers pass the clicked item's archiveDepth.
     */
    public void openFolder(String pathStack, int depth) {
        this.pathStack.add(pathStack);
        this.depth = depth;
        this.depth++;
        // loadDirectory is asynchronous, so items is still empty when allItems is copied next; the
        // load callback replaces allItems again once rows arrive.
        loadDirectory(pathStack, this.depth);
        allItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * Reads pref_vibrate (default false) through AppHelper, which is initialised with this context
     * on each call, and vibrates for 100 ms when it is on.
     */
    private void vibrateIfEnabled() {
        AppHelper.INSTANCE.init(context);
        if (AppHelper.INSTANCE.getBoolean("pref_vibrate", false)) {
            assert vibrator != null;
            vibrator.vibrate(100);
        }
    }

    /**
     * Ancestors are the source folders with a lower archiveDepth whose name begins this item's
     * name; pathStack is rebuilt as the root "" followed by those names in archiveDepth order.
     */
    public List<FileItem> getBreadcrumbs(FileItem fileItem) {
        List<FileItem> ret = new ArrayList<>();

        for (int i = 0; i < sourceItems.size(); i++) {
            if (sourceItems.get(i).archiveDepth < fileItem.archiveDepth && sourceItems.get(i).isDirectory
                    && fileItem.name.startsWith(sourceItems.get(i).name))
                ret.add(sourceItems.get(i));
        }
        // The item itself ends the list, so the result is never empty.
        ret.add(fileItem);

        class FileComparator implements Comparator<FileItem> {
            public int compare(FileItem left, FileItem right) {
                // Subtraction orders by archiveDepth correctly only while the difference fits in an
                // int.
                return left.archiveDepth - right.archiveDepth;
            }
        }
        Collections.sort(ret, new FileComparator());
        // Replacing the stack lets a later navigateUp walk back along these ancestors.
        pathStack.clear();
        pathStack.add("");
        for (int i = 0; i < ret.size(); i++) {
            pathStack.add(ret.get(i).name);
        }

        return ret;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    @SuppressLint({"RecyclerView", "SetTextI18n"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses the grid layout for viewMode 0 and the list layout for 1; any other mode returns null.
     */
    public FileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewMode) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rvexplorer_grid_layout, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rvexplorer_layout, parent, false);
                break;
            default:
                return null;
        }
        final FileViewHolder viewHolder = new FileViewHolder(view);
        return viewHolder;
    }

    @SuppressLint({"RecyclerView", "SetTextI18n"})
    public void bindItem(FileViewHolder holder, final int position) {
        final FileItem item = items.get(position);
        Log.e("item zip", item.path + "\n");
        File file = new File(item.path);
        if (position > 0 || !item.name.equals("...")) {
            holder.lastModified.setVisibility(View.VISIBLE);
            holder.details.setVisibility(View.VISIBLE);
            final CheckBox checkBox = holder.selectBox;
            if (selectionMode) {
                checkBox.setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked, so restoring a recycled view's
                // state does not write into the item that view showed before.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(item.checked);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        vibrateIfEnabled();
                        // Writes to the row at the bound position in items.
                        items.get(position).checked = isChecked;
                    }
                });
            } else {
                checkBox.setVisibility(View.GONE);
            }
            if (item.isDirectory) {
                holder.updateIcon(item.encrypted, context);
                // For folders childCount is shown as the item count.
                String itemCount = String.valueOf(item.childCount);
                holder.details.setText(itemCount + " " + context.getString(R.string.items));
                String displayedName = item.name;
                // Strips one trailing slash, then keeps only the last path segment: "docs/old/"
                // becomes "docs/old" and then "old".
                if (displayedName.lastIndexOf("/") == displayedName.length() - 1) {
                    displayedName = displayedName.substring(0, item.name.length() - 1);
                }
                if (displayedName.lastIndexOf("/") != -1) {
                    displayedName = displayedName.substring(displayedName.lastIndexOf("/") + 1);
                }
                holder.nameText.setText(displayedName);
                if (searchText.length() > 0)
                    highlightMatch(searchText, holder.nameText);
            } else {
                // Files get an icon chosen by the name's extension and show only the part after
                // the last slash.
                holder.icon.setImageDrawable(context.getResources().getDrawable(FileUtils.iconForExtension(item.name)));
                holder.nameText.setText(item.name.substring(item.name.lastIndexOf("/") + 1));
                // Sizes use 1,000,000 bytes per MB: 2,500,000 bytes shows "2.50 MB".
                float sizeMB = (float) item.size / 1000000.0f;
                holder.details.setText(sizeFormat.format(sizeMB) + " MB");
            }
            // Rows without a date show placeholder text and are logged.
            if (item.modifiedDate != null) {
                holder.lastModified.setText(dateFormat.format(item.modifiedDate));
            } else {
                holder.lastModified.setText("unknow");
                Log.e("lastModified", "lastModified: null ");
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrateIfEnabled();
                    // The opened folder is remembered so navigateUp can report it later.
                    if (item.isDirectory) selectedDir = item;

                    // Folders open in place and report onFolderOpened; files report
                    // onItemClicked with false.
                    if (item.isDirectory) {
                        openFolder(item.name, item.archiveDepth);
                        listener.onFolderOpened(item);
                    } else {
                        listener.onItemClicked(item, false);
                    }
                }
            });

            // Grid mode hides size and date, even though they were made visible above.
            if (viewMode == 0) {
                holder.details.setVisibility(View.GONE);
                holder.lastModified.setVisibility(View.GONE);
            } else {
                holder.details.setVisibility(View.VISIBLE);
                holder.lastModified.setVisibility(View.VISIBLE);
            }

        } else {
            if (item.name.equals("...")) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_grid_upper));
                holder.lastModified.setVisibility(View.GONE);
                holder.details.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The up row itself becomes selectedDir, then the level is popped.
                        selectedDir = items.get(0);
                        navigateUp();
                    }
                });
            } else {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_list_dir));
            }
            holder.nameText.setText(item.name);

            // The up row never offers a checkbox, even in selection mode.
            holder.selectBox.setVisibility(View.GONE);
        }
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the archive search task over sourceItems at the current depth. When it finishes, the
     * results become the shown rows, and searchText is stored so that bindItem highlights matches
     * in folder names. allItems is left alone so clearSearch can restore the listing.
     */
    public void search(final String searchText) {
        new ArchiveBrowser.SearchTask(context, sourceItems, depth, searchText, new ListCallback() {
            @Override
            public void onItemsLoaded(List<FileItem> result) {
                super.onItemsLoaded(result);
                items.clear();
                ExplorerAdapter.this.searchText = searchText;
                items.addAll(result);
                notifyDataSetChanged();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Puts back the snapshot in allItems and empties searchText, which turns highlighting off.
     */
    public void clearSearch() {
        items.clear();
        searchText = "";
        items.addAll(allItems);
        notifyDataSetChanged();
    }

    /**
     * depth is lowered before the check: from depth 0 it reaches -1, and rootItem is reported
     * instead of loading a parent, as it is when pathStack holds no parent.
     */
    public void navigateUp() {
        depth--;
        // Without a folder below the current one on the stack there is nothing to load.
        if (depth > -1 && pathStack.size() > 1) {
            pathStack.remove(pathStack.size() - 1);
            String pthStack = pathStack.get(pathStack.size() - 1);
            loadDirectory(pthStack, depth);
            // Reports the folder last opened or the up row last tapped, with up set to true.
            listener.onItemClicked(selectedDir, true);
        } else {
            listener.onNavigatedAboveRoot(rootItem);
        }
    }
}
