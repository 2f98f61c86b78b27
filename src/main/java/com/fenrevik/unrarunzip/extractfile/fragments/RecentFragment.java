/*
 * Shows archive files as a list grouped by day, with a header row before each day's files, and
 * lets the user extract, preview or delete an entry. ArchiveListTask supplies the files;
 * loadRecentFiles turns them into ItemPair rows, keeps the full set in allItems, and copies it
 * into items. MixedRowAdapter renders items, a list it holds by reference. Searching narrows items
 * through a background FilterTask, and resetList restores it from allItems. A pull to refresh or a
 * "reload_recently_tab" broadcast clears the rows and reloads them.
 */
package com.fenrevik.unrarunzip.extractfile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.picker.Picker.activities.OpenPicker;
import com.android.picker.Picker.activities.PickerCallback;
import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.activities.MainActivity;
import com.fenrevik.unrarunzip.extractfile.activities.PreviewZipActivity;
import com.fenrevik.unrarunzip.extractfile.adapters.MixedRowAdapter;
import com.fenrevik.unrarunzip.extractfile.callback.ListCallback;
import com.fenrevik.unrarunzip.extractfile.callback.TaskCallback;
import com.fenrevik.unrarunzip.extractfile.callback.ItemPairsCallback;
import com.fenrevik.unrarunzip.extractfile.listeners.ItemClickListener;
import com.fenrevik.unrarunzip.extractfile.listeners.ItemViewClickListener;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.model.ItemPair;
import com.fenrevik.unrarunzip.extractfile.model.NamedCount;
import com.fenrevik.unrarunzip.extractfile.task.ArchiveListTask;
import com.fenrevik.unrarunzip.extractfile.task.FileUtils;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppConstants;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentFragment extends Fragment {
    List<ItemPair> items=new ArrayList<>();
    /**
     * Full, unfiltered row list from the last load. filterByName searches it and resetList copies
     * it back into items.
     */
    List<ItemPair> allItems=new ArrayList<>();
    MixedRowAdapter adapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    RelativeLayout loadingLayout;
    /**
     * Both fields are reassigned each time the extract dialog opens, so the picker callback writes
     * into the label of the dialog opened most recently.
     */
    View dialogView;
    TextView selectedPath;

    /**
     * Does the same as a swipe refresh: stops the swipe spinner, covers the list with the loading
     * overlay, and empties the visible rows before the reload finishes.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "reload_recently_tab".equals(intent.getAction())) {
                swipeRefresh.setRefreshing(false);
                loadingLayout.setVisibility(View.VISIBLE);
                items.clear();
                adapter.rebuildRows();
                loadRecentFiles();
            }
        }
    };
    // asks the recent tab to reload its list
    public static void sendReloadBroadcast(Context context) {
        // A null context sends nothing, so callers need no null check.
        if (context == null) return;
        Intent i = new Intent("reload_recently_tab");
        context.sendBroadcast(i);
    }
    // Listens for "reload_recently_tab", sent by sendReloadBroadcast.
    private void registerReloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("reload_recently_tab");
        // Needs an attached fragment because getContext() must be non-null. It is called from
        // onCreateView and undone in onDestroyView.
        getContext().registerReceiver(reloadReceiver, filter);
    }
    
    private void setupAdapter()
    {
        // The adapter and this fragment share items, which is why later code only mutates it.
        adapter = new MixedRowAdapter(getContext(), items);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this.getActivity(),
                LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);

        //set click listener

        adapter.setItemClickListener(new ItemViewClickListener() {
            @Override
            public void onItemViewClick(View v, final FileItem item) {
                // A one-element array lets the anonymous picker callback store the chosen Uri. It
                // stays null unless the picker returns a result.
                final Uri[] uri = new Uri[1];
                uri[0]=null;
                dialogView=getActivity().getLayoutInflater().inflate(R.layout.layout_extract,null);
                selectedPath=(TextView)dialogView.findViewById(R.id.pathSelected);
                final TextInputEditText etPass=(TextInputEditText)dialogView.findViewById(R.id.passWord);
                final TextInputLayout tilPass=(TextInputLayout)dialogView.findViewById(R.id.passWordlayout);

                CheckBox checkBox=(CheckBox)dialogView.findViewById(R.id.checkboxShowPass);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The password field shows only while the box is ticked. Its text is still
                        // read on Extract, whether shown or not.
                        tilPass.setVisibility(((CheckBox)v).isChecked()?View.VISIBLE:View.GONE);
                    }
                });

                selectedPath.setText(AppConstants.DEFAULT_EXTRACT_PATH);
                selectedPath.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenPicker.startFolderPicker(getActivity(), AppConstants.PICKER_START_PATH, new PickerCallback() {
                            @Override
                            public void onCancel() {
                                super.onCancel();
                            }

                            @Override
                            public void onResult(List<String> paths, Uri uris) {
                                super.onResult(paths, uris);
                                Log.d("Success Picker", "onSuccess: " + paths.toString());
                                // Only the first picked path is shown. The Uri saved on the next
                                // line is what extraction prefers.
                                selectedPath.setText(paths.get(0));
                                uri[0] = uris;
                            }
                        });
                    }

                });

                // ExtractArchiveTask takes a list, so the single tapped item is wrapped in one.
                final List<FileItem> files=new ArrayList<>();
                files.add(item);

                final AlertDialog.Builder builder= AppHelper.INSTANCE.createDialogBuilder(getContext());
                builder.setView(dialogView);

                builder.setNeutralButton("Cancel",null);

                builder.setNegativeButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The preview screen opens only on Android 5.0 (Lollipop) and later. Older
                        // versions get a toast instead.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                            Intent intent=new Intent(getActivity(), PreviewZipActivity.class);
                            intent.putExtra("zipfile",item);
                            startActivity(intent);
                            dialogInterface.dismiss();
                        }

                        else Toast.makeText(getActivity(),getActivity().getString(R.string.noti_kitkat),Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setPositiveButton("Extract", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Read at click time, so it holds either the default path or the path the
                        // picker wrote into the label.
                        final String path=selectedPath.getText().toString();
                        FileUtils.ExtractArchiveTask extractArchiveTask;

                        // A Uri from the picker takes precedence. Without one, extraction uses the
                        // label text, which starts as AppConstants.DEFAULT_EXTRACT_PATH.
                        if(uri[0]!=null)
                            extractArchiveTask
                                    = new FileUtils.ExtractArchiveTask(getActivity(), files, uri[0], etPass.getText().toString(), new TaskCallback(){
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.complete), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(String value) {
                                    super.onError(value);
                                    Toast.makeText(getActivity(),value,Toast.LENGTH_SHORT).show();
                                }
                            });
                        else extractArchiveTask=new FileUtils.ExtractArchiveTask(getActivity(),files,path,etPass.getText().toString(),new TaskCallback(){
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                Toast.makeText(getActivity(), getActivity().getString(R.string.complete), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(String value) {
                                super.onError(value);
                                Toast.makeText(getActivity(),value,Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Runs on the thread pool, so extraction does not wait behind other
                        // AsyncTasks on the default serial executor.
                        extractArchiveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

                // The button colour is set after show() because AlertDialog.getButton returns null
                // until the dialog is shown.
                AlertDialog alertDialog=builder.create();
                alertDialog.show();

                // Assumes the host is MainActivity. Theme 2 uses the light accent, 1 the dark
                // accent, and any other value the default accent.
                switch (((MainActivity)getActivity()).theme)
                {
                    case 2:
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccentLightTheme));
                        break;
                    case 1:
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccentDarkTheme));
                        break;
                    default:
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                        break;
                }

            }

        });
        // The file menu opens a delete confirmation. When deletion succeeds, the row for the same
        // path is removed from both lists.
        adapter.setFileMenuListener(new ItemClickListener() {
            @Override
            public void onItemClick(final FileItem item) {
                AlertDialog.Builder builder= AppHelper.INSTANCE.createDialogBuilder(getContext());
                View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_layout,null);

                builder.setNegativeButton("Cancel",null);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        List<FileItem> fileItems=new ArrayList<>();
                        fileItems.add(item);
                        FileUtils.DeleteTask deleteTask=new FileUtils.DeleteTask(getActivity(), fileItems,
                                new TaskCallback(){
                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();

                                        // size()+1 means "not found". For example, with 5 rows and
                                        // no match, position is 6, the check 5 > 6 fails, and
                                        // nothing is removed. A match at index 3 removes that row.
                                        int position=items.size()+1;
                                        for(int i=0;i<=items.size()-1;i++){
                                            FileItem tmp = items.get(i).second;
                                            // Header rows have no file (second is null), so they
                                            // are skipped. Matching is by path, not by object.
                                            if(tmp!=null && tmp.path.equals(item.path)){
                                                position=i;
                                                break;
                                            }
                                        }
                                        if(items.size()>position){
                                            // The same row object stands in both lists, so it is
                                            // removed from allItems by identity, filtered or not.
                                            allItems.remove(items.remove(position));
                                        }


                                        adapter.rebuildRows();
                                    }
                                });
                        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.setView(view);
                builder.show();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Loads in the background and rebuilds allItems and items on the UI thread when the callback
     * fires. Every caller shows the loading overlay first, and the callback hides it.
     */
    public void loadRecentFiles() {
        ArchiveListTask task = new ArchiveListTask(getActivity(), new ListCallback() {
            @Override
            public void onItemsLoaded(List<FileItem> files) {
                super.onItemsLoaded(files);
                // If the fragment has been detached, the result is dropped, since the header
                // labels below need getActivity() for strings.
                if (getActivity() == null) {
                    return; 
                }

                items.clear();
                allItems.clear();
                // rows are built from the last file backwards with a date header after each day's group;
                // the list is reversed below so every header precedes its files
                List<ItemPair> pairList = new ArrayList<>();
                int count=1;
                // Walks from the last file to the first. count is the size of the current day
                // group: it starts at 1 and grows for each neighbour with the same day. For files
                // [A, B, C], where A and B share a day and C does not: i=2 adds C and header(count
                // 1); i=1 adds B and count becomes 2; i=0 adds A and header(count 2). The result
                // is [C, H1, B, A, H2].
                for(int i=files.size()-1;i>-1;i--)
                {
                    // Index 0 has no earlier neighbour, so it always closes the last group with a
                    // header.
                    if(i==0)
                    {
                        pairList.add(new ItemPair(null, files.get(i)));
                        Date firstDate=new Date(new Date().getTime());
                        Date compareDate=files.get(i).modifiedDate;
                        // Whole days between now and the file's date: the absolute millisecond gap
                        // divided by 86,400,000 and truncated. For example, 30 hours gives 1 and
                        // 20 hours gives 0.
                        long dayNumber=Math.abs(firstDate.getTime()-compareDate.getTime())/(86400000);
                        // This group shows the "today" string for 0 days and "N" plus the
                        // day_before string otherwise. Unlike the other groups, it has no 7-day
                        // limit and no date format.
                        String datename = dayNumber==0 ? getActivity().getString(R.string.today)
                                : String.valueOf(dayNumber) + " " + getActivity().getString(R.string.day_before);
                        NamedCount tag=new NamedCount(datename, count);
                        pairList.add(new ItemPair(tag,null));
                    }
                    else
                    {
                        // Same-day means equal day and month in the default locale, with the year
                        // ignored. Files on the same date in different years fall into one group.
                        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM");

                        if(simpleDateFormat.format(files.get(i).modifiedDate).equals(simpleDateFormat.format(files.get(i-1).modifiedDate)))
                        {
                            pairList.add(new ItemPair(null,files.get(i)));
                            count++;
                        }
                        else
                        {
                            pairList.add(new ItemPair(null,files.get(i)));
                            Date firstDate=new Date(new Date().getTime());
                            Date compareDate=files.get(i).modifiedDate;
                            long dayNumber=Math.abs(firstDate.getTime()-compareDate.getTime())/(86400000);
                            // A gap under 24 hours is shown as 1 day, so these groups never read
                            // 0.
                            if(dayNumber == 0)
                                dayNumber+=1;
                            String datename;
                            // Gaps of up to 7 days show as "N" plus the day_before string.
                            // Anything older shows the file's own date as dd-MM-yyyy.
                            if(dayNumber <= 7) {
                                datename = String.valueOf(dayNumber) + " " + getActivity().getString(R.string.day_before);
                            } else {
                                datename = new SimpleDateFormat("dd-MM-yyyy").format(files.get(i).modifiedDate);
                            }

                            NamedCount tag=new NamedCount(datename, count);
                            pairList.add(new ItemPair(tag,null));

                            // Starts counting the next group, whose first file is the one at i-1.
                            count=1;
                        }
                    }
                }

                // Reverses the rows so each header comes before its files. The earlier example
                // becomes [H2, A, B, H1, C].
                for(int i=pairList.size()-1;i>=0;i--)
                {
                    allItems.add(pairList.get(i));
                }
                // refresh adapter 
                items.addAll(allItems);
                adapter.rebuildRows();
                loadingLayout.setVisibility(View.GONE);
            }
            
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //check file name format with giving String

    public void filterByName(final String query)
    {
        // Filters the full list off the UI thread. The callback then replaces the visible rows and
        // gives the adapter the query, which it keeps in searchText.
        FilterTask task = new FilterTask(allItems, query, new ItemPairsCallback() {
            @Override
            public void onItemsLoaded(List<ItemPair> pairs) {
                super.onItemsLoaded(pairs);
                items.clear();
                items.addAll(pairs);
                adapter.searchText = query;
                adapter.rebuildRows();
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps only file rows whose name contains the query, ignoring case. Headers are always
     * dropped, so a filtered list has no day groups. An empty query keeps every file, because
     * contains("") is true.
     */
    class FilterTask extends AsyncTask<Void, Void, List<ItemPair>> {

        List<ItemPair> source;
        /**
         * Collects matches in order. Each search builds a new task, so this list never carries
         * over between searches.
         */
        List<ItemPair> results = new ArrayList<>();
        String query;
        ItemPairsCallback listener;

        public FilterTask(List<ItemPair> source, String query, ItemPairsCallback listener) {
            this.source = source;
            this.query = query;
            this.listener = listener;
        }

        @Override
        protected List<ItemPair> doInBackground(Void... voids) {
            collectMatches();
            return results;
        }

        void collectMatches() {
            for (ItemPair item : source) {
                
                if (item.second != null)
                {
                    // Lowercases both sides. For example, the query "Zip" matches "backup.ZIP".
                    if (item.second.name.toLowerCase().contains(query.toLowerCase())) 
                    {
                        results.add(item);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(List<ItemPair> r) {
            super.onPostExecute(r);
            // Passes the same list that doInBackground returned, on the UI thread.
            listener.onItemsLoaded(results);
        }
    }



    /**
     * Leaves search mode: restores every row, including headers, clears the adapter's searchText,
     * and scrolls back to the top.
     */
    public void resetList()
    {
        items.clear();
        items.addAll(allItems);
        adapter.searchText = "";
        adapter.rebuildRows();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.layout_fragment_recently,container,false);

        loadingLayout=(RelativeLayout)view.findViewById(R.id.loadingLayout);
        swipeRefresh=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvRecently);
        // The adapter must exist before loadRecentFiles, because the load callback calls
        // adapter.rebuildRows().
        setupAdapter();
        //get file list
        loadRecentFiles();

        // The empty listener makes the overlay clickable, so taps on it are consumed rather than
        // reaching the list underneath while loading.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, and the loading overlay shows progress until
                // the load callback hides it.
                swipeRefresh.setRefreshing(false);
                loadingLayout.setVisibility(View.VISIBLE);
                items.clear();
                adapter.rebuildRows();
                loadRecentFiles();
            }
        });
        // Registered every time the view is created, and paired with the unregister in
        // onDestroyView.
        registerReloadReceiver();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception is ignored, including the one thrown if the receiver is not registered, so
        // tearing down the view never fails here.
        try { getContext().unregisterReceiver(reloadReceiver); } catch (Exception ignored) {}
    }

}
