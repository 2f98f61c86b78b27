/*
 * Provides the file operations behind an archive-extracting file browser: picking an icon from a
 * file's extension, turning external-storage document URIs into file paths, measuring and listing
 * folders, and a set of AsyncTask subclasses that list, delete, extract, copy, move and search
 * files. Each task takes its inputs in its constructor, does the file work in doInBackground, and
 * reports through a ListCallback or TaskCallback on the main thread once onPostExecute or
 * onCancelled runs. Most tasks show a ProgressDialog from onPreExecute and dismiss it after
 * reporting. Storage Access Framework work builds document URIs under the first persisted URI
 * permission, and ExtractArchiveTask coordinates overwrite prompts with the UI through static
 * volatile flags and broadcasts.
 */
package com.fenrevik.unrarunzip.extractfile.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.widget.Toast;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.callback.ListCallback;
import com.fenrevik.unrarunzip.extractfile.callback.TaskCallback;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;
import com.fenrevik.unrarunzip.extractfile.ultilities.ContentInStream;
import com.fenrevik.unrarunzip.extractfile.ultilities.ContentOutStream;
import com.fenrevik.unrarunzip.extractfile.ultilities.UriRandomAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

/**
 * Every member is static, including the nested task classes, so the tasks hold no reference to an
 * enclosing FileUtils; the recursive helper listAllFiles is shared by CopyTask and MoveTask.
 */
public class FileUtils {

    /**
     * Returns a drawable resource id chosen from the text from the last dot onward; for example
     * "notes.final.docx" gives ".docx" and so R.drawable.ic_doc. A dot at index 0 does not count,
     * so a name such as ".nomedia" is treated as having no extension, and like a name with no dot
     * at all it falls through to R.drawable.ic_file.
     */
    public static int iconForExtension(String name) {
        String ext = "";
        if (name.lastIndexOf(".") > 0)
            ext = name.substring(name.lastIndexOf("."));

        // The match is exact and case-sensitive: "IMG.JPG" yields ".JPG", matches no case and gets
        // the generic icon, while ".doc" and ".docx" share one icon through the fall-through.
        switch (ext) {
            case ".jpg":
                return R.drawable.ic_jpg;
            case ".avi":
                return R.drawable.ic_avi;
            case ".doc":
            case ".docx":
                return R.drawable.ic_doc;
            case ".pdf":
                return R.drawable.ic_pdf;
            case ".zip":
                return R.drawable.ic_zip;
            case ".rar":
                return R.drawable.rar;
            case ".7z":
                return R.drawable.sevenz;
            case ".tar":
                return R.drawable.tar;
            case ".ppt":
                return R.drawable.ic_ppt;
            case ".mp3":
                return R.drawable.ic_mp3;
            case ".mp4":
                return R.drawable.ic_mp4;
            case ".csv":
                return R.drawable.ic_csv;
            case ".png":
                return R.drawable.ic_png;
            case ".txt":
                return R.drawable.ic_txt;
            case ".ai":
                return R.drawable.ic_ai;
        }

        return R.drawable.ic_file;
    }

