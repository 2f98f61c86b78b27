/*
 * Lists the contents of zip, 7z, bzip2, tar and RAR archives through 7-Zip-JBinding and lets the
 * user browse them one folder level at a time. Each step runs as an AsyncTask behind a spinner
 * ProgressDialog. ListArchiveTask opens an archive from a file path or a document-provider URI and
 * builds one flat, sorted list of FileItem entries headed by a "..." entry, adding folder entries
 * for parent paths that the archive leaves out. OpenArchiveTask and SearchTask then take that flat
 * list and pick out either one level under a folder prefix or the names containing a query. The
 * archiveDepth values that computeDepths writes drive both filters, and each task hands its result
 * to a ListCallback on the UI thread.
 */
package com.fenrevik.unrarunzip.extractfile.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.DocumentsContract;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.callback.ListCallback;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.ultilities.ContentInStream;
import com.fenrevik.unrarunzip.extractfile.ultilities.UriRandomAccess;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

/**
 * Holds no state of its own; it only groups the three tasks and the shared computeDepths helper.
 */
public class ArchiveBrowser {

    /**
     * Filters an already built entry list off the UI thread; the input list and its items are only
     * read, and a new list goes to onItemsLoaded.
     */
    public static class SearchTask extends AsyncTask<Void, Void, List<FileItem>> {
        @SuppressLint("StaticFieldLeak")
        Context context;
        ProgressDialog dialog;
        ListCallback callback;

        String query;

        List<FileItem> entries;
        /**
         * Lowest archiveDepth a result may have; with the depths from computeDepths, 0 keeps root
         * files and root folders, and higher values keep only deeper entries.
         */
        int minDepth;

        public SearchTask(Context context, List<FileItem> entries, int minDepth, String query, ListCallback callback) {
            this.context = context;
            this.callback = callback;

            this.query = query;
            this.entries = entries;
            this.minDepth = minDepth;
        }

        /**
         * Returns matches in input order. text must be non-null, since it is lower-cased once for
         * every entry.
         */
        List<FileItem> filterMatches(List<FileItem> entries, String text) {
            List<FileItem> items = new ArrayList<>();
            for (FileItem item : entries) {
                // The match is a case-insensitive substring test using the default locale, so an
                // empty query matches every entry. Entries with archiveDepth below minDepth are
                // dropped.
                if (item.name.toLowerCase().contains(text.toLowerCase())) {
                    // Checked only after the name matches; with minDepth 1, a root file "x.txt" at
                    // depth 0 is left out even when its name matches.
                    if (item.archiveDepth >= minDepth) {
                        items.add(item);
                    }
                }
            }
            return items;
        }

