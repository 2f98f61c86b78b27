package com.fenrevik.unrarunzip.extractfile.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrevik.unrarunzip.extractfile.callback.FileListCallback;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Scans everything under AppConstants.ROOT_PATH for archive files off the main thread and passes
 * the list to the callback on the main thread.
 */
public class ArchiveListTask extends AsyncTask<Void, Void, List<FileItem>> {
    private File rootDir = new File(AppConstants.ROOT_PATH);
    private FileListCallback listener;

    @SuppressLint("StaticFieldLeak")
    public ArchiveListTask(Context context, FileListCallback fileListCallback) {
        this.listener = fileListCallback;
    }

    /**
     * Recursive. Hidden files and hidden folders are skipped with everything inside them.
     * Extensions match case-sensitively, so "A.ZIP" is left out.
     */
    private List<FileItem> collectArchives(File file) {
        List<FileItem> arrayList = new ArrayList();
        File[] listFiles = file.listFiles();
        // listFiles is null when the path is not a readable directory; that level then contributes
        // an empty list.
        if (listFiles != null) {
            for (File file2 : listFiles) {
                if (!file2.isHidden()) {
                    if (file2.isDirectory()) {
                        arrayList.addAll(collectArchives(file2));
                    } else if (file2.getName().endsWith(".zip") || file2.getName().endsWith(".7z") || file2.getName().endsWith(".tar") || file2.getName().endsWith(".bzip2") || file2.getName().endsWith(".rar")) {
                        arrayList.add(new FileItem(file2.getName(), file2.getAbsolutePath(), new Date(file2.lastModified()), file2.length(), false, file2.isHidden()));
                        Log.d("dev.log", "getListFiles: " + file2.getName());
                    }
                }
            }
            // Every level sorts its own list, and the caller sorts again after merging, so the
            // final list is ordered across all folders.
            Collections.sort(arrayList, new Comparator<FileItem>() {
                public int compareByDate(FileItem imageItem, FileItem imageItem2) {
                    // The operands are swapped so that the newest modification date comes first.
                    return imageItem2.modifiedDate.compareTo(imageItem.modifiedDate);
                }

                @Override
                public int compare(FileItem imageItem, FileItem imageItem2) {
                    return compareByDate(imageItem, imageItem2);
                }
            });
        }
        return arrayList;
    }

    protected List<FileItem> loadArchives(Void... voidArr) {
        return collectArchives(this.rootDir);
    }

    protected void deliverResult(List<FileItem> list) {
        super.onPostExecute((List) list);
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
