/*
 * Filters file items by name on a background thread and shows the matches in the explorer
 * fragment. The constructor captures the source list, the search text and the fragment.
 * doInBackground fills a private result list, and onPostExecute then replaces fragment.items with
 * it on the main thread, stores the filter on the adapter and refreshes the adapter.
 */
package com.android.picker.Picker;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.android.picker.Picker.model.FileItem;
import com.android.picker.Picker.explorer.FileExplorerFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class FileSearchTask extends AsyncTask<Void, Void, Void> {

    private List<FileItem> files;
    private List<FileItem> fileSearchResults = new ArrayList<>();
    private String filterString;
    private List<List<FileItem>> groups;
    private FileExplorerFragment fragment;

    public FileSearchTask(FileExplorerFragment fragment, List<FileItem> fileItems, List<List<FileItem>> groups, String filterString) {
        this.files = fileItems;
        this.filterString = filterString;
        this.groups = groups;
        this.fragment = fragment;
    }

    private void filterFiles(String filterString) {
        // An empty filter skips matching and copies every item, so clearing the search restores
        // the full list.
        if (filterString.length() > 0) {
            filterString=filterString.toLowerCase();
            // Clearing first keeps results from an earlier pass on this task from piling up.
            this.fileSearchResults.clear();
            for (FileItem item : this.files) {
                String name = item.name.toLowerCase();
                if (matches(filterString.toLowerCase(), name.toLowerCase())) {
                    this.fileSearchResults.add(item);
                }
            }
        } else {
            this.fileSearchResults.clear();
            this.fileSearchResults.addAll(this.files);
        }
    }

    // True when every character of charString occurs somewhere in name.
    private boolean matches(String charString, String name) {
        // Order and repeats are ignored, because each filter character only needs one hit anywhere
        // in the name. For example, "pdf" against "report.pdf" counts 3 of 3 and matches, and "aa"
        // against "a" counts 2 of 2 and also matches.
        int length = charString.length();
        int matchedCount = 0;
        for (Character c : charString.toCharArray()) {
            // A cancel leaves matchedCount short of length, so the item is rejected.
            if(this.isCancelled()) {
                break;
            }
            for (Character tc : name.toCharArray()) {
                if(this.isCancelled()) {
                    break;
                }

                if (c.equals(tc)) {
                    matchedCount++;
                    break;
                }
            }
        }
        return length == matchedCount;
    }

    @Override
    protected Void doInBackground(Void... params) {
        filterFiles(filterString);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // AsyncTask calls this only when the task was not cancelled, so a cancelled search leaves
        // the fragment's list untouched.
        Log.d("kana", "onPostExecute:");

        fragment.items.clear();
        fragment.items.addAll(fileSearchResults);
        fragment.fileAdapter.searchFilter=this.filterString;
        fragment.fileAdapter.notifyDataSetChanged();
    }
}