        @Override
        protected List<FileItem> doInBackground(Void... voids) {
            // Runs on a worker thread and reads entries without locking, so the caller must not
            // change that list while the search runs.
            return filterMatches(entries, query);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; the spinner stays up until
            // onPostExecute dismisses it.
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.searching) + "...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(List<FileItem> fileItems) {
            super.onPostExecute(fileItems);
            // The callback runs while the spinner is still showing, and the dialog is dismissed
            // only after the callback returns.
            callback.onItemsLoaded(fileItems);
            dialog.dismiss();
        }
    }

    // Depth is the number of slashes in the entry name; folders end with a slash, so they start at -1.
    private static void computeDepths(List<FileItem> entries) {
        // For a folder, "a/b/" gets 2 - 1 = 1, the same archiveDepth as the file "a/x.txt",
        // so entries in one folder share a level. A root file like "x.txt" gets 0.
        for (int i = 0; i < entries.size(); i++) {
            int depth = 0;
            if (entries.get(i).isDirectory) {
                depth = -1;
            }

            // Every '/' counts, including a trailing one, so the root folder "a/" gets 1 - 1 = 0,
            // the same level as root files.
            char[] chars = entries.get(i).name.toCharArray();
            for (Character ch : chars) {
                if(ch.equals('/')){
                    depth++;
                }
            }

            // Any earlier depth is overwritten, so running this again on a changed list gives each
            // entry its depth from its name alone.
            entries.get(i).archiveDepth = depth;
        }
    }

    /**
     * Shows one folder level of the flat list that ListArchiveTask builds, handing the filtered
     * list to onItemsLoaded or, on cancel, calling onEmpty.
     */
    public static class OpenArchiveTask extends AsyncTask<Void, Void, Void> {
        List<FileItem> entries;
        int depth;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders these two steps,
         * so no lock is needed.
         */
        List<FileItem> result;

        @SuppressLint("StaticFieldLeak")
        Context context;
        ProgressDialog dialog;
        ListCallback callback;

        String folder;


        /**
         * depth is the level of the folder's direct children. To open "a/" pass folder "a/" and
         * depth 1; for the archive root pass "" and 0.
         */
        public OpenArchiveTask(Context context, List<FileItem> entries, String folder, int depth, ListCallback callback) {
            this.entries = entries;
            this.depth = depth;

            this.context = context;
            this.callback = callback;

            this.folder = folder;
        }

        /**
         * Writes childCount into the FileItem objects of entries, so the counts stay in the
         * caller's list. Because folder names end in '/', the prefix "a/" does not let in
         * "ab/x.txt".
         */
        public static List<FileItem> filterEntries(List<FileItem> entries, String folder, int depth) {
            List<FileItem> items = new ArrayList<>();
            for (FileItem entry : entries) {
                if (entry.name.equals("...")) {
                    items.add(entry);
                }
                // A prefix test: only entries inside folder pass, and an empty folder keeps every
                // entry at this depth. The "..." entry is kept at every depth.
                if (entry.archiveDepth == depth && entry.name.startsWith(folder)) {
                    // Each matched folder costs one more full pass over entries in
                    // countChildEntries, so a level with many folders scans the list many times.
                    if (entry.isDirectory) {
                        // For folder entries, childCount holds the number of
                        // direct children. For example, "a/" with "a/x.txt" and "a/b/" below it
                        // gets 2.
                        entry.childCount = countChildEntries(entries, entry.name, depth);
                    }
                    items.add(entry);
                }
            }
            return items;
        }

        /**
         * Counts entries exactly one level deeper whose name starts with folder. Deeper
         * descendants are excluded because their archiveDepth is larger.
         */
        public static int countChildEntries(List<FileItem> entries, String folder, int depth) {
            int count = 0;
            for (FileItem entry : entries) {
                // depth is the folder's own archiveDepth, passed from filterEntries, so depth + 1
                // is the level of its direct children.
                if (entry.archiveDepth == depth + 1) {
                    if (entry.name.startsWith(folder))
                        count++;
                }
            }
            return count;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            result = filterEntries(entries, folder, depth);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(context.getString(R.string.openning) + "...");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts doInBackground, and AsyncTask then calls onCancelled
                    // instead of onPostExecute, so onEmpty is the only notice the caller gets.
                    cancel(true);
                    callback.onEmpty();
                }
            });
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            // Unlike in SearchTask, the spinner is dismissed here before the callback runs.
            callback.onItemsLoaded(result);
        }
    }

    /**
     * Lists one archive. entry describes the archive itself, not an item inside it; its path,
     * name, modifiedDate and documentId are what the listings read.
     */
    public static class ListArchiveTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        @SuppressLint("StaticFieldLeak")
        Context context;
        FileItem entry;
        ListCallback callback;
        /**
         * Set to null by a failed listing, which onPostExecute reports through onEmpty.
         */
        List<FileItem> entries = new ArrayList<>();


        public ListArchiveTask(Context context, FileItem entry, ListCallback callback) {
            this.entry = entry;
            this.context = context;
            this.callback = callback;
        }

        /**
         * Works in four steps: pick a format from the file extension, read the archive's items
         * into separate folder and file lists, add folder entries for parents that are not listed,
         * then sort and put "..." first. Failures to open or read propagate to doInBackground.
         */
        List<FileItem> listFromPath(FileItem item) throws IOException {
            List<FileItem> items = new ArrayList<>();
            List<FileItem> files = new ArrayList<>();
            List<FileItem> folders = new ArrayList<>();

            File file = new File(item.path);

            // Opened for reading only. A file that cannot be read makes this throw
            // FileNotFoundException before any archive code runs.
            RandomAccessFile raf = new RandomAccessFile(file, "r");

            String name = file.getName();
            // The extension runs from the last dot and is matched case-sensitively, so "x.tar.gz"
            // yields ".gz" and "X.ZIP" yields ".ZIP", and both reach default.
            String type = name.substring(name.lastIndexOf("."));
            ArchiveFormat format;

            switch (type) {
                case ".zip":
                    format = ArchiveFormat.ZIP;
                    break;
                case ".7z":
                    format = ArchiveFormat.SEVEN_ZIP;
                    break;
                case ".bzip2":
                    format = ArchiveFormat.BZIP2;
                    break;
                case ".tar":
                    format = ArchiveFormat.TAR;
                    break;
                default:
                    format = null;
            }

            // Probe RAR first, then RAR5 if the older format fails
            if (type.equals(".rar")) {

                // getNumberOfItems makes 7-Zip read the archive header, so a wrong format throws
                // inside this try and moves on to the next attempt. Try-with-resources closes each
                // probe archive before the real open.
                try (IInArchive probe = SevenZip.openInArchive(ArchiveFormat.RAR, new RandomAccessFileInStream(raf))) {
                    probe.getSimpleInterface().getNumberOfItems();
                    format = ArchiveFormat.RAR;
                } catch (Exception e) {
                    try (IInArchive probe = SevenZip.openInArchive(ArchiveFormat.RAR5, new RandomAccessFileInStream(raf))) {
                        probe.getSimpleInterface().getNumberOfItems();
                        format = ArchiveFormat.RAR5;
                    } catch (Exception e1) {
                        // neither RAR format matched; the format stays unset
                    }
                }

            }


            // The probes and this open share one RandomAccessFile. raf is closed in finally
            // whether listing succeeds or throws.
            try (IInArchive inArchive = SevenZip.openInArchive(format, new RandomAccessFileInStream(raf))) {
                ISimpleInArchive simpleInArchive = inArchive.getSimpleInterface();

                for (ISimpleInArchiveItem archiveItem : simpleInArchive.getArchiveItems()) {
                    String path = archiveItem.getPath();

                    if (archiveItem.isFolder()) {
                        // Only the first constructor argument gets the trailing '/', which
                        // computeDepths and the prefix tests rely on; the second argument keeps
                        // the path as the archive reports it.
                        if (!path.endsWith("/")) {
                            path = path + "/";
                        }
                        folders.add(new FileItem(path, archiveItem.getPath(), archiveItem.getLastWriteTime(), archiveItem.getSize(), archiveItem.isFolder(), false));
                    } else {
                        files.add(new FileItem(archiveItem.getPath(), archiveItem.getPath(), archiveItem.getLastWriteTime(), archiveItem.getSize(), archiveItem.isFolder(), false));
                    }
                }
            } finally {
                raf.close();
            }

            items.addAll(folders);
            items.addAll(files);

            // Depths are needed now, both for maxDepth and to choose which entries the
            // parent-folder pass below inspects.
            computeDepths(items);

            // An empty archive has no depth to walk.
            int maxDepth = items.isEmpty() ? -1 : items.get(0).archiveDepth;
            for (FileItem entry : items) {
                if (entry.archiveDepth > maxDepth) {
                    maxDepth = entry.archiveDepth;
                }
            }

            // Create folder entries for parent paths that the archive does not list on its own
            List<FileItem> emptyFolders = new ArrayList<>();
            // Pass d records, for every entry at least d levels deep, the path prefix through its
            // (d + 1)-th slash, which is its ancestor folder at level d.
            for (int depth = 0; depth <= maxDepth; depth++) {
                for (FileItem entry : items) {

                    if (entry.archiveDepth >= 0 && depth == 0) {
                        String folder = "";
                        if (entry.name.contains("/")) {
                            // At depth 0 the first segment is cut at the first slash; for example,
                            // "a/b/c.txt" gives "a/".
                            folder = entry.name.substring(0, entry.name.indexOf("/") + 1);
                        }
                        // Both lists are searched because synthesized folders join items only
                        // after this pass. Without the emptyFolders check, a folder shared by many
                        // files would be created once per file.
                        boolean exists = false;
                        for (FileItem fi : emptyFolders) {
                            if (fi.name.equals(folder)) {
                                exists = true;
                                break;
                            }
                        }
                        for (FileItem fi : items) {
                            if (fi.name.equals(folder)) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            // A synthesized folder borrows the modified date of the entry that
                            // first revealed it.
                            FileItem fileItem = new FileItem(folder, folder, entry.modifiedDate, entry.childCount, true, false);
                            fileItem.archiveDepth = depth;
                            emptyFolders.add(fileItem);
                        }
                    } else {
                        if (entry.archiveDepth >= depth) {
                            char[] chars = entry.name.toCharArray();
                            // slashit starts at -1 so it equals depth just as the (depth + 1)-th
                            // slash is appended. For "a/b/c.txt" at depth 1 it reaches 0 after
                            // "a/" and 1 after "a/b/", giving "a/b/".
                            int slashit = -1;
                            String folder = "";
                            for (Character ch : chars) {
                                folder = folder + ch;
                                if (ch.equals('/')) {
                                    slashit++;
                                }
                                if (slashit == depth) {
                                    boolean exists = false;
                                    for (FileItem fi : emptyFolders) {
                                        if (fi.name.equals(folder)) {
                                            exists = true;
                                            break;
                                        }
                                    }
                                    for (FileItem fi : items) {
                                        if (fi.name.equals(folder)) {
                                            exists = true;
                                            break;
                                        }
                                    }
                                    if (!exists) {
                                        FileItem fileItem = new FileItem(folder, folder, entry.modifiedDate, entry.childCount, true, false);
                                        fileItem.archiveDepth = depth;
                                        emptyFolders.add(fileItem);
                                    }
                                    // Stops at the first prefix that reaches the level. An entry
                                    // with too few slashes runs off the end of its name and adds
                                    // nothing.
                                    break;
                                }
                            }

                        }

                    }
                }
            }

            // Synthesized folders join the folder group before sorting, so they sit among the
            // listed folders rather than after them.
            folders.addAll(emptyFolders);
            // String.compareTo orders by UTF-16 code units and is case-sensitive, so "B/" comes
            // before "a/", and a parent "a/" comes before its child "a/b/".
            Collections.sort(folders, new Comparator<FileItem>() {
                @Override
                public int compare(FileItem lhs, FileItem rhs) {
                    return lhs.name.compareTo(rhs.name);
                }
            });
            Collections.sort(files, new Comparator<FileItem>() {
                @Override
                public int compare(FileItem lhs, FileItem rhs) {
                    return lhs.name.compareTo(rhs.name);
                }
            });

            // The final order is "..." at index 0, then sorted folders, then sorted files.
            // computeDepths runs again so that every entry, including "..." and the synthesized
            // folders, gets its archiveDepth from its name.
            items.clear();
            // "..." carries the archive's own path and date, not a path inside the archive.
            items.add(new FileItem("...", item.path, item.modifiedDate));
            items.addAll(folders);
            items.addAll(files);
            computeDepths(items);

            return items;
        }

        /**
         * Gives the same listing as listFromPath but reads the archive through the document
         * provider. Before Lollipop the guarded block is skipped and an empty list, without "...",
         * is returned.
         */
        List<FileItem> listFromUri(FileItem item) throws SevenZipException {
            List<FileItem> items = new ArrayList<>();
            List<FileItem> files = new ArrayList<>();
            List<FileItem> folders = new ArrayList<>();

            // DocumentsContract.buildDocumentUriUsingTree is available only from API 21, Lollipop,
            // which this check guards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A persisted URI grant is required: only the first one is used as the tree, and
                // get(0) throws if there is none. item.documentId is passed as the document id
                // inside that tree.
                Uri treeUri = context.getContentResolver().getPersistedUriPermissions().get(0).getUri();
                Uri file = DocumentsContract.buildDocumentUriUsingTree(treeUri, item.documentId);
                String name = item.name;
                // Here the extension comes from item.name, not from a file name derived from
                // item.path.
                String type = name.substring(name.lastIndexOf("."));
                ArchiveFormat format = null;


                switch (type) {
                    case ".zip":
                        format = ArchiveFormat.ZIP;
                        break;
                    case ".7z":
                        format = ArchiveFormat.SEVEN_ZIP;
                        break;
                    case ".bzip2":
                        format = ArchiveFormat.BZIP2;
                        break;
                    case ".tar":
                        format = ArchiveFormat.TAR;
                        break;
                    default:
                        break;
                }

                // Probe RAR first, then RAR5 if the older format fails
                if (type.equals(".rar")) {
                    // Each open builds its own UriRandomAccess and ContentInStream, so the probes
                    // and the real open never share a stream.
                    try (IInArchive probe = SevenZip.openInArchive(ArchiveFormat.RAR, new ContentInStream(new UriRandomAccess(file, context)))) {
                        probe.getSimpleInterface().getNumberOfItems();
                        format = ArchiveFormat.RAR;
                    } catch (Exception e) {
                        try (IInArchive probe = SevenZip.openInArchive(ArchiveFormat.RAR5, new ContentInStream(new UriRandomAccess(file, context)))) {
                            probe.getSimpleInterface().getNumberOfItems();
                            format = ArchiveFormat.RAR5;
                        } catch (Exception e1) {
                            // neither RAR format matched; the format stays unset
                        }
                    }
                }


                // Any SevenZipException from opening or listing propagates to doInBackground.
                try (IInArchive inArchive = SevenZip.openInArchive(format, new ContentInStream(new UriRandomAccess(file, context)))) {
                    ISimpleInArchive simpleInArchive = inArchive.getSimpleInterface();

                    for (ISimpleInArchiveItem archiveItem : simpleInArchive.getArchiveItems()) {
                        String path = archiveItem.getPath();

                        if (archiveItem.isFolder()) {
                            if (!path.endsWith("/")) {
                                path = path + "/";
                            }
                            folders.add(new FileItem(path, archiveItem.getPath(), archiveItem.getLastWriteTime(), archiveItem.getSize(), archiveItem.isFolder(), false));
                        } else {
                            files.add(new FileItem(archiveItem.getPath(), archiveItem.getPath(), archiveItem.getLastWriteTime(), archiveItem.getSize(), archiveItem.isFolder(), false));
                        }
                    }
                }

                // From here on, the steps match listFromPath: compute depths, synthesize the
                // missing parent folders level by level, sort folders and files, and put "..."
                // first.
                items.addAll(folders);
                items.addAll(files);

                computeDepths(items);

                int maxDepth = items.isEmpty() ? -1 : items.get(0).archiveDepth;
                for (FileItem entry : items) {
                    if (entry.archiveDepth > maxDepth) {
                        maxDepth = entry.archiveDepth;
                    }
                }

                // Create folder entries for parent paths that the archive does not list on its own
                List<FileItem> emptyFolders = new ArrayList<>();
                // Each pass d adds the missing level-d ancestors; passes run from 0 up to
                // maxDepth, and an empty archive, with maxDepth -1, skips them.
                for (int depth = 0; depth <= maxDepth; depth++) {
                    for (FileItem entry : items) {


                        if (entry.archiveDepth >= 0 && depth == 0) {
                            String folder = "";
                            if (entry.name.contains("/")) {
                                folder = entry.name.substring(0, entry.name.indexOf("/") + 1);
                            }
                            boolean exists = false;
                            for (FileItem fi : emptyFolders) {
                                if (fi.name.equals(folder)) {
                                    exists = true;
                                    break;
                                }
                            }
                            for (FileItem fi : items) {
                                if (fi.name.equals(folder)) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                FileItem fileItem = new FileItem(folder, folder, entry.modifiedDate, entry.childCount, true, false);
                                fileItem.archiveDepth = depth;
                                emptyFolders.add(fileItem);
                            }
                        } else {
                            if (entry.archiveDepth >= depth) {
                                char[] chars = entry.name.toCharArray();
                                int slashit = -1;
                                String folder = "";
                                for (Character ch : chars) {
                                    folder = folder + ch;
                                    if (ch.equals('/')) {
                                        slashit++;
                                    }
                                    if (slashit == depth) {
                                        boolean exists = false;
                                        for (FileItem fi : emptyFolders) {
                                            if (fi.name.equals(folder)) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                        for (FileItem fi : items) {
                                            if (fi.name.equals(folder)) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                        if (!exists) {
                                            FileItem fileItem = new FileItem(folder, folder, entry.modifiedDate, entry.childCount, true, false);
                                            fileItem.archiveDepth = depth;
                                            emptyFolders.add(fileItem);
                                        }
                                        break;
                                    }
                                }

                            }

                        }
                    }
                }

                folders.addAll(emptyFolders);
                Collections.sort(folders, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem lhs, FileItem rhs) {
                        return lhs.name.compareTo(rhs.name);
                    }
                });
                Collections.sort(files, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem lhs, FileItem rhs) {
                        return lhs.name.compareTo(rhs.name);
                    }
                });

                items.clear();
                // computeDepths on the next lines sets the depth of "..." and of the synthesized
                // folders from their names, as in listFromPath.
                items.add(new FileItem("...", item.path, item.modifiedDate));
                items.addAll(folders);
                items.addAll(files);
                computeDepths(items);
            }

            return items;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A document id selects the document-provider listing; otherwise item.path
                // is opened as a plain file.
                if (entry.documentId != null) {
                    // addAll appends to the field, which starts empty, so entries ends up holding
                    // exactly one listing.
                    entries.addAll(listFromUri(entry));
                } else {
                    entries.addAll(listFromPath(entry));
                }
            } catch (IOException e) {
                // A checked failure in either listing is reported through onEmpty.
                e.printStackTrace();
                entries = null;
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(context.getString(R.string.openning) + "...");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Once cancelled, AsyncTask skips onPostExecute, so onEmpty here is the
                    // caller's only notice while doInBackground may still be finishing.
                    cancel(true);
                    callback.onEmpty();
                }
            });
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            dialog.dismiss();
            // null marks a failed listing. An empty list, as from listFromUri before Lollipop,
            // still goes to onItemsLoaded.
            if (entries == null) {
                callback.onEmpty();
            } else callback.onItemsLoaded(entries);
        }
    }


}
