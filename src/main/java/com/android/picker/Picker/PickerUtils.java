/*
 * Builds lists of FileItem entries for a file picker: a single extension lookup maps a path to a
 * FileIcons value, and five AsyncTask subclasses each produce a list off the UI thread and hand it
 * to a FilesLoadedListener. Two tasks walk one directory on disk and order it as a "..." marker,
 * then sorted folders, then sorted files. The other three read audio, video or image rows from
 * MediaStore. Every task shows a spinner ProgressDialog in onPreExecute and dismisses it in
 * onPostExecute, so a task must be executed where that dialog can be shown. getPathFromUri turns
 * an external-storage document Uri into a file path, and ensureDir creates a directory on demand.
 */
package com.android.picker.Picker;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.android.picker.Picker.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Holds only static members, so callers use the nested tasks and helpers without an instance.
 */
public class PickerUtils {

    /**
     * Picks an icon constant from the text after the last dot in the path, so mPath must not be
     * null. The match is case-sensitive: "song.MP3" gives ".MP3", which no case matches, so it
     * falls to iconFile.
     */
    public static int getFileType(String mPath) {
        int type;
        String ext = "";
        // A dot at index 0 does not count, so a path like ".pdf" keeps ext empty. The dot may also
        // sit in a directory name: "/a.b/readme" gives ".b/readme" and ends in the default case.
        if (mPath.lastIndexOf(".") > 0)
            ext = mPath.substring(mPath.lastIndexOf("."));
        switch (ext) {
            case ".pdf":
                type = FileIcons.iconPdf;
                break;

            case ".doc":
                type = FileIcons.iconDoc;
                break;

            case ".docx":
                type = FileIcons.iconDocx;
                break;

            case ".ppt":
                type = FileIcons.iconPpt;
                break;

            case ".png":
                type = FileIcons.iconPng;
                break;

            case ".jpg":
                type = FileIcons.iconJpg;
                break;

            case ".txt":
                type = FileIcons.iconTxt;
                break;

            case ".csv":
                type = FileIcons.iconCsv;
                break;

            case ".ai":
                type = FileIcons.iconAi;
                break;

            case ".avi":
                type = FileIcons.iconAvi;
                break;

            case ".mp3":
                type = FileIcons.iconMp3;
                break;

            case ".mp4":
                type = FileIcons.iconMp4;
                break;

            case ".zip":
                type = FileIcons.iconZip;
                break;

            default:
                type = FileIcons.iconFile;
        }
        return type;
    }


    /*
    ----------------------------------------------------------------------
     Class FileBrowseTask
     Async Task to perform each task on background
    ----------------------------------------------------------------------
     */
    public static class FileBrowseTask extends AsyncTask<Void, Void, List<FileItem>> {

        /**
         * Directory to list; it is read once in doInBackground through listDirectory.
         */
        File file;
        Boolean foldersOnly;
        String filter;
        FilesLoadedListener listener;
        ProgressDialog progressDialog;
        Context context;

        /**
         * Only stores its arguments; nothing is listed and no dialog is shown until the task is
         * executed.
         */
        public FileBrowseTask(Context context, File file, Boolean foldersOnly, String filter, FilesLoadedListener listener) {
            this.file = file;
            this.foldersOnly = foldersOnly;
            this.filter = filter;
            this.listener = listener;
            this.context = context;
        }

