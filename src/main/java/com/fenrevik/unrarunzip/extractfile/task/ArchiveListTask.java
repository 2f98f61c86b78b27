/*
 * Finds archive files under AppConstants.ROOT_PATH on a background thread and hands them to a
 * ListCallback on the main thread, newest first. doInBackground delegates to loadArchives, which
 * walks the folder tree through collectArchives. onPostExecute delegates to deliverResult, which
 * passes the finished list to the listener.
 */
package com.fenrevik.unrarunzip.extractfile.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrevik.unrarunzip.extractfile.callback.ListCallback;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ArchiveListTask extends AsyncTask<Void, Void, List<FileItem>> {
    /**
     * Starting folder of the walk; it is fixed when the task is built.
     */
    private File rootDir = new File(AppConstants.ROOT_PATH);
    private ListCallback listener;

    @SuppressLint("StaticFieldLeak")
    public ArchiveListTask(Context context, ListCallback listener) {
        this.listener = listener;
    }

    /**
     * Depth-first walk. Each level returns its own matches plus every match from its subfolders,
     * so the top-level call yields all archives in the tree.
     */
    private List<FileItem> collectArchives(File file) {
        List<FileItem> archives = new ArrayList<>();
        File[] listFiles = file.listFiles();
        // listFiles returns null for a folder that cannot be read or for a non-folder. In that
        // case the result is an empty list and no sort runs.
        if (listFiles != null) {
            for (File child : listFiles) {
                // Hidden entries are skipped, and the contents of a hidden folder are never
                // visited.
                if (!child.isHidden()) {
                    if (child.isDirectory()) {
                        archives.addAll(collectArchives(child));
                    } else if (child.getName().endsWith(".zip") || child.getName().endsWith(".7z") || child.getName().endsWith(".tar") || child.getName().endsWith(".bzip2") || child.getName().endsWith(".rar")) {
                        // Reached only for names that end exactly in one of the five suffixes. The
                        // match is case-sensitive, so "A.ZIP" is left out.
                        archives.add(new FileItem(child.getName(), child.getAbsolutePath(), new Date(child.lastModified()), child.length(), false, child.isHidden()));
                        Log.d("dev.log", "getListFiles: " + child.getName());
                    }
                }
            }
            // Each level sorts its combined list again, so the final list is ordered across all
            // folders. The arguments are reversed so later dates come first: files dated 10 and 20
            // end up in the order 20, 10.
            Collections.sort(archives, new Comparator<FileItem>() {
                public int compareByDate(FileItem item, FileItem other) {
                    return other.modifiedDate.compareTo(item.modifiedDate);
                }

                @Override
                public int compare(FileItem item, FileItem other) {
                    return compareByDate(item, other);
                }
            });
        }
        return archives;
    }

    protected List<FileItem> loadArchives(Void... voidArr) {
        return collectArchives(this.rootDir);
    }

    protected void deliverResult(List<FileItem> list) {
        super.onPostExecute(list);
        // Runs on the main thread after doInBackground returns. The listener always receives a
        // list, which is empty when nothing matched.
        this.listener.onItemsLoaded(list);
    }

    @Override
    protected List<FileItem> doInBackground(Void... voidArr) {
        return loadArchives(voidArr);
    }

    @Override
    protected void onPostExecute(List<FileItem> list) {
        deliverResult(list);
    }
}
