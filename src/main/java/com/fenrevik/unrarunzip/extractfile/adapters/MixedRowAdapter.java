/*
 * Shows a list of ItemPair rows, headers and file entries, with up to two native ad slots mixed
 * in. rebuildRows builds rows from rowSource, and each ad loader calls it when its ad loads or
 * fails, so the list stays empty until the first ad callback. getItemViewType tells ads, headers
 * and files apart by the row object, onCreateViewHolder picks a layout for each, and
 * onBindViewHolder fills it. File rows send taps to an ItemViewClickListener and taps on the more
 * area to an ItemClickListener.
 */
package com.fenrevik.unrarunzip.extractfile.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.ads.RecentListNativeAdView;
import com.fenrevik.unrarunzip.extractfile.listeners.ItemClickListener;
import com.fenrevik.unrarunzip.extractfile.listeners.ItemViewClickListener;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.model.ItemPair;
import com.fenrevik.unrarunzip.extractfile.task.FileUtils;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MixedRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Display rows: the ItemPair entries from rowSource with the two ad views inserted; indexes
     * here are adapter positions.
     */
    private final ArrayList<Object> rows;
    private List<ItemPair> rowSource;
    private ItemViewClickListener itemViewClickListener;
    private ItemClickListener fileMenuListener;
    public String searchText = "";
    @SuppressLint("SimpleDateFormat") private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    private DecimalFormat sizeFormat = new DecimalFormat("0.00");
    private RecentListNativeAdView firstAdLoader;
    private RecentListNativeAdView secondAdLoader;
    /**
     * Set in onCreateViewHolder from the parent, then used by binding and by highlightMatch.
     */
    private Context context;
    /// Constructor
    public MixedRowAdapter(Context context, List<ItemPair> rowSource) {
        this.rowSource = rowSource;
        rows = new ArrayList<>();

        // Empty default, so row taps before setItemClickListener do nothing.
        itemViewClickListener = new ItemViewClickListener() {
            @Override
            public void onItemViewClick(View view, FileItem item) {

            }
        };
        // Both loaders rebuild rows on success and on failure, so the list appears even without
        // ads. A failed ad still keeps its slot, which binds as cleared.
        firstAdLoader = new RecentListNativeAdView(context);
        firstAdLoader.loadAd(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                rebuildRows();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                rebuildRows();
            }
        });
        secondAdLoader = new RecentListNativeAdView(context);
        secondAdLoader.loadAd(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                rebuildRows();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                rebuildRows();
            }
        });
    }

    /**
     * Colours each case-insensitive match of searchTerm in the view's text with the accent colour.
     * It relies on context having been set by onCreateViewHolder.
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


    @Override
    public int getItemCount() {
        return rows.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /// Get Context
        context = parent.getContext();

        // View type 2 is an ad, 1 a header and anything else a file row, matching getItemViewType.
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.rv_item_native, parent, false);
            final NativeAdViewHolder viewHolder = new NativeAdViewHolder(view);

            return viewHolder;
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rvheader_layout, parent, false);
            final HeaderViewHolder viewHolder = new HeaderViewHolder(view);
            return viewHolder;
        } else{
            View view = LayoutInflater .from(parent.getContext()).inflate(R.layout.rvitem_layout, parent, false);
            final RecentViewHolder viewHolder = new RecentViewHolder(view);

            return viewHolder;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // Header rows show the name and count from pair.first; file rows below use
            // pair.second.
            ItemPair pair = (ItemPair) rows.get(position);
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.headerName.setText(pair.first.name);
            String itemCount = String.valueOf(pair.first.count);
            viewHolder.headerCount.setText(itemCount + " " + context.getString(R.string.items));
        } else if (holder instanceof RecentViewHolder) {
            ItemPair pair = (ItemPair) rows.get(position);
            final FileItem item = pair.second;
            // pref_theme 2 uses the light selector, 1 the dark selector with a white delete icon,
            // and any other value the default selector.
            switch (AppHelper.INSTANCE.getInt("pref_theme", 0)) {
                case 2:
                    holder.itemView
                            .setBackground(context.getResources().getDrawable(R.drawable.bg_select_light));
                    break;
                case 1:
                    ((RecentViewHolder) holder).deleteButton
                            .setColorFilter(context.getResources().getColor(R.color.colorWhite));
                    holder.itemView
                            .setBackground(context.getResources().getDrawable(R.drawable.bg_select_dark));
                    break;
                default:
                    holder.itemView
                            .setBackground(context.getResources().getDrawable(R.drawable.bg_select));
                    break;
            }
            final RecentViewHolder fileViewHolder = (RecentViewHolder) holder;

            fileViewHolder.icon.setImageDrawable(context.getResources().getDrawable(FileUtils.iconForExtension(item.name)));
            String size;
            // Above 1,000,000 bytes the size is shown in decimal MB, e.g. 2,500,000 gives "2.50";
            // otherwise it is in KB, e.g. 2,500 gives "2.50".
            if (item.size > 1000000) {
                // Exactly 1,000,000 bytes takes the KB branch and shows "1000.00".
                float sizeMB = (float) item.size / 1000000;
                size = sizeFormat.format(sizeMB) + " " + context.getString(R.string.megabytes);
            } else {
                float sizeKB = (float) item.size / 1000;
                size = sizeFormat.format(sizeKB) + " " + context.getString(R.string.kilobytes);
            }
            fileViewHolder.size.setText(size);
            fileViewHolder.name.setText(item.name);
            if (searchText.length() > 0)
                highlightMatch(searchText, fileViewHolder.name);
            fileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemViewClickListener.onItemViewClick(v, item);
                }
            });
            fileViewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fileMenuListener.onItemClick(item);
                }
            });

        } else if (holder instanceof NativeAdViewHolder) {
            // An ad that has not loaded binds as a cleared slot rather than showing earlier
            // content.
            RecentListNativeAdView adView = (RecentListNativeAdView) rows.get(position);
            if (adView != null && adView.isLoaded()) {
                ((NativeAdViewHolder) holder).setAdView(adView);
            } else {
                ((NativeAdViewHolder) holder).clearAdView();
            }
        }
    }

    public void setFileMenuListener(ItemClickListener listener) {
        this.fileMenuListener = listener;
    }

    public void setItemClickListener(ItemViewClickListener listener) {
        this.itemViewClickListener = listener;
    }
    @Override
    public int getItemViewType(int position) {

        if (rows.get(position) instanceof RecentListNativeAdView) {
            return 2;
        } else if (rows.get(position) instanceof ItemPair) {
            ItemPair pair = (ItemPair) rows.get(position);
            if (pair.first != null && pair.second == null)
                return 1;
            else return 0;
        }

        return 0;
    }

    /**
     * Copies rowSource into rows and adds the first ad after index 2 and the second after index 8,
     * each only when rowSource is longer than that index. Example: 5 pairs give 6 rows with an ad
     * at position 3; 10 pairs give 12 rows with ads at positions 3 and 10.
     */
    public void rebuildRows() {
        rows.clear();
        if (rowSource != null && rowSource.size() > 0) {
            int firstAdInsertPosition = 2;
            int lastAdInsertPosition = 8;

            // -1 never equals a loop index, so that ad slot is skipped.
            if (rowSource.size() <= firstAdInsertPosition) {
                firstAdInsertPosition = -1;
            }

            if (rowSource.size() <= lastAdInsertPosition) {
                lastAdInsertPosition = -1;
            }

            for (int i = 0; i < rowSource.size(); i++) {
                rows.add(rowSource.get(i));
                if (i == firstAdInsertPosition)
                    rows.add(firstAdLoader);
                if (i == lastAdInsertPosition)
                    rows.add(secondAdLoader);
            }
        }
        // The change is announced even when rowSource is null or empty and rows stays empty.
        notifyDataSetChanged();
    }
}