        /**
         * Chooses one of several branches by comparing the given path with ancestors of external
         * storage, fills folders and files, and then sorts and joins them. For example, if
         * external storage is /storage/emulated/0, its parent is /storage/emulated and its
         * grandparent is /storage.
         */
        List<FileItem> listDirectory(File file, Boolean foldersOnly, String filter) {

            List<FileItem> items = new ArrayList<>();
            List<FileItem> folders = new ArrayList<>();
            List<FileItem> files = new ArrayList<>();
            // listFiles returns null when the path is not a readable directory; every branch that
            // uses pathList checks for this first.
            File[] pathList = file.listFiles();
            File storage = new File(Environment.getExternalStorageDirectory().getPath());
            // Listing the grandparent of external storage, such as /storage, shows its volumes or
            // folders.
            if (file.getPath().equals(storage.getParentFile().getParentFile().getPath())) {
                if (pathList != null) {
                    for (File item : pathList) {
                        FileItem entry;
                        // The entry count of the whole directory picks the mode for every entry.
                        // With more than two entries, visible directories and (unless only folders
                        // are picked) audio files are listed as usual. With two or fewer, every entry, hidden or not, is shown
                        // as a storage volume, and storageType is 1 only for "emulated".
                        if (pathList.length > 2) {
                            if (!item.isHidden()) {
                                if (item.isDirectory()) {
                                    // For a folder the fourth argument is its child count, taken
                                    // from a second listFiles call; an unreadable folder counts as
                                    // 0.
                                    entry = new FileItem(item.getName(), item.getPath(), new Date(item.lastModified()), item.listFiles() != null ? item.listFiles().length : 0, item.isHidden());
                                    folders.add(entry);
                                } else if (!foldersOnly) {
                                    // Only these five audio extensions are kept. endsWith is
                                    // case-sensitive, so "track.MP3" is left out.
                                    if (item.getName().endsWith(".mp3") || item.getName().endsWith(".wav") || item.getName().endsWith(".flac") || item.getName().endsWith(".aac") || item.getName().endsWith(".m4a")) {
                                        // For a file the fourth argument is its size in bytes from
                                        // File.length.
                                        entry = new FileItem(item.getName(), item.getPath(), new Date(item.lastModified()), item.length(), false, item.isHidden());
                                        files.add(entry);
                                    }
                                }
                            }
                        } else {
                            entry = new FileItem(item.getName(), item.getPath(), new Date(item.lastModified()));
                            if (entry.name.equals("emulated"))
                                entry.storageType = 1;
                            else
                                entry.storageType = 0;
                            folders.add(entry);
                        }

                    }
                }
            } else if (file.getPath().equals(storage.getParentFile().getPath())) {
                FileItem storageItem = new FileItem(storage.getName(), storage.getPath(), new Date(storage.lastModified()), storage.listFiles() != null ? storage.listFiles().length : 0, file.isHidden());
                folders.add(storageItem);
            } else if (!file.getPath().equals("self")) {
                // At the root the listing is only the grandparent of external storage, and only on
                // API 23 or higher; older versions get an empty list.
                if (file.getPath().equals("/")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        File sdCard = storage.getParentFile().getParentFile();
                        if (sdCard != null) {
                            FileItem sdCardItem = new FileItem(sdCard.getName(), sdCard.getPath(), new Date(sdCard.lastModified()), sdCard.listFiles() != null ? sdCard.listFiles().length : 0, sdCard.isHidden());
                            folders.add(sdCardItem);
                        }
                    }
                } else if (pathList != null) {
                    for (File item : pathList) {
                        if (!item.isHidden()) {
                            FileItem entry;
                            if (item.isDirectory()) {
                                entry = new FileItem(item.getName(), item.getPath(), new Date(item.lastModified()), item.listFiles() != null ? item.listFiles().length : 0, item.isHidden());
                                folders.add(entry);
                            } else {
                                if (!foldersOnly) {
                                    if (item.getName().endsWith(".mp3") || item.getName().endsWith(".wav") || item.getName().endsWith(".flac") || item.getName().endsWith(".aac") || item.getName().endsWith(".m4a")) {
                                        entry = new FileItem(item.getName(), item.getPath(), new Date(item.lastModified()), item.length(), false, item.isHidden());
                                        files.add(entry);
                                    }
                                }

                            }
                        }
                    }
                }
            }
            // Plain String.compareTo is case-sensitive, so "Zoo" sorts before "apple" because
            // uppercase letters have lower code points.
            Collections.sort(folders, new Comparator<FileItem>() {
                @Override
                public int compare(FileItem p, FileItem q) {
                    return p.name.compareTo(q.name);
                }
            });

            Collections.sort(files, new Comparator<FileItem>() {
                @Override
                public int compare(FileItem p, FileItem q) {
                    return p.name.compareTo(q.name);
                }
            });

            // Each listing but the root starts with a "..." entry. It carries the current
            // directory's path, not its parent's.
            if (!file.getPath().equals("/"))
                items.add(new FileItem("...", file.getPath(), new Date(file.lastModified())));
            // Folders always come before files, each group keeping its own sorted order.
            items.addAll(folders);
            items.addAll(files);
            return items;
        }

        @Override
        protected List<FileItem> doInBackground(Void... params) {
            return listDirectory(file, foldersOnly, filter);
        }