    /**
     * Converts a document URI into a file-system path string, but only on KitKat or later, only
     * for document URIs, and only for the external storage provider's authority; every other URI
     * gives null, so callers must handle null. Paths on the primary volume end with a slash, paths
     * on other volumes do not.
     */
    public static String getPathFromUri(Context context, Uri uri) {

        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {


            // These three lines write the URI, its authority and its path to standard output for
            // diagnostics; they do not affect the result.
            System.out.println("getPath() uri: "+uri.toString());
            System.out.println("getPath() uri authority: "+uri.getAuthority());
            System.out.println("getPath() uri path: "+uri.getPath());

            // ExternalStorageProvider
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // The document id has the form "volume:relative/path", so the part before the
                // first colon names the volume and the part after it is the path inside that
                // volume.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                System.out.println("getPath() docId: "+docId+", split: "+split.length+", type: "+type);

                // The primary shared volume maps onto Environment.getExternalStorageDirectory; the
                // volume name is compared without regard to case.
                if ("primary".equalsIgnoreCase(type)) {
                    // For the id "primary:" split drops the trailing empty string and returns one
                    // element, so the root of external storage is returned; for
                    // "primary:Download/Sub" the result is that root plus "/Download/Sub/".
                    if (split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1] + "/";
                    } else {
                        return Environment.getExternalStorageDirectory() + "/";
                    }
                    // Other storage volumes, e.g. an SD card
                } else {
                    {
                        // For other volumes the colon becomes a slash under /storage. For
                        // example, "ABCD-1234:Music" becomes "/storage/ABCD-1234/Music".
                        String str = docId.replace(":", "/");
                        return "/storage/" + str;
                    }
                }
            }
        }
        // Reached on pre-KitKat devices, for URIs that are not document URIs, and for any
        // authority other than the external storage provider.
        return null;
    }

    /**
     * Creates the folder together with any missing parents; the boolean from mkdirs is not
     * checked, so a caller learns of a failure only by testing existence afterwards.
     */
    public static void createDir(File dir) {
        if (dir.exists()) {
            return;
        }

        Log.v("ZIP E", "Creating dir " + dir.getName());
        dir.mkdirs();
    }

    /**
     * Sums the byte lengths of all plain files below the directory by recursing into each
     * subfolder; folders add nothing of their own. For a folder holding a.txt of 10 bytes and
     * sub/b.txt of 5 bytes the result is 15.
     */
    public static long folderSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    // lists all files and folders below a folder, each folder's contents before the folder itself
    private static List<File> listAllFiles(File directory) {
        // The starting directory itself is not in the result. Because a subfolder's entries are
        // added before the subfolder, CopyTask and MoveTask meet a folder's files before the
        // folder entry and create the needed parent folders through createParentDirs.
        List<File> files = new ArrayList<>();
        for (File file : directory.listFiles()) {
            if (file.isDirectory())
                files.addAll(listAllFiles(file));
            files.add(file);
        }
        return files;
    }

    /**
     * Reads one folder off the main thread and hands the resulting FileItem list to
     * ListCallback.onItemsLoaded on the main thread; it shows no dialog.
     */
    public static class ListFilesTask extends AsyncTask<Void, Void, List<FileItem>> {

        /**
         * Used to initialise AppHelper so the hidden-files preference can be read during the
         * background listing.
         */
        @SuppressLint("StaticFieldLeak") Context context;
        File dir;
        ListCallback callback;
        /**
         * When true, plain files are left out of the result and only folders are listed.
         */
        Boolean foldersOnly;

        public ListFilesTask(Context context, File dir, Boolean foldersOnly, ListCallback callback) {
            this.dir = dir;
            this.foldersOnly = foldersOnly;
            this.callback = callback;
            this.context = context;
        }

        /**
         * Builds the list in three parts: a "..." entry, then folders, then files, each part
         * sorted by lower-cased name. The path of dir selects a mode: the folder two levels above
         * external storage, the folder one level above it, the literal path "self", the root "/",
         * or any other folder. If external storage is /storage/emulated/0, then "/storage" lists
         * its children, "/storage/emulated" shows only /storage/emulated/0, and "/" shows only
         * "/storage".
         */
        List<FileItem> listDirectory(File dir, Boolean foldersOnly) {
            List<FileItem> finalItems = new ArrayList<>();
            List<FileItem> folderItems = new ArrayList<>();
            List<FileItem> fileItems = new ArrayList<>();

            // listFiles returns null for a folder that cannot be read; both branches that walk
            // list check for null, so such a folder yields only the "..." entry.
            File[] list = dir.listFiles();
            AppHelper.INSTANCE.init(context);
            // The preference defaults to false, so hidden entries are left out unless the user
            // turned the option on.
            boolean showHiddenPref = AppHelper.INSTANCE.getBoolean("pref_showhiddenfiles",false);
            FileItem item;
            File internalFile = new File(Environment.getExternalStorageDirectory().getPath());
            // Paths are compared as exact strings, so a dir given with a trailing slash or in
            // another form does not select this mode.
            if(dir.getPath().equals(internalFile.getParentFile().getParentFile().getPath())){
                if (list != null) {
                    for (File file : list) {
                        // With more than two entries this is the normal listing. Otherwise each
                        // entry is shown as a bare folder, with a child count of 1 for "emulated"
                        // and 0 for anything else.
                        if(list.length > 2) {
                            // With the preference on, hidden entries are listed too and carry
                            // their hidden flag into the FileItem.
                            if(showHiddenPref) {
                                if (file.isDirectory()) {
                                    // A folder's child count is the length of its own listing, or
                                    // 0 when that listing is null, for example because the folder
                                    // cannot be read.
                                    item = new FileItem(file.getName(), file.getPath(),
                                            new Date(file.lastModified()), file.listFiles() != null ? file.listFiles().length : 0,
                                            file.isHidden());

                                    folderItems.add(item);
                                } else {
                                    // Plain files are added only when foldersOnly is false. Folders
                                    // are added in either case.
                                    if (!foldersOnly) {
                                        item = new FileItem(file.getName(), file.getPath(),
                                                new Date(file.lastModified()), file.length(),
                                                false, file.isHidden());

                                        fileItems.add(item);
                                    }
                                }
                            } else {
                                if (!file.isHidden()) {
                                    if (file.isDirectory()) {
                                        item = new FileItem(file.getName(), file.getPath(),
                                                new Date(file.lastModified()), file.listFiles() != null ? file.listFiles().length : 0,
                                                file.isHidden());
                                        folderItems.add(item);

                                    } else {
                                        if (!foldersOnly) {
                                            item = new FileItem(file.getName(), file.getPath(),
                                                    new Date(file.lastModified()), file.length(),
                                                    false, file.isHidden());
                                            fileItems.add(item);
                                        }
                                    }
                                }
                            }
                        }else{
                            // Entries here use the constructor without a size or count, and the
                            // child count is filled in right after.
                            item = new FileItem(file.getName(), file.getPath(),
                                    new Date(file.lastModified()));
                                if (item.name.equals("emulated"))
                                    item.childCount = 1;
                                else item.childCount = 0;
                                folderItems.add(item);

                        }
                    }
                }
            }else if (dir.getPath().equals(internalFile.getParentFile().getPath())){
                // In this mode the real children of dir are ignored and a single entry for the
                // external storage folder is added, with that folder's own child count.
                item = new FileItem(internalFile.getName(), internalFile.getPath(),
                        new Date(internalFile.lastModified()), internalFile.listFiles() != null ? internalFile.listFiles().length : 0,
                        dir.isHidden());

                    folderItems.add(item);

            }else if(dir.getPath().equals("self")){
                // nothing is listed here
            }else if(dir.getPath().equals("/")){
                // The root view shows one entry for the folder two levels above external storage;
                // if external storage has no such ancestor, nothing is listed.
                File root = internalFile.getParentFile().getParentFile();
                if (root != null){
                    item = new FileItem(root.getName(), root.getPath(),
                            new Date(root.lastModified()), root.listFiles() != null ? root.listFiles().length : 0,
                            root.isHidden());
                    folderItems.add(item);
                }
            } else {
                // For every other folder the same filtering as the normal branch above applies:
                // hidden entries only with the preference on, plain files only when foldersOnly is
                // false.
                if (list != null) {
                    for (File file : list) {
                        if(showHiddenPref) {
                            if (file.isDirectory()) {
                                item = new FileItem(file.getName(), file.getPath(),
                                        new Date(file.lastModified()), file.listFiles() != null ? file.listFiles().length : 0,
                                        file.isHidden());

                                folderItems.add(item);
                            } else {
                                if (!foldersOnly) {
                                    item = new FileItem(file.getName(), file.getPath(),
                                            new Date(file.lastModified()), file.length(),
                                            false, file.isHidden());

                                    fileItems.add(item);
                                }
                            }
                        } else {
                            if (!file.isHidden()) {
                                if (file.isDirectory()) {
                                    item = new FileItem(file.getName(), file.getPath(),
                                            new Date(file.lastModified()), file.listFiles() != null ? file.listFiles().length : 0,
                                            file.isHidden());

                                    folderItems.add(item);
                                } else {
                                    if (!foldersOnly) {
                                        item = new FileItem(file.getName(), file.getPath(),
                                                new Date(file.lastModified()), file.length(),
                                                false, file.isHidden());

                                        fileItems.add(item);
                                    }
                                }
                            }
                        }

                    }
                }
            }
            // Sort the lists alphabetically
            Collections.sort(folderItems, new Comparator<FileItem>() {
                @Override
                public int compare(FileItem item1, FileItem item2) {
                    // Names are lower-cased before comparing, so "apple" sorts before "Banana";
                    // Collections.sort is stable, so names that differ only by case keep the order
                    // listFiles gave them.
                    return item1.name.toLowerCase().compareTo(item2.name.toLowerCase());
                }
            });
            Collections.sort(fileItems, new Comparator<FileItem>() {
                @Override
                public int compare(FileItem item1, FileItem item2) {
                    return item1.name.toLowerCase().compareTo(item2.name.toLowerCase());
                }
            });

            // Add the "..." entry
            if (!dir.getPath().equals("/"))
                finalItems.add(new FileItem("...", dir.getPath(), new Date(dir.lastModified())));

            // Folders come before files, and the "..." entry, when present, is first.
            finalItems.addAll(folderItems);
            finalItems.addAll(fileItems);

            return finalItems;
        }

        // starts the actual listing in background
        @Override
        protected List<FileItem> doInBackground(Void... params) {
            return listDirectory(dir, foldersOnly);
        }

        @Override
        protected void onPostExecute(List<FileItem> result) {
            // onPostExecute runs on the main thread and is skipped when the task was cancelled, so
            // in that case the callback receives nothing.
            super.onPostExecute(result);
            // send the list of files to the callback
            callback.onItemsLoaded(result);
        }
    }

    /**
     * Deletes each selected FileItem: items with a document id are removed through
     * DocumentsContract, others recursively through java.io.File. A spinner dialog is shown while
     * it runs, and an empty errorMessage at the end means success.
     */
    public static class DeleteTask extends AsyncTask<Void, Void, Void> {

        @SuppressLint("StaticFieldLeak") Context context;
        TaskCallback callback;
        /**
         * The empty list created here is replaced by the constructor's argument.
         */
        List<FileItem> items = new ArrayList<>();
        ProgressDialog dialog;
        /**
         * Each failure overwrites this field, so only the last error of a run reaches the
         * callback.
         */
        String errorMessage = "";

        public DeleteTask(Context context, List<FileItem> items, TaskCallback callback) {
            this.items = items;
            this.context = context;
            this.callback = callback;
        }

        /**
         * Deletes children before their folder, because File.delete removes a folder only when it
         * is empty; the boolean results of delete are ignored. Image and video paths are then
         * announced to the media scanner so its index can drop the removed file.
         */
        private void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();

            // The MIME type is guessed from the name alone, which still works after the file is
            // gone.
            if (isImageFile(fileOrDirectory.getAbsolutePath()) ||
                isVideoFile(fileOrDirectory.getAbsolutePath())) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileOrDirectory)));
            }
        }

        /**
         * Guesses a MIME type from the file name's extension through URLConnection and reports
         * whether it starts with "image"; an unknown extension gives null and so false. For
         * "/x/cat.png" the guess is "image/png" and the result is true. A
         * StringIndexOutOfBoundsException from the guess is swallowed and also yields false.
         */
        static boolean isImageFile(String path) {
            boolean response = false;
            try {
                String mimeType = URLConnection.guessContentTypeFromName(path);
                response = mimeType != null && mimeType.startsWith("image");
            } catch (StringIndexOutOfBoundsException e) {
            }
            return response;
        }

        /**
         * Same test as isImageFile with the prefix "video".
         */
        static boolean isVideoFile(String path) {
            boolean response = false;
            try {
                String mimeType = URLConnection.guessContentTypeFromName(path);
                response = mimeType != null && mimeType.startsWith("video");
            } catch (StringIndexOutOfBoundsException e) {
            }
            return response;
        }

        /**
         * Deletes one document by id. The document URI is built under the tree of the first
         * persisted URI permission, so the id must belong to that tree and at least one permission
         * must be persisted. A false result from deleteDocument and a FileNotFoundException both
         * set errorMessage, and the caller's loop goes on with the next id.
         */
        private void deleteDocument(String documentId){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Uri treeUri = context.getContentResolver().getPersistedUriPermissions().get(0).getUri();
                Uri parentDocumentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
                try {
                    if (DocumentsContract.deleteDocument(context.getContentResolver(), parentDocumentUri))
                        Log.d("giang.tm", "delete success ");
                    else errorMessage = context.getString(R.string.erro) + documentId;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    errorMessage = context.getString(R.string.erro) + e.getMessage();
                }
            } else {
                // Before Lollipop the tree-based calls are not available; cancel(true) makes
                // AsyncTask call onCancelled instead of onPostExecute, so finishDelete does not
                // run.
                errorMessage = context.getString(R.string.noti_kitkat);
                cancel(true);
            }
        }

        /**
         * Returns the ids of every descendant of the parent document in pre-order: a child's id,
         * then the ids below it, then the next child. For folder F holding folder A (which holds
         * x) and file b the result is [A, x, b]; deleteItems prepends F and reverses this to [b,
         * x, A, F].
         */
        private List<String> listChildDocumentIds(String parentDocumentId){
            List<String> childDocumentIds = new ArrayList<>();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri treeUri = context.getContentResolver().getPersistedUriPermissions().get(0).getUri();
                Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocumentId);
                String[] columns = new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID};
                // The cursor is closed by try-with-resources; any exception is printed and the ids
                // gathered so far are still returned.
                try (Cursor cursor = context.getContentResolver().query(childrenUri, columns, null, null, null)) {
                    while (cursor != null && cursor.moveToNext()) {
                        String documentId = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID));
                        childDocumentIds.add(documentId);
                        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
                        // Whether a child is a folder is asked through DocumentFile, and only
                        // folders are queried for their own children.
                        if (DocumentFile.fromSingleUri(context, documentUri).isDirectory())
                            childDocumentIds.addAll(listChildDocumentIds(documentId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                errorMessage = context.getString(R.string.noti_kitkat);
                cancel(true);
            }
            return childDocumentIds;
        }

        // deletes the files in background
        protected Void deleteItems(Void ... params) {
            for(FileItem item : items){
                // SAF items have a document id. A folder's descendants are collected too.
                if(item.documentId != null){
                    if(item.isDirectory){
                        // The selected item's own id comes first, followed by every descendant id;
                        // they are deleted in reverse, so no folder goes before what it holds.
                        List<String> documentIds = new ArrayList<>();
                        documentIds.add(item.documentId);
                        documentIds.addAll(listChildDocumentIds(item.documentId));
                        Collections.reverse(documentIds);
                        for (String documentId : documentIds)
                            deleteDocument(documentId);
                    }else deleteDocument(item.documentId);
                }else{
                    // A plain path is deleted directly through java.io.File unless it lies on the
                    // SD card path reported by StorageVolumes; that test is a substring match on
                    // the path.
                    File target;
                    if(StorageVolumes.getSdCardPath(context) != null){
                        // When an item is on the SD card the method returns at once, so items
                        // after it in the list are not deleted either.
                        if(item.path.contains(StorageVolumes.getSdCardPath(context))){
                            errorMessage = context.getString(R.string.noti_kitkat);
                            return null;
                        }else target = new File(item.path);
                    }else target = new File(item.path);
                    deleteRecursive(target);
                }
            }
            return null;
        }

        // then reports the result to the callback
        protected void finishDelete(Void result) {
            // The callback is told before the dialog is dismissed.
            super.onPostExecute(result);
            // An empty errorMessage means success and leads to onSuccess.
            if(errorMessage.length() > 0)
                callback.onError(errorMessage);
            else callback.onSuccess();
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
             dialog.setMessage(context.getString(R.string.deleting) + "...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void ... params) {
            return deleteItems(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishDelete(result);
        }
    }

    /**
     * Extracts one entry, the one whose full archive path equals the name of the first FileItem in
     * archives, from the archive at archive.path. The constructor used decides the destination, a
     * SAF tree URI or a plain folder path, and extractArchive picks the route by whether treeUri
     * is set.
     */
    public static class ExtractTask extends AsyncTask<Void, Void, Void> {

        @SuppressLint("StaticFieldLeak") Context context;
        File file;
        List<FileItem> archives;
        TaskCallback callback;
        ProgressDialog dialog;
        /**
         * Set to the number of entries in the opened archive.
         */
        int fileCount = 0;
        Uri treeUri;
        /**
         * Set only when the archive itself has a document id on Lollipop or later; it then
         * replaces the file URI as the source read through the SAF route.
         */
        Uri docUri;
        String destPath;

        String errorMessage = "";

        /**
         * archive.path is wrapped in a File in both constructors; on the SAF route that File's
         * name still supplies the extension used to pick the format.
         */
        public ExtractTask(Context context, List<FileItem> archives, FileItem archive, Uri treeUri, TaskCallback callback) {
            this.archives = archives;
            this.treeUri = treeUri;
            this.context = context;
            this.callback = callback;
            file = new File(archive.path);
            // The document URI is built under the first persisted permission's tree, so the
            // archive's id must come from that tree.
            if(archive.documentId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri persistedTreeUri = context.getContentResolver().getPersistedUriPermissions().get(0).getUri();
                this.docUri = DocumentsContract.buildDocumentUriUsingTree(persistedTreeUri, archive.documentId);
            }
        }
        public ExtractTask(Context context, List<FileItem> archives, FileItem archive, String destPath, TaskCallback callback) {
            this.archives = archives;
            this.destPath = destPath;
            this.context = context;
            this.callback = callback;
            file = new File(archive.path);
            if(archive.documentId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri persistedTreeUri = context.getContentResolver().getPersistedUriPermissions().get(0).getUri();
                this.docUri = DocumentsContract.buildDocumentUriUsingTree(persistedTreeUri, archive.documentId);
            }
        }

        // extract file to internal/external storage
        private void extractToPath(File file, String path) {
            try {
                File outFolder = new File(path);

                // recreate the output directory
                if (outFolder.exists())
                    outFolder.delete();

                // File.delete removes the folder only if it is empty, so an existing folder with
                // content is kept; mkdirs then makes sure the folder exists either way.
                outFolder.mkdirs();

                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                // The extension runs from the last dot; a name without a dot makes substring
                // throw, and the catch at the end turns that into the generic error message.
                String ext = file.getName().substring(file.getName().lastIndexOf("."));
                ArchiveFormat format = null;
                // Only these lower-case extensions set a format here; ".rar" is probed below, and
                // any other extension leaves format null for the openInArchive call that follows.
                switch (ext){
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
                }
                // RAR archives come in two formats that share the extension, so the older RAR
                // format is tried first and RAR5 second; asking for the item count makes the
                // library actually read the archive, so a wrong guess throws here. If both
                // attempts fail, format stays null.
                if(ext.equals(".rar")){
                    try {
                        IInArchive inArchive = SevenZip.openInArchive(ArchiveFormat.RAR, new RandomAccessFileInStream(randomAccessFile));
                        inArchive.getSimpleInterface().getNumberOfItems();
                        format = ArchiveFormat.RAR;
                    } catch (Exception e){
                        try{
                            IInArchive inArchive = SevenZip.openInArchive(ArchiveFormat.RAR5, new RandomAccessFileInStream(randomAccessFile));
                            inArchive.getSimpleInterface().getNumberOfItems();
                            format = ArchiveFormat.RAR5;
                        } catch (Exception e2){
                        }
                    }
                }
                // The archive is opened again with the format decided above; the probe opens
                // served only to pick the format.
                IInArchive inArchive = SevenZip.openInArchive(format,
                        new RandomAccessFileInStream(randomAccessFile));
                ISimpleInArchive simpleInArchive = inArchive.getSimpleInterface();
                fileCount = simpleInArchive.getNumberOfItems();
                for (final ISimpleInArchiveItem archiveItem : simpleInArchive.getArchiveItems()) {
                    // Only an entry whose full path inside the archive equals the first FileItem's
                    // name is written; every other entry is skipped.
                    if (archives.get(0).name.equals( archiveItem.getPath())){
                        // The entry keeps only its last path segment, so "docs/a.txt" is written
                        // as outFolder/a.txt without the "docs" folder.
                        File oFile = new File(outFolder.getAbsoluteFile() + File.separator + archiveItem.getPath().substring(archiveItem.getPath().lastIndexOf("/") + 1));
                        // Output file stream
                        randomAccessFile = new RandomAccessFile(oFile, "rw");
                        // Truncating first keeps bytes of an older, longer file from surviving
                        // after shorter new content.
                        randomAccessFile.setLength(0);
                        archiveItem.extractSlow(new RandomAccessFileOutStream(randomAccessFile));
                        randomAccessFile.close();
                        Log.i("kana", "extract file : " + archiveItem.getPath());
                    }
                }
            } catch (Exception e) {
                // Every failure in opening or extracting ends in this one message, with the
                // exception logged.
                errorMessage = "Sorry ! We can't extract this file !";
                Log.e("Unzip zip", "Unzip exception", e);
            }
        }

        // extract a single entry through the Storage Access Framework
        private void extractFromSaf(String fileName, Uri treeUri, Uri fileUri) {
            // The whole SAF route needs Lollipop; on older versions it sets the noti_kitkat
            // message and cancels, so finishExtract is not run.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    String ext = fileName.substring(fileName.lastIndexOf("."));
                    ArchiveFormat format = null;
                    switch (ext){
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
                    }
                    if(ext.equals(".rar")){
                        try {
                            IInArchive inArchive = SevenZip.openInArchive(ArchiveFormat.RAR, new ContentInStream(new UriRandomAccess(fileUri, context)));
                            inArchive.getSimpleInterface().getNumberOfItems();
                            format = ArchiveFormat.RAR;
                        } catch (Exception e){
                            try{
                                IInArchive inArchive = SevenZip.openInArchive(ArchiveFormat.RAR5, new ContentInStream(new UriRandomAccess(fileUri, context)));
                                inArchive.getSimpleInterface().getNumberOfItems();
                                format = ArchiveFormat.RAR5;
                            } catch (Exception e2){
                            }
                        }
                    }
                    IInArchive inArchive = SevenZip.openInArchive(format,
                            new ContentInStream(new UriRandomAccess(fileUri, context)));
                    ISimpleInArchive simpleInArchive = inArchive.getSimpleInterface();
                    fileCount = simpleInArchive.getNumberOfItems();
                    for (final ISimpleInArchiveItem archiveItem : simpleInArchive.getArchiveItems()) {
                        // The entry whose full path is the first FileItem's name is written under
                        // its last path segment, so "a/b.txt" becomes the document "b.txt".
                        String path = archiveItem.getPath().substring(archiveItem.getPath().lastIndexOf("/") + 1);
                        if (archives.get(0).name.equals(archiveItem.getPath())){
                            // Creates the target document in treeUri, named after the entry's last
                            // segment and given an empty MIME type, before deciding whether to
                            // write it.
                            Uri entryUri = DocumentsContract.createDocument(context.getContentResolver(), treeUri, "", path);
                            // The new document's URI is turned back into a file path;
                            // getPathFromUri understands only external storage provider URIs.
                            File temp = new File(getPathFromUri(context, entryUri));
                            // The bytes are written only when that path's parent folder exists on
                            // disk or, failing that, when a directory document named like the
                            // entry can be created in treeUri; the second call runs only if the
                            // first test is false.
                            if (new File(temp.getParent()).exists() || DocumentsContract.createDocument(context.getContentResolver(), treeUri, "vnd.android.document/directory", path) != null)
                                archiveItem.extractSlow(new ContentOutStream(new UriRandomAccess(entryUri, context)));
                        }
                    }
                } catch (Exception e) {
                    errorMessage = "Sorry ! We can't extract this file !";
                    Log.e("Unzip zip", "Unzip exception", e);
                }
            } else {
                errorMessage = context.getString(R.string.noti_kitkat);
                cancel(true);
            }
        }

        // extracts the files in background
        protected Void extractArchive(Void ... params) {
            // With a tree URI the SAF route reads the archive from docUri when the archive is a
            // document, or from a file URI of its path otherwise; without one the archive is
            // extracted into destPath.
            if (treeUri != null)
                extractFromSaf(file.getName(), treeUri, docUri != null ? docUri : Uri.fromFile(file));
            else extractToPath(file, destPath);

            return null;
        }

        // then dismisses the progress indicator and reports the result
        protected void finishExtract(Void result) {
            super.onPostExecute(result);
            // An empty errorMessage means success and leads to onSuccess.
            if(errorMessage.length() > 0)
                callback.onError(errorMessage);
            else callback.onSuccess();
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // displays a progress indicator
            dialog = new ProgressDialog(context);
            dialog.setMessage("Extracting...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void ... params) {
            return extractArchive(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishExtract(result);
        }
    }

    /**
     * Extracts every entry of each archive in archives, with an optional password, either into one
     * plain folder or into a new folder per archive under a SAF tree. Progress is published as a
     * percentage of entries; an entry that would land on an existing file triggers a broadcast
     * asking the user to overwrite or rename, and the worker waits on the static flags until
     * answered. A failed entry extraction deletes the partly written output and cancels the task,
     * which then reports through onCancelled.
     */
    public static class ExtractArchiveTask extends AsyncTask<Void, Integer, Void> {

        @SuppressLint("StaticFieldLeak") Context context;
        List<FileItem> archives;
        TaskCallback callback;
        /**
         * Counts entries written since the task started, while totalCount holds the entry count of
         * the archive opened last. Their ratio times 100 is the published percentage, so 3 of 12
         * gives 25.
         */
        int extractedCount = 0;
        int totalCount = 0;
        Uri treeUri;
        /**
         * One Intent with action "extract_progress" is reused for every update; its "progress"
         * extra is overwritten each time.
         */
        Intent progressIntent;
        String destPath;

        String errorMessage = "";
        /**
         * An empty string means no password: the archive is opened without one, and an encrypted
         * entry stops the run.
         */
        String password = "";
        /**
         * Static and public so the latest percentage can be read outside the task; every instance
         * writes the same field.
         */
        public static double progressPercent;
        /**
         * These flags are static, so every instance of this task shares them. runInBackground (the
         * user sent the task to the background) picks how progress is reported. userDecided and
         * renameChosen carry the answer to the overwrite prompt and are cleared after each prompted
         * entry, in finishExtract and in onCancelled. The main thread sets renameChosen before
         * userDecided, which lets the waiting worker go on.
         */
        public static volatile boolean runInBackground, userDecided, renameChosen;
        /**
         * Snapshot of an entry's target folder taken just before that entry is renamed; nameExists
         * searches it.
         */
        File[] existingFiles;

        /**
         * This constructor leaves destPath null and sets treeUri, which makes extractArchive take
         * the SAF route.
         */
        public ExtractArchiveTask(Context context, List<FileItem> archives, Uri treeUri, String password, TaskCallback callback) {
            this.archives = archives;
            this.treeUri = treeUri;
            this.context = context;
            this.password = password;
            this.callback = callback;

            progressIntent = new Intent();
            progressIntent.setAction("extract_progress");
        }
        /**
         * This constructor leaves treeUri null, so extractArchive extracts every archive into
         * path.
         */
        public ExtractArchiveTask(Context context, List<FileItem> archives, String path, String password, TaskCallback callback) {
            this.archives = archives;
            this.destPath = path;
            this.context = context;
            this.password = password;
            this.callback = callback;

            progressIntent = new Intent();
            progressIntent.setAction("extract_progress");
        }

        // extract file to internal/external storage
        private void extractToPath(File file, String path) {
            try {
                File outFolder = new File(path);

                // recreate the output directory
                if (outFolder.exists())
                    outFolder.delete();

                // Deleting first removes only an empty folder, so existing content in the output
                // folder is kept; mkdirs then makes sure the folder exists.
                outFolder.mkdirs();

                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                String ext = file.getName().substring(file.getName().lastIndexOf("."));
                ArchiveFormat format = null;
                switch (ext){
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
                }
                // The two RAR formats are probed in turn, as in ExtractTask; a probe that throws
                // moves on, and format stays null when neither opens.
                if(ext.equals(".rar")){
                    try {
                        IInArchive inArchive = SevenZip.openInArchive(ArchiveFormat.RAR, new RandomAccessFileInStream(randomAccessFile));
                        inArchive.getSimpleInterface().getNumberOfItems();
                        format = ArchiveFormat.RAR;
                    } catch (Exception e){
                        try{
                            IInArchive inArchive = SevenZip.openInArchive(ArchiveFormat.RAR5, new RandomAccessFileInStream(randomAccessFile));
                            inArchive.getSimpleInterface().getNumberOfItems();
                            format = ArchiveFormat.RAR5;
                        } catch (Exception e2){
                        }
                    }
                }
                IInArchive inArchive;
                // A non-empty password is passed when opening as well as to each extractSlow call
                // below.
                if (password.length() > 0)
                    inArchive = SevenZip.openInArchive(format,
                            new RandomAccessFileInStream(randomAccessFile), password);
                else inArchive = SevenZip.openInArchive(format,
                    new RandomAccessFileInStream(randomAccessFile));
                ISimpleInArchive simpleInArchive = inArchive.getSimpleInterface();
                totalCount  = simpleInArchive.getNumberOfItems();
                for (final ISimpleInArchiveItem archiveItem : simpleInArchive.getArchiveItems()) {
                    // The first encrypted entry met without a password stops the loop with the
                    // noti_password message; entries written before it stay on disk and the task
                    // still ends through onPostExecute.
                    if (archiveItem.isEncrypted() && password.length() == 0) {
                        errorMessage = context.getString(R.string.noti_password);
                        break;
                    }
                    // skip entries that would be written outside the output folder
                    File entryFile = new File(outFolder.getAbsoluteFile() + File.separator + archiveItem.getPath());
                    // Canonical paths resolve ".." segments, so an entry named "../x.txt" resolves
                    // outside outFolder, fails the prefix test and is skipped. The separator is
                    // appended so that a sibling folder such as "out2" does not pass as a child of
                    // "out".
                    if (!entryFile.getCanonicalPath().startsWith(outFolder.getCanonicalPath() + File.separator))
                        continue;
                    // Folder entries only create directories and do not count toward progress;
                    // files inside them create their own parent folders below when needed.
                    if (archiveItem.isFolder()) {
                        File newDir = new File(outFolder.getAbsoluteFile() + File.separator + archiveItem.getPath());
                        newDir.mkdirs();
                        Log.i("kana", "create folder : " + archiveItem.getPath());
                    } else {
                        File oFile  = new File(outFolder.getAbsoluteFile() + File.separator + archiveItem.getPath());
                        String[] pathParts = archiveItem.getPath().split("/");
                        File temp;
                        // ppFile is the entry's parent folder, created when missing; if it cannot
                        // be created, ppFile is null and the entry is skipped with no error and no
                        // progress update.
                        File ppFile = (temp = new File(oFile.getParent())).exists() ? temp : temp.mkdirs() ? temp : null;
                        if (ppFile != null) {
                            // An existing file at the target path leads to the overwrite-or-rename
                            // prompt; otherwise the entry is written straight away.
                            if (oFile.exists()){
                                String fileName = pathParts[pathParts.length - 1];

                                // ask the user whether to overwrite or rename the existing file
                                Intent intent = new Intent();
                                // The broadcast carries the full target path in the "file_name"
                                // extra under the action "overridepopup".
                                intent.putExtra("file_name", outFolder.getAbsoluteFile() + File.separator + archiveItem.getPath());
                                intent.setAction("overridepopup");
                                context.sendBroadcast(intent);

                                // The worker spins, logging each turn, until userDecided becomes
                                // true; only userDecided is tested, so cancelling the task does
                                // not end the wait.
                                while (!userDecided)
                                    Log.d("giang.tm", "Pause thread");

                                if (!renameChosen) {
                                    randomAccessFile = new RandomAccessFile(oFile, "rw");
                                    // Overwriting: the old content goes, so no stale tail stays behind shorter new content.
                                    randomAccessFile.setLength(0);
                                    // On success the flags are cleared so the next clash prompts
                                    // again. Any other result is reported as a wrong password: the
                                    // partial file is removed, its parent folder is removed if
                                    // that leaves it empty, and cancel(true) sends the outcome to
                                    // onCancelled.
                                    if (archiveItem.extractSlow(new RandomAccessFileOutStream(randomAccessFile), password) == ExtractOperationResult.OK) {
                                        randomAccessFile.close();
                                        Log.i("kana", "extract file : " + archiveItem.getPath());
                                        extractedCount++;
                                        progressPercent = extractedCount / (double) totalCount * 100;
                                        publishProgress((int) progressPercent);
                                        userDecided = false;
                                        renameChosen = false;
                                    } else {
                                        errorMessage = context.getString(R.string.noti_invalid_password);
                                        oFile.delete();
                                        ppFile.delete();
                                        cancel(true);
                                        break;
                                    }
                                } else {
                                    // Renaming appends a number before the extension until the
                                    // name is free. With a.txt and a(1).txt present, par 1 gives
                                    // a(1).txt, which is taken; par 2 first strips "(1).txt" back
                                    // to a.txt and then gives a(2).txt. A name without a dot gets
                                    // the suffix at its end, as "notes" becomes "notes(1)". The
                                    // outer loop repeats the check, but once the name is free the
                                    // later passes change nothing.
                                    existingFiles = ppFile.listFiles();
                                    if (existingFiles != null) {
                                        for (File f : existingFiles) {
                                            if (nameExists(fileName)) {
                                                int par = 1;
                                                while (nameExists(fileName)) {
                                                    String newFileName;
                                                    String ex = "";
                                                    if (fileName.lastIndexOf(".") > -1)
                                                        ex = fileName.substring(fileName.lastIndexOf("."));
                                                    if (par > 1)
                                                        fileName = fileName.substring(0, fileName.lastIndexOf("(" + (par - 1) + ")" + ex)) + ex;
                                                    newFileName = "(" + par + ")" + ex;
                                                    fileName = fileName.substring(0, fileName.lastIndexOf(ex)) + newFileName;
                                                    par++;
                                                }
                                            }
                                        }
                                    }
                                    String fullPath = "";

                                    // The archive path is rebuilt with the new last segment, so
                                    // "docs/a.txt" becomes "docs/a(1).txt" under outFolder.
                                    for (int i = 0; i < pathParts.length; i++){
                                        if (i == pathParts.length - 1)
                                            fullPath += fileName;
                                        else fullPath += pathParts[i] + "/";
                                    }
                                    oFile  = new File(outFolder.getAbsoluteFile() + File.separator + fullPath);

                                    randomAccessFile = new RandomAccessFile(oFile, "rw");
                                    if (archiveItem.extractSlow(new RandomAccessFileOutStream(randomAccessFile), password) == ExtractOperationResult.OK) {
                                        randomAccessFile.close();
                                        Log.i("kana", "extract file : " + archiveItem.getPath());
                                        extractedCount++;
                                        progressPercent = extractedCount / (double) totalCount * 100;
                                        publishProgress((int) progressPercent);
                                        userDecided = false;
                                        renameChosen = false;
                                    } else {
                                        errorMessage = context.getString(R.string.noti_invalid_password);
                                        oFile.delete();
                                        ppFile.delete();
                                        cancel(true);
                                        break;
                                    }
                                }


                            } else {
                                // Without a clash there is no prompt, and the shared flags are
                                // left as they are.
                                randomAccessFile = new RandomAccessFile(oFile, "rw");
                                if (archiveItem.extractSlow(new RandomAccessFileOutStream(randomAccessFile), password) == ExtractOperationResult.OK) {
                                    randomAccessFile.close();
                                    Log.i("kana", "extract file : " + archiveItem.getPath());
                                    extractedCount++;
                                    progressPercent = extractedCount / (double) totalCount * 100;
                                    publishProgress((int) progressPercent);
                                } else {
                                    errorMessage = context.getString(R.string.noti_invalid_password);
                                    oFile.delete();
                                    ppFile.delete();
                                    cancel(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                errorMessage = "Sorry ! We can't extract this file !";
                Log.e("Unzip zip", "Unzip exception", e);
            }
        }

        /**
         * Exact, case-sensitive name test against the existingFiles snapshot.
         */
        private boolean nameExists(String fileName) {
            for (File f : existingFiles)
                if (f.getName().equals(fileName))
                    return true;
            return false;
        }

        // extract the archive into a new folder through the Storage Access Framework
        private void extractToSaf(String fileName, Uri treeUri, Uri fileUri) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // The archive gets its own new folder in treeUri, named without its last
                    // extension: "photos.zip" becomes "photos". this.treeUri is replaced by that
                    // folder, so ensureParentDocs starts from it.
                    this.treeUri = DocumentsContract.createDocument(context.getContentResolver(), treeUri, "vnd.android.document/directory", fileName.substring(0, fileName.lastIndexOf(".")));
                    // The extension is taken from the archive's own name, after the new folder has
                    // been created from the part before its last dot.
                    String ext = fileName.substring(fileName.lastIndexOf("."));
                    ArchiveFormat format = null;
                    switch (ext){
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
                    }
                    if(ext.equals(".rar")){
                        try {
                            IInArchive inArchive = SevenZip.openInArchive(ArchiveFormat.RAR, new ContentInStream(new UriRandomAccess(fileUri, context)));
                            inArchive.getSimpleInterface().getNumberOfItems();
                            format = ArchiveFormat.RAR;
                        } catch (Exception e){
                            try{
                                IInArchive inArchive = SevenZip.openInArchive(ArchiveFormat.RAR5, new ContentInStream(new UriRandomAccess(fileUri, context)));
                                inArchive.getSimpleInterface().getNumberOfItems();
                                format = ArchiveFormat.RAR5;
                            } catch (Exception e2){
                            }
                        }
                    }
                    IInArchive inArchive;
                    // As in extractToPath, the password is used both when opening and when
                    // extracting each entry.
                    if (password.length() > 0)
                        inArchive = SevenZip.openInArchive(format,
                                new ContentInStream(new UriRandomAccess(fileUri, context)), password);
                    else inArchive = SevenZip.openInArchive(format,
                            new ContentInStream(new UriRandomAccess(fileUri, context)));
                    ISimpleInArchive simpleInArchive = inArchive.getSimpleInterface();
                    totalCount = simpleInArchive.getNumberOfItems();
                    for (final ISimpleInArchiveItem archiveItem : simpleInArchive.getArchiveItems()) {
                        if (archiveItem.isEncrypted() && password.length() == 0) {
                            errorMessage = context.getString(R.string.noti_password);
                            break;
                        }
                        // This is the entry's last segment, keeping its leading slash when the
                        // entry lies in a folder: "docs/a.txt" gives "/a.txt", while a top-level
                        // "a.txt" is used as it is.
                        String path = archiveItem.getPath().contains("/") ?
                                archiveItem.getPath().substring(archiveItem.getPath().lastIndexOf("/"))
                                : archiveItem.getPath();
                        // Folder entries create nothing here, since ensureParentDocs makes the
                        // folders a file needs. Both kinds of entry advance the count, so with 4
                        // entries each one adds 25 percent.
                        if (!archiveItem.isFolder()) {
                            Uri file = ensureParentDocs(archiveItem.getPath());
                            Uri entryUri = DocumentsContract.createDocument(context.getContentResolver(), file, "", path);
                            // A failed extraction is reported as a wrong password: the partial
                            // document is deleted and the task cancelled, so onCancelled delivers
                            // the message.
                            if (archiveItem.extractSlow(new ContentOutStream(new UriRandomAccess(entryUri, context)), password) != ExtractOperationResult.OK) {
                                errorMessage = context.getString(R.string.noti_invalid_password);
                                DocumentsContract.deleteDocument(context.getContentResolver(), entryUri);
                                cancel(true);
                                break;
                            }
                        }
                        extractedCount++;
                        progressPercent = extractedCount / (double) totalCount * 100;
                        publishProgress((int) progressPercent);
                    }
                } catch (Exception e) {
                    errorMessage = "Sorry ! We can't extract this file !";
                    Log.e("Unzip zip", "Unzip exception", e);
                }
            } else {
                errorMessage = context.getString(R.string.noti_kitkat);
                cancel(true);
            }
        }

        // creates the missing parent folders of an entry and returns the folder to write it into
        private Uri ensureParentDocs(String zipEntryName){
            // Starts from this.treeUri, which extractToSaf has just replaced with the archive's
            // new folder, and tracks the matching file path alongside it so each level's existence
            // can be tested through java.io.File.
            Uri target = treeUri;
            String path = getPathFromUri(context, treeUri);
            String[] split = zipEntryName.split("/");
            // Every segment but the last is a folder: for "a/b/c.txt" the loop handles "a", then
            // "b", and returns the document for "b".
            for (int i = 0; i < split.length - 1; i++){
                if (!new File(path + "/" + split[i]).exists()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        try {
                            // A folder missing on disk is created as a directory document inside
                            // target, and the new document becomes target; if creation throws,
                            // target stays at the previous level.
                            target = DocumentsContract.createDocument(context.getContentResolver(), target, "vnd.android.document/directory", split[i]);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An existing folder's document id is its parent's id plus its name.
                    String parentId = DocumentsContract.getDocumentId(target);
                    // With a parent id of "primary:Download/photos" the child "a" gets
                    // "primary:Download/photos/a"; at a volume root such as "primary:" no slash is
                    // inserted, giving "primary:a".
                    target = DocumentsContract.buildDocumentUriUsingTree(target, parentId + (parentId.endsWith(":") ? "" : "/") + split[i]);
                }
                path = path + "/" + split[i];
            }
            return target;
        }

        // extracts the files in background
        protected Void extractArchive(Void ... params) {
            // This if has no braces; the else further down pairs with it, while the inner Lollipop
            // test has its own else.
            if (treeUri != null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // Each archive's folder is made in the chosen output folder.
                    Uri outputTree = treeUri;
                    for (FileItem item : archives) {
                        // A document id lies under the first persisted tree.
                        // Without one, the archive is opened from its plain file path.
                        Uri fileUri = item.documentId != null ?
                            DocumentsContract.buildDocumentUriUsingTree(context.getContentResolver().getPersistedUriPermissions().get(0).getUri(), item.documentId) :
                            Uri.fromFile(new File(item.path));
                        // outputTree is passed rather than this.treeUri because extractToSaf
                        // overwrites this.treeUri with each archive's new folder; passing the
                        // field would unpack the second archive inside the first one's folder.
                        extractToSaf(item.name, outputTree, fileUri);
                    }
                }else{
                    errorMessage = context.getString(R.string.noti_kitkat);
                    cancel(true);
                }
            else {
                // Every archive is unpacked into the same destPath, so entries with equal paths in
                // different archives reach the overwrite prompt.
                for (FileItem item : archives)
                    extractToPath(new File(item.path), destPath);
            }

            return null;
        }

        // then resets the prompt state and reports the result
        protected void finishExtract(Void result) {
            super.onPostExecute(result);
            // Clearing the static flags keeps a later task from starting with an answer left over
            // from this one.
            userDecided = false;
            renameChosen = false;
            runInBackground = false;
            if(errorMessage.length() > 0)
                callback.onError(errorMessage);
            else callback.onSuccess();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void ... params) {
            return extractArchive(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values){
            super.onProgressUpdate(values);
            int progress = values[0];
            // Run in the background, progress goes straight to the callback. Otherwise it is
            // broadcast with action "extract_progress" and the integer extra "progress".
            if(runInBackground)
                callback.onProgress(progress);
            else {
                progressIntent.putExtra("progress", progress);
                context.sendBroadcast(progressIntent);
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel(true). It resets the same static flags as
            // finishExtract and reports errorMessage, which is empty if the task was cancelled
            // from outside without a message being set.
            super.onCancelled();
            userDecided = false;
            renameChosen = false;
            runInBackground = false;
            callback.onError(errorMessage);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishExtract(result);
        }
    }

    /**
     * Copies the chosen files and folders into destination, keeping each item's path relative to
     * the first source's parent folder. Folder contents are expanded first, names that clash with
     * the destination's top level get a numbered suffix, and a horizontal dialog shows the share
     * of items done.
     */
    public static class CopyTask extends AsyncTask<Void, Integer, Void> {

        @SuppressLint("StaticFieldLeak") Context context;
        /**
         * Parent folder of the first source; relative paths are cut from every item by this
         * folder's path length, so all sources must share this parent.
         */
        File baseDir;
        List<File> sources;
        TaskCallback callback;
        ProgressDialog progressDialog;
        String destination;
        // Parent folder path of the current source file
        String sourceDir;
        // Name of the current source file
        String fileName;
        // Name of the current file at the destination
        String targetName;
        // Array containing all files in the target directory
        File[] existingFiles;
        // "Clean name" for nested folder
        String replaceFrom = "";
        /**
         * Together with replaceFrom this renames a clashing top-level folder inside the relative
         * paths of its contents; both stay empty until a folder without a dot in its name is
         * renamed.
         */
        String replaceTo = "";

        float percent = 0;
        float doneCount = 0;
        /**
         * Starts as the total byte length of the sources, but copyItems replaces it with the
         * number of items before any progress is published, so after 1 of 4 items the bar shows
         * 25.
         */
        float totalSize = 0;

        public CopyTask(Context context, List<File> sources, String destination, TaskCallback callback) {
            this.sources = sources;
            this.destination = destination;
            this.context = context;
            this.callback = callback;
            for (File file : sources)
                totalSize += file.length();
        }

        /**
         * Exact name test against the destination listing held in existingFiles.
         */
        private boolean nameExists(String targetName) {
            for (File f : existingFiles)
                if (f.getName().equals(targetName))
                    return true;
            return false;
        }

        /**
         * A plain file is streamed into destination plus its relative parent path under
         * targetName; a folder is only created at the destination. Any failure calls cancel(true),
         * after which AsyncTask skips onPostExecute, so finishCopy and its onSuccess do not run.
         */
        private void copyFile(File source) {
            if (!source.isDirectory()) {
                File parentFile = new File(source.getParent());
                // Creates the folders between baseDir and the file at the destination before any
                // bytes are written.
                createParentDirs(parentFile);
                try {
                    File destFile = new File(destination);
                    if (!destFile.exists())
                        destFile.mkdirs();

                    // Cuts baseDir off the parent path: with baseDir "/sdcard/A" and the file
                    // "/sdcard/A/F/sub/x.txt" this is "/F/sub", which becomes "/F(1)/sub" once
                    // folder F was renamed to F(1).
                    String parentPath = parentFile.getPath().substring(baseDir.getPath().length());
                    if (replaceTo.length() > 0 && replaceFrom.length() > 0)
                        parentPath = parentPath.replace(replaceFrom, replaceTo);

                    InputStream in = new FileInputStream(sourceDir + "/" + fileName);
                    File oFile = new File(destination + parentPath, targetName);
                    File ppFile = oFile.getParentFile();
                    if (!ppFile.exists())
                        ppFile.mkdirs();

                    oFile.createNewFile();
                    // false opens the file for overwriting rather than appending, so an existing
                    // file of that name is replaced.
                    OutputStream out = new FileOutputStream(oFile, false);

                    // Bytes are copied in chunks of up to 2048 until read returns -1.
                    byte[] buf = new byte[2048];
                    int len;
                    Log.d("kana", "copingFile: " + destFile.getName());
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.flush();
                    out.close();
                    doneCount++;
                    percent = (doneCount / (float) (totalSize)) * 100;
                    publishProgress((int) percent);

                    File updateFile = new File(destination + "/" + targetName);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(updateFile)));
                    Log.d("kana", "Done: " + destFile.getName());
                } catch (FileNotFoundException fnf) {
                    cancel(true);
                    Log.e("tag", fnf.getMessage());
                } catch (Exception e) {
                    cancel(true);
                    Log.e("tag", e.getMessage());
                }
            } else {
                String sourcePath = baseDir.getPath();
                // The part of the folder's path between baseDir and its name: for
                // "/sdcard/A/F/sub" with baseDir "/sdcard/A" it is "/F/", and the folder is
                // created as destination + "/F/" + targetName.
                String pathToFolder = source.getPath().substring(sourcePath.length(), source.getPath().lastIndexOf(source.getName()));
                if (replaceTo.length() > 0 && replaceFrom.length() > 0)
                    pathToFolder = pathToFolder.replace(replaceFrom, replaceTo);
                File oDir = new File(destination + pathToFolder + targetName);
                if (!oDir.exists())
                    oDir.mkdirs();
            }
        }

        /**
         * Walks up from file to baseDir collecting each level's path relative to baseDir, then
         * creates those folders under destination. file must be baseDir or lie below it, since the
         * walk stops only on reaching baseDir's exact path.
         */
        private void createParentDirs(File file) {
            List<String> directories = new ArrayList<>();

            while (true) {
                if (file.getPath().equals(baseDir.getPath()))
                    break;
                directories.add(file.getPath().substring(baseDir.getPath().length()));
                file = file.getParentFile();
            }

            for (String items : directories) {
                File dir = new File(destination + "/" + items);
                if (!dir.exists())
                    dir.mkdirs();
            }
        }

        // copies files
        protected Void copyItems(Void ... params) {
            List<File> subFiles = new ArrayList<>();
            // baseDir comes from the first source only.
            baseDir = sources.get(0).getParentFile();
            // Collect the contents of all source folders
            for (File f : sources){
                if (f.isDirectory()){
                    subFiles.addAll(listAllFiles(f));
                }
            }

            // The expanded contents are appended to the list passed to the constructor, so that
            // caller-owned list grows.
            sources.addAll(subFiles);
            // From here the percentage divides by the item count, including every expanded file
            // and folder.
            totalSize = sources.size();

            // Copy the file or the folder to another directory
            for (File source : sources) {
                fileName = source.getName();
                targetName = source.getName();
                sourceDir = source.getParentFile().getPath();

                // The destination's top level is listed again for each item, so clashes are
                // checked only against names directly inside destination.
                existingFiles = new File(destination).listFiles();
                // listFiles() is null if the destination is not a readable folder
                if (existingFiles != null){
                    for (File f : existingFiles){
                        // Check if the file with same name exists
                        if (nameExists(targetName)){
                            if (source.isDirectory())
                                replaceFrom = source.getName();            // Name of nested folder. Will be replaced by number
                            int par = 1;               // Number of copy. E.g file(1).mp3, file(2).mp3
                            // With song.mp3 and song(1).mp3 in destination, par 1 yields
                            // song(1).mp3, which is taken, and par 2 trims back to song.mp3 and
                            // yields song(2).mp3. A folder "Docs" without a dot becomes "Docs(1)".
                            while (nameExists(targetName)){
                                if (targetName.lastIndexOf(".") > -1){
                                    String ex = targetName.substring(targetName.lastIndexOf("."));      // Extension of file
                                    String newFileName;     // Numbered suffix
                                    if (par > 1)
                                        targetName = targetName.substring(0, targetName.lastIndexOf("(" + (par -1) + ")" + ex)) + ex;
                                    newFileName = "(" + par + ")" + ex;
                                    targetName = targetName.substring(0, targetName.lastIndexOf(ex)) + newFileName;
                                } else {
                                    if (par > 1)
                                        targetName = targetName.substring(0, targetName.lastIndexOf("(" + (par - 1) + ")"));
                                    String newFileName = "(" + par + ")";
                                    targetName = targetName + newFileName;
                                    // replaceTo is only set for a folder's name without a dot. A
                                    // renamed file leaves the folder mapping unchanged.
                                    if (source.isDirectory())
                                        replaceTo = String.copyValueOf(targetName.toCharArray());
                                }
                                par++;
                            }
                        }
                    }
                }
                // Start copy file or folder
                copyFile(source);
            }
            return null;
        }

        // reports completion to the callback
        protected void finishCopy(Void result) {
            super.onPostExecute(result);
            // Shown on the main thread once copying finishes without being cancelled.
            Toast.makeText(context, "Copy Complete", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            callback.onSuccess();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Coping...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Cancelling reports R.string.cancel at once. After cancel(true), AsyncTask calls
            // onCancelled instead of onPostExecute, so finishCopy's toast and onSuccess do not
            // follow.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancel(true);
                    callback.onError(context.getString(R.string.cancel));
                }
            });
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void ... params) {
            return copyItems(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values){
            super.onProgressUpdate(values);
            int progress = values[0];
            // The bar is set to the percentage computed in copyFile.
            progressDialog.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishCopy(result);
        }
    }

    /**
     * Moves items by copying them the way CopyTask does and then deleting the originals
     * recursively. The move is refused as a whole when a file would stay in its own folder or a
     * folder would go inside itself, and a copy failure cancels the task so that no original is
     * deleted.
     */
    public static class MoveTask extends AsyncTask<Void, Integer, Void> {

        @SuppressLint("StaticFieldLeak") Context context;
        /**
         * A copy of the list as first given, so only the selected items, not their expanded
         * contents, are deleted at the end; deleting a folder removes its contents with it.
         */
        List<File> subFolders;
        List<File> sources;
        TaskCallback callback;
        ProgressDialog progressDialog;
        String destination;
        // Name of the current source file
        String currentName;
        // Name of the current file at the destination
        String targetName;
        // Parent folder path of the current source file
        String sourceParent;
        // Parent folder of the first source
        File baseDir;
        // Array containing all files in the target directory
        File[] existingFiles;
        // "Clean name" for nested folder
        String replaceFrom = "";
        String replaceTo = "";
        // Message return
        String errorMessage = "";

        float percent = 0;
        float doneCount = 0;
        /**
         * Replaced in moveItems by the number of selected items, counted before their contents are
         * added.
         */
        float totalSize = 0;

        public MoveTask(Context context, List<File> source, String dest, TaskCallback cb){
            this.sources = source;
            this.subFolders = new ArrayList<>(source);
            this.destination = dest;
            this.context = context;
            this.callback = cb;
            for (File file : source)
                totalSize += file.length();
        }

        /**
         * Exact name test against the destination listing in existingFiles.
         */
        private boolean nameExists(String targetName) {
            for (File f : existingFiles)
                if (f.getName().equals(targetName))
                    return true;
            return false;
        }

        /**
         * Same walk as in CopyTask: file must be baseDir or lie below it, and each level found is
         * created under destination.
         */
        private void createParentDirs(File file) {
            List<String> directories = new ArrayList<>();

            while (true) {
                if (file.getPath().equals(baseDir.getPath()))
                    break;
                directories.add(file.getPath().substring(baseDir.getPath().length()));
                file = file.getParentFile();
            }

            for (String items : directories) {
                File dir = new File(destination + "/" + items);
                if (!dir.exists())
                    dir.mkdirs();
            }
        }

        // Moves a single file, or creates the folder at the destination
        private void moveFile(File source) {
            // Check if source is a folder then create it
            if (source.isDirectory()){
                // Folder path between baseDir and the folder's name, with a renamed top-level
                // folder substituted, so F/sub is created as destination/F(1)/sub when F was
                // renamed to F(1).
                String sourcePath = baseDir.getPath();
                String pathToFolder = source.getPath().substring(sourcePath.length(), source.getPath().lastIndexOf(source.getName()));
                if (replaceTo.length() > 0 && replaceFrom.length() > 0)
                    pathToFolder = pathToFolder.replace(replaceFrom, replaceTo);
                File oDir = new File(destination + pathToFolder + targetName);
                if (!oDir.exists())
                    oDir.mkdirs();
            } else {
                // Check if parent folder of a source exists then create it
                File parentFile = new File(source.getParent());
                createParentDirs(parentFile);
                try {
                    File destFile = new File(destination);
                    if (!destFile.exists())
                        destFile.mkdirs();

                    // Same relative parent path as in CopyTask, with the folder rename applied.
                    String parentPath = parentFile.getPath().substring(baseDir.getPath().length());
                    if (replaceTo.length() > 0 && replaceFrom.length() > 0)
                        parentPath = parentPath.replace(replaceFrom, replaceTo);
                    File sFile = new File(sourceParent + "/" + currentName);
                    // sFile names the same file as source; only plain files are copied here.
                    if (!sFile.isDirectory()) {
                        InputStream in = new FileInputStream(sourceParent + "/" + currentName);
                        File oFile = new File(destination + parentPath, targetName);
                        File ppFile = oFile.getParentFile();
                        if (!ppFile.exists())
                            ppFile.mkdirs();

                        oFile.createNewFile();
                        OutputStream out = new FileOutputStream(oFile, false);

                        byte[] buf = new byte[2048];
                        int len;
                        while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
                        in.close();
                        out.flush();
                        out.close();
                        doneCount++;
                        percent = (doneCount / (float) (totalSize)) * 100;
                        publishProgress((int) percent);

                        // The media scanner is asked to scan the copied file at destination, its
                        // relative parent path and its target name.
                        File updateFile = new File(destination + "/" + parentPath + "/" + targetName);
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(updateFile)));
                        Log.d("kana", "Done: " + destFile.getName());
                    }
                } catch (FileNotFoundException fnf) {
                    cancel(true);
                    Log.e("tag", fnf.getMessage());
                } catch (Exception e) {
                    cancel(true);
                    Log.e("tag", e.getMessage());
                }
            }
        }

        // moves files
        protected Void moveItems(Void ... params) {
            List<File> subFiles = new ArrayList<>();
            baseDir = sources.get(0).getParentFile();
            // Check files, if one of them will be moved to the same directory it is already in, then cancel moving
            for (File f : sources){
                if (f.isDirectory()){
                    // A folder is refused when destination contains its path, as when moving
                    // "/sdcard/A/F" into "/sdcard/A/F/sub".
                    if (!destination.contains(f.getPath())){
                        if (f.isDirectory())
                            subFiles.addAll(listAllFiles(f));
                    } else  errorMessage = context.getString(R.string.notimove);
                } else {
                    // A file is refused only when destination is exactly its current parent
                    // folder.
                    if (!destination.equals(f.getParentFile().getPath())){
                        if (f.isDirectory())
                            subFiles.addAll(listAllFiles(f));
                    } else  errorMessage = context.getString(R.string.notimove);
                }
            }
            totalSize = sources.size();
            // Any refusal sets errorMessage and skips the whole move, so nothing is copied or
            // deleted and finishMove reports the message.
            if (errorMessage.length() == 0) {
                sources.addAll(subFiles);

                // Move the file or the folder to another directory; a failed copy stops the move
                for (File source : sources) {
                    // Copy failures call cancel(true) in moveFile, and this check ends the loop at
                    // the next item.
                    if (isCancelled())
                        break;
                    currentName = source.getName();
                    targetName = source.getName();
                    sourceParent = source.getParentFile().getPath();
                    existingFiles = new File(destination).listFiles();
                    // listFiles() is null if the destination is not a readable folder
                    if (existingFiles != null) {
                        for (File f : existingFiles) {
                            // Check if the file with same name exists
                            if (nameExists(targetName)) {
                                if (source.isDirectory())
                                    replaceFrom = source.getName();            // Name of nested folder. Will be replaced by number
                                int par = 1;                // Number of copy. E.g file(1).mp3, file(2).mp3
                                while (nameExists(targetName)) {
                                    String newFileName;     // Numbered suffix
                                    String ex = "";         // Extension of file
                                    if (targetName.lastIndexOf(".") > -1) {
                                        ex = targetName.substring(targetName.lastIndexOf("."));
                                    }
                                    // Get new file name
                                    if (par > 1)
                                        targetName = targetName.substring(0, targetName.lastIndexOf("(" + (par - 1) + ")" + ex)) + ex;

                                    newFileName = "(" + par + ")" + ex;
                                    targetName = targetName.substring(0, targetName.lastIndexOf(ex)) + newFileName;
                                    par++;
                                    // Here replaceTo is set for any renamed folder, whether or not
                                    // its name has a dot.
                                    if (source.isDirectory())
                                        replaceTo = String.copyValueOf(targetName.toCharArray());
                                }
                            }
                        }
                    }
                    // Start moving files & folders
                    moveFile(source);
                }
                // Delete the original sources after moving, unless the move stopped midway
                if (!isCancelled())
                    for (File f : subFolders)
                        deleteRecursive(f);
            }
            return null;
        }
         /**
          * Deletes children before the folder, since File.delete removes only empty folders;
          * results are ignored and no media scan is requested.
          */
         void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);
             fileOrDirectory.delete();
        }
        // reports the result to the callback
        protected void finishMove(Void result) {
            super.onPostExecute(result);
            // A refused move reaches onError through errorMessage; a cancellation skips this
            // method entirely.
            if(errorMessage.length() > 0)
                callback.onError(errorMessage);
            else callback.onSuccess();
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
             progressDialog.setMessage("Moving...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling reports the cancel message at once and dismisses the dialog; the
                    // worker stops at its next isCancelled check, leaving items already copied in
                    // place and deleting no originals.
                    cancel(true);
                    callback.onError(context.getString(R.string.cancel));
                    dialogInterface.dismiss();
                }
            });
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void ... params) {
            return moveItems(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values){
            super.onProgressUpdate(values);
            int progress = values[0];
             // The bar is set to the percentage computed in moveFile.
             progressDialog.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishMove(result);
        }
    }

    /**
     * Searches below rootDir for files and folders whose names contain the query, ignoring case,
     * and passes the unsorted list to ListCallback while a spinner dialog is shown.
     */
    public static class SearchTask extends AsyncTask<Void, Void, List<FileItem>> {

        @SuppressLint("StaticFieldLeak") Context context;
        File rootDir;
        ListCallback callback;
        ProgressDialog dialog;
        String query;

        public SearchTask(Context context, File rootDir, String query, ListCallback callback) {
            this.rootDir = rootDir;
            this.callback = callback;
            this.context = context;
            this.query = query;
        }

        /**
         * Depth-first: each visible folder is added if its name matches and is then searched, so a
         * matching folder comes before its matching contents. Hidden files and folders are skipped
         * and hidden folders are not entered. An empty query matches every visible entry, since
         * every name contains "".
         */
        List<FileItem> searchFiles(File dir, String query) {
            List<FileItem> fileItems = new ArrayList<>();
            FileItem item;

            File[] children = dir.listFiles();
            // An unreadable folder lists nothing.
            if (children == null)
                return fileItems;
            for (File file : children) {
                if (file.isDirectory()){
                    if (!file.isHidden()){
                        // "rep" matches "Report.pdf" because both sides are lower-cased.
                        if (file.getName().toLowerCase().contains(query.toLowerCase())){
                            item = new FileItem(file.getName(), file.getPath(),
                                    new Date(file.lastModified()), file.listFiles() != null ? file.listFiles().length : 0, file.isHidden());
                            fileItems.add(item);
                        }
                        // Every visible folder is searched, whether or not its own name matched.
                        fileItems.addAll(searchFiles(file, query));
                    }
                } else if (file.getName().toLowerCase().contains(query.toLowerCase()))
                    if (!file.isHidden()){
                        item = new FileItem(file.getName(), file.getPath(),
                                new Date(file.lastModified()), file.length(), false, file.isHidden());
                        fileItems.add(item);
                    }
            }

            return fileItems;
        }

        // starts the actual search in background
        @Override
        protected List<FileItem> doInBackground(Void... params) {
            return searchFiles(rootDir, query);
        }

        @Override
        protected void onPostExecute(List<FileItem> result) {
            super.onPostExecute(result);
            // send the list of files to the callback
            callback.onItemsLoaded(result);
            // The dialog is dismissed after the callback receives the results.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // displays a progress indicator
            dialog = new ProgressDialog(context);
            dialog.setMessage("Searching...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Searches the tree of the first persisted URI permission through DocumentsContract child
     * queries rather than java.io.File, and returns matching folders and then matching files, each
     * sorted by lower-cased name.
     */
    public static class SearchSafTask extends AsyncTask<Void, Void, List<FileItem>> {

        @SuppressLint("StaticFieldLeak") Context context;
        FileItem rootEntry;
        ListCallback callback;
        ProgressDialog dialog;
        String query;
        String[] columns = new String[]{
                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_MIME_TYPE,
                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_MIME_TYPE,
                DocumentsContract.Document.COLUMN_LAST_MODIFIED};

        /**
         * Filled while searchDocuments recurses through folders and files, then joined into items
         * by searchFolder.
         */
        ArrayList<FileItem> items = new ArrayList<>();
        ArrayList<FileItem> folders = new ArrayList<>();
        ArrayList<FileItem> files = new ArrayList<>();

        public SearchSafTask(Context context, FileItem rootEntry, String query, ListCallback callback) {
            this.rootEntry = rootEntry;
            this.callback = callback;
            this.context = context;
            this.query = query;
        }

        /**
         * Queries the children of one document and, for each, builds a FileItem from the cursor,
         * recurses into every visible folder, and adds names containing the query, ignoring case,
         * to folders or files. A child's document URI carries the tree, so it serves as the tree
         * URI for the next level down.
         */
        private void searchDocuments(String query, Uri treeUri, String parentDocumentId){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocumentId);
                try (Cursor cursor = context.getContentResolver().query(childrenUri, columns, null, null, null)){
                    while (cursor != null && cursor.moveToNext()){
                        FileItem entry = new FileItem();
                        entry.name = cursor.getString(cursor.getColumnIndex(Document.COLUMN_DISPLAY_NAME));
                        // The document id is used to build child and document URIs.
                        entry.documentId = cursor.getString(cursor.getColumnIndex(Document.COLUMN_DOCUMENT_ID));
                        Uri uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, entry.documentId);
                        // getPathFromUri returns null for documents outside the external storage
                        // provider, which the File built below allows for.
                        entry.path = getPathFromUri(context, uri);
                        entry.modifiedDate = new Date(cursor.getLong(cursor.getColumnIndex(Document.COLUMN_LAST_MODIFIED)));
                        // A folder is an entry whose MIME type is the directory type. For folders,
                        // childCount holds the count read through the file path.
                        entry.isDirectory = cursor.getString(cursor.getColumnIndex(Document.COLUMN_MIME_TYPE)).equals(Document.MIME_TYPE_DIR);
                        // A document with no file path has no hidden flag and no size there.
                        File tmpF = new File(entry.path != null ? entry.path : "");
                        if (!tmpF.isHidden()){
                            if (entry.isDirectory){
                                entry.childCount = tmpF.listFiles() != null ? tmpF.listFiles().length : 0;
                                if (entry.name.toLowerCase().contains(query.toLowerCase()))
                                    folders.add(entry);
                                // Recursion happens for every visible folder, matched or not, so
                                // the whole tree is walked.
                                searchDocuments(query, uri, entry.documentId);
                            } else {
                                entry.size = tmpF.length();
                                if (entry.name.toLowerCase().contains(query.toLowerCase()))
                                    files.add(entry);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Below Lollipop nothing is searched and the empty list is returned.
         */
        List<FileItem> searchFolder(File dir, String query){

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // The tree searched is that of the first persisted permission, starting at its
                // root document.
                Uri treeUri = context.getContentResolver().getPersistedUriPermissions().get(0).getUri();
                String rootId = DocumentsContract.getTreeDocumentId(treeUri);
                searchDocuments(query, treeUri, rootId);
                // Sort the lists alphabetically
                Collections.sort(folders, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem item1, FileItem item2) {
                        return item1.name.toLowerCase().compareTo(item2.name.toLowerCase());
                    }
                });
                Collections.sort(files, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem item1, FileItem item2) {
                        return item1.name.toLowerCase().compareTo(item2.name.toLowerCase());
                    }
                });
                items.addAll(folders);
                items.addAll(files);
            }
            return items;
        }
        // starts the actual search in background
        @Override
        protected List<FileItem> doInBackground(Void... params) {
            // Passes the root entry's path as a File together with the query.
            File dir = new File(rootEntry.path);
            return searchFolder(dir, query);
        }

        @Override
        protected void onPostExecute(List<FileItem> result) {
            super.onPostExecute(result);
            // send the list of files to the callback
            callback.onItemsLoaded(result);
            // The dialog is dismissed after the callback receives the results.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // displays a progress indicator
            dialog = new ProgressDialog(context);
            dialog.setMessage("Searching...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