        @Override
        protected void onPostExecute(List<FileItem> items) {
            // Runs on the UI thread. The listener receives the list before the dialog is
            // dismissed, so progressDialog must already exist from onPreExecute.
            super.onPostExecute(items);
            listener.onFilesLoaded(items);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Builds a new dialog on the UI thread before doInBackground starts; the context must
            // be able to host a dialog window.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Openning");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back can close the dialog, but a touch outside it cannot.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /*
----------------------------------------------------------------------
 Class FilterBrowseTask
 Async Task to perform each task on background
----------------------------------------------------------------------
 */
    public static class FilterBrowseTask extends AsyncTask<Void, Void, List<FileItem>> {

        /**
         * Same listing as FileBrowseTask, except that files are matched by the filter suffix, a
         * folder named by StorageUtils.getExternalSdName() is removed, and names sort without
         * regard to case.
         */
        File file;
        Boolean foldersOnly;
        String filter;
        FilesLoadedListener listener;
        ProgressDialog progressDialog;
        Context context;
        /**
         * Left false by the five-argument constructor and set only by the six-argument one.
         */
        boolean flag;

        public FilterBrowseTask(Context context, File file, Boolean foldersOnly, String filter, FilesLoadedListener listener) {
            this.file = file;
            this.foldersOnly = foldersOnly;
            this.filter = filter;
            this.listener = listener;
            this.context = context;
        }

        /**
         * Same as the other constructor, but also stores flag.
         */
        public FilterBrowseTask(Context context, File file, Boolean foldersOnly, boolean flag, String filter, FilesLoadedListener listener) {
            this.file = file;
            this.foldersOnly = foldersOnly;
            this.filter = filter;
            this.listener = listener;
            this.flag = flag;
            this.context = context;
        }

        /**
         * Same branch selection by path as the listing in FileBrowseTask, with filter taking the
         * place of the fixed audio extensions.
         */
        List<FileItem> listDirectory(File file, Boolean foldersOnly, String filter) {

            List<FileItem> items = new ArrayList<>();
            List<FileItem> folders = new ArrayList<>();
            List<FileItem> files = new ArrayList<>();
            File[] pathList = file.listFiles();
            File storage = new File(Environment.getExternalStorageDirectory().getPath());
            if (file.getPath().equals(storage.getParentFile().getParentFile().getPath())) {
                if (pathList != null) {
                    for (File item : pathList) {
                        FileItem entry;
                        if (pathList.length > 2) {
                            if (!item.isHidden()) {
                                if (item.isDirectory()) {
                                    entry = new FileItem(item.getName(), item.getPath(), new Date(item.lastModified()), item.listFiles() != null ? item.listFiles().length : 0, item.isHidden());
                                    folders.add(entry);
                                } else if (!foldersOnly) {
                                    // filter must be non-null here, or endsWith throws. Matching
                                    // is a case-sensitive suffix test: with filter ".txt", "a.txt"
                                    // is kept and "a.TXT" is not.
                                    if (item.getName().endsWith(filter)) {
                                        entry = new FileItem(item.getName(), item.getPath(), new Date(item.lastModified()), item.length(), false, item.isHidden());
                                        files.add(entry);
                                    }
                                }
                            }
                            // Runs after each entry while in the many-entries mode, removing at
                            // most the first folder whose name equals
                            // StorageUtils.getExternalSdName(). A matching folder is therefore
                            // dropped in the same pass that added it.
                            for (int i = 0; i < folders.size(); i++) {
                                if (folders.get(i).name.equals(StorageUtils.getExternalSdName())) {
                                    folders.remove(i);
                                    break;
                                }
                            }
                        } else {
                            entry = new FileItem(item.getName(), item.getPath(), new Date(item.lastModified()));
                            if (entry.name.equals("emulated"))
                                entry.storageType = 1;
                            else
                                entry.storageType = 0;
                            folders.add(entry);
                        }

                    }
                }
            } else if (file.getPath().equals(storage.getParentFile().getPath())) {
                FileItem storageItem = new FileItem(storage.getName(), storage.getPath(), new Date(storage.lastModified()), storage.listFiles() != null ? storage.listFiles().length : 0, file.isHidden());
                folders.add(storageItem);
            } else if (!file.getPath().equals("self")) {
                if (file.getPath().equals("/")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        File sdCard = storage.getParentFile().getParentFile();
                        if (sdCard != null) {
                            FileItem sdCardItem = new FileItem(sdCard.getName(), sdCard.getPath(), new Date(sdCard.lastModified()), sdCard.listFiles() != null ? sdCard.listFiles().length : 0, sdCard.isHidden());
                            folders.add(sdCardItem);
                        }
                    }
                } else if (pathList != null) {
                    for (File item : pathList) {
                        if (!item.isHidden()) {
                            FileItem entry;
                            if (item.isDirectory()) {
                                entry = new FileItem(item.getName(), item.getPath(), new Date(item.lastModified()), item.listFiles() != null ? item.listFiles().length : 0, item.isHidden());
                                folders.add(entry);
                            } else {
                                if (!foldersOnly) {
                                    // Same suffix test as above. Hidden files were already
                                    // skipped, whatever their suffix.
                                    if (item.getName().endsWith(filter)) {
                                        entry = new FileItem(item.getName(), item.getPath(), new Date(item.lastModified()), item.length(), false, item.isHidden());
                                        files.add(entry);
                                    }
                                }

                            }
                        }
                    }
                }
            }
            // Both names are lower-cased before comparing, so "apple" sorts before "Zoo", unlike
            // the case-sensitive order in FileBrowseTask.
            Collections.sort(folders, new Comparator<FileItem>() {
                @Override
                public int compare(FileItem p, FileItem q) {
                    return p.name.toLowerCase().compareTo(q.name.toLowerCase());
                }
            });

            Collections.sort(files, new Comparator<FileItem>() {
                @Override
                public int compare(FileItem p, FileItem q) {
                    return p.name.toLowerCase().compareTo(q.name.toLowerCase());
                }
            });

            if (!file.getPath().equals("/"))
                items.add(new FileItem("...", file.getPath(), new Date(file.lastModified())));
            items.addAll(folders);
            items.addAll(files);
            return items;
        }

        @Override
        protected List<FileItem> doInBackground(Void... params) {
            // Worker thread; the result goes to onPostExecute.
            return listDirectory(file, foldersOnly, filter);
        }

        @Override
        protected void onPostExecute(List<FileItem> items) {
            super.onPostExecute(items);
            // Listener first, then dismiss, as in the other tasks.
            listener.onFilesLoaded(items);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Openning");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /*
    ----------------------------------------------------------------------
     Class AudioLoadTask
     Async Task to perform each task on background
    ----------------------------------------------------------------------
     */
    public static class AudioLoadTask extends AsyncTask<Void, Void, List<FileItem>> {

        /**
         * No directory or filter: the list comes from MediaStore and one fixed folder.
         */
        FilesLoadedListener listener;
        ProgressDialog progressDialog;
        Context context;

        public AudioLoadTask(Context context, FilesLoadedListener listener) {
            this.listener = listener;
            this.context = context;
        }

        /**
         * Returns the MediaStore music rows first, in title order, and then appends the matching
         * files of one folder under external storage. The folder part is in listFiles order and is
         * not sorted.
         */
        List<FileItem> loadAudio(Context context) {

            List<FileItem> items = new ArrayList<>();
            // The selection keeps only rows whose IS_MUSIC value is non-zero, and the sort order
            // is TITLE ascending.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null,
                    MediaStore.Audio.Media.TITLE + " ASC");

            // A null or empty cursor skips the loop, so the list may still be filled by the folder
            // scan below.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Name, date and size are read from disk, not from the row. If the path does
                    // not exist, lastModified and length both return 0, so the item gets the epoch
                    // date and size 0.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    File file = new File(path);
                    FileItem fileItem = new FileItem(file.getName(), file.getPath(), new Date(file.lastModified()), file.length(), false, file.isHidden());
                    items.add(fileItem);
                }
            }
            // The cursor is closed before the folder scan, whether or not it had rows.
            if (cursor != null)
                cursor.close();

            // Also list the audio files kept in the Zing MP3 folder
            String ring = "/Zing MP3";
            // The folder path is the external storage directory plus ring.
            File zing = new File(Environment.getExternalStorageDirectory().getPath() + ring);
            File[] list_file = null;
            if (zing.exists())
                list_file = zing.listFiles();
            // list_file stays null when the folder is missing or unreadable, and then nothing is
            // added.
            if (list_file != null) {
                for (File item_file : list_file) {
                    // Only direct children that are not directories are checked; subfolders are
                    // not searched.
                    if (!item_file.isDirectory()) {
                        if (item_file.getName().endsWith(".mp3") || item_file.getName().endsWith(".wav") || item_file.getName().endsWith(".flac") || item_file.getName().endsWith(".aac") || item_file.getName().endsWith(".m4a")) {
                            FileItem fi_item = new FileItem(item_file.getName(), item_file.getPath(), new Date(item_file.lastModified()), item_file.length(), false, item_file.isHidden());
                            items.add(fi_item);
                        }
                    }
                }
            }
            // The two sources are joined without comparing paths, so a file both indexed by
            // MediaStore and present in the folder appears twice.
            return items;
        }

        @Override
        protected List<FileItem> doInBackground(Void... params) {
            return loadAudio(context);
        }

        @Override
        protected void onPostExecute(List<FileItem> items) {
            super.onPostExecute(items);
            listener.onFilesLoaded(items);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Openning");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /*
    ----------------------------------------------------------------------
     Class VideoLoadTask
     Async Task to perform each task on background
    ----------------------------------------------------------------------
     */
    public static class VideoLoadTask extends AsyncTask<Void, Void, List<FileItem>> {

        FilesLoadedListener listener;
        ProgressDialog progressDialog;
        Context context;

        public VideoLoadTask(Context context, FilesLoadedListener listener) {
            this.listener = listener;
            this.context = context;
        }

        /**
         * Lists every row of the external video table as a FileItem, reading file details from
         * disk as in loadAudio.
         */
        List<FileItem> loadVideos(Context context) {
            List<FileItem> videoList = new ArrayList<>();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String path;
            // One column is projected, so index 0 below is that path column.
            String[] projection = {MediaStore.Images.ImageColumns.DATA};
            // A null sort order leaves the row order to the provider.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The size and date again come from File; a missing file yields 0 for both.
                    path = cursor.getString(0);
                    File file = new File(path);
                    FileItem fileItem = new FileItem(file.getName(), file.getPath(), new Date(file.lastModified()), file.length(), false, file.isHidden());
                    videoList.add(fileItem);
                }
                // Closed only when the query returned a cursor; a null cursor gives an empty list.
                cursor.close();
            }
            return videoList;
        }

        @Override
        protected List<FileItem> doInBackground(Void... params) {
            return loadVideos(context);
        }

        @Override
        protected void onPostExecute(List<FileItem> items) {
            super.onPostExecute(items);
            listener.onFilesLoaded(items);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Openning");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /*
    ----------------------------------------------------------------------
     Class ImageLoadTask
     Async Task to perform each task on background
    ----------------------------------------------------------------------
     */
    public static class ImageLoadTask extends AsyncTask<Void, Void, List<FileItem>> {

        FilesLoadedListener listener;
        ProgressDialog progressDialog;
        Context context;

        public ImageLoadTask(Context context, FilesLoadedListener listener) {
            this.listener = listener;
            this.context = context;
        }

        /**
         * Same pattern as loadVideos, against the external images table.
         */
        List<FileItem> loadImages(Context context) {
            List<FileItem> imageList = new ArrayList<>();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String path;
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent,
                // rather than returning -1.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    path = cursor.getString(columnIndex);
                    File file = new File(path);
                    FileItem fileItem = new FileItem(file.getName(), file.getPath(), new Date(file.lastModified()), file.length(), false, file.isHidden());
                    imageList.add(fileItem);
                }
                cursor.close();
            }
            return imageList;
        }

        @Override
        protected List<FileItem> doInBackground(Void... params) {
            return loadImages(context);
        }

        @Override
        protected void onPostExecute(List<FileItem> items) {
            super.onPostExecute(items);
            listener.onFilesLoaded(items);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Openning");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Returns a file path only for document Uris from the external storage provider on API 19 or
     * higher; every other Uri, or an older device, gives null.
     */
    static String getPathFromUri(final Context context, final Uri uri) {

        // The println calls write the Uri parts to standard output for each document Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            System.out.println("getPath() uri: " + uri.toString());
            System.out.println("getPath() uri authority: " + uri.getAuthority());
            System.out.println("getPath() uri path: " + uri.getPath());

            // ExternalStorageProvider

            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document ID has the form "volume:relative/path". String.split drops trailing
                // empty parts, so "primary:" gives a single element and takes the root branch.
                final String[] split = docId.split(":");
                final String type = split[0];
                System.out.println("getPath() docId: " + docId + ", split: " + split.length + ", type: " + type);

                // "primary" is matched without case. "primary:Music" gives the external storage
                // directory plus "/Music/", with a trailing slash.
                if ("primary".equalsIgnoreCase(type)) {
                    if (split.length > 1)
                        return Environment.getExternalStorageDirectory() + "/" + split[1] + "/";
                    else
                        return Environment.getExternalStorageDirectory() + "/";
                } else {
                    // Other volumes keep their ID as a path segment under /storage and every ':'
                    // becomes '/'. So "ABCD-0123:DCIM" gives "/storage/ABCD-0123/DCIM".
                    return "/storage/" + docId.replace(":", "/");
                }

            }
        }

        // Reached for non-document Uris, for other authorities and below API 19.
        return null;
    }

    /**
     * Makes sure f exists as a directory, creating missing parents too, and throws
     * RuntimeException if that fails.
     */
    public static void ensureDir(File f) {
        // mkdirs returns false for a path that already exists, so without this check an existing
        // directory would throw. Any existing path passes here, including a plain file.
        if (f.exists()) return;

        Log.v("ZIP E", "Creating dir " + f.getName());
        // Logs the name at verbose level before creating it; a false result from mkdirs becomes an
        // unchecked exception carrying the full path.
        if (!f.mkdirs()) throw new RuntimeException("Can not create dir " + f);
    }
}
