package com.android.picker.Picker;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.android.picker.Picker.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileLoader {

    /* This AsyncTask collects a list of all the files and directories located under either the selected path,
    or the user-given start path.
     */
    public static class LoadTask extends AsyncTask<Void, Void, Void> {
        ContentResolver resolver;
        @SuppressLint("StaticFieldLeak")
        Context context;
        FilesUpdatedListener listener;
        ArrayList<FileItem> results = new ArrayList<>();
        String parentDocumentId;
        String upTarget;
        Uri treeUri;
        ArrayList<FileItem> directories = new ArrayList<>();
        ArrayList<FileItem> regularFiles = new ArrayList<>();

        /**
         * parentDocumentId is the document to list, and upTarget becomes the target of the "..."
         * entry.
         */
        public LoadTask(Context context, ContentResolver resolver, String parentDocumentId, String upTarget, FilesUpdatedListener listener) {
            this.resolver = resolver;
            this.context = context;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                List<UriPermission> permissions = resolver.getPersistedUriPermissions();
                // The first persisted tree permission becomes the root for every lookup, so the
                // order of that list decides which tree is browsed. Without one nothing is loaded.
                if (!permissions.isEmpty())
                    this.treeUri = permissions.get(0).getUri();
            }

            this.listener = listener;
            this.parentDocumentId = parentDocumentId;
            this.upTarget = upTarget;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadFiles();
            return null;
        }

        void loadFiles() {
            // Below Lollipop, or with no granted tree, nothing is loaded, and onFilesUpdated
            // receives an empty list.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && treeUri != null) { //The user is on Android 5.0 or higher, and will have a treeUri for their SD card.

                String columns[] = {
                        MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE,
                        DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                        DocumentsContract.Document.COLUMN_MIME_TYPE,
                        DocumentsContract.Document.COLUMN_LAST_MODIFIED};

                Uri currentUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocumentId); //Initialize a Uri to hold a list of all the files and directories under the directory that the user tapped.

                try (Cursor cursor = resolver.query(currentUri, columns, null, null, null)) { //Use a TreeDocumentId cursor.
                    // A null cursor only skips this loop. The sort and the "..." entry below still
                    // run.
                    while (cursor != null && cursor.moveToNext()) {
                        FileItem newItem = new FileItem();
                        newItem.name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                        newItem.documentId = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID)); //This MUST be saved in a string somewhere.
                        Uri itemUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, newItem.documentId); //Pass in the universally accessible treeUri and the TreeDocumentId to get the Uri for a subdirectory or file.
                        newItem.path = PickerUtils.getPathFromUri(context, itemUri); //Again, using the Uri for this file or directory, we can get its path.
                        // COLUMN_LAST_MODIFIED holds epoch milliseconds; a provider may leave it
                        // null, which reads as 0.
                        newItem.lastModified = new Date(cursor.getLong(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)));
                        newItem.isDirectory = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE)).equals(DocumentsContract.Document.MIME_TYPE_DIR);

                        File itemFile = new File(newItem.path); //Handles hiddenNode files and folders.
                        // Hidden items are dropped after their path is resolved, so they reach
                        // neither list.
                        if (itemFile.isHidden()) continue; //If we need to include hiddenNode files, remove this.

                        if(newItem.isDirectory) { //If the file is a directory
                            // childCount is the number of direct children seen through
                            // java.io.File. It is 0 when the directory cannot be listed.
                            newItem.childCount = itemFile.listFiles() != null ? itemFile.listFiles().length : 0;
                            directories.add(newItem);
                        } else {
                            newItem.size = itemFile.length();
                            regularFiles.add(newItem);
                        }
                    }

                    //Folders and files are both listed alphabetically.
                    Collections.sort(directories, new Comparator<FileItem>() {
                        @Override
                        public int compare(FileItem file1, FileItem file2) {
                            // Both names are lowercased before comparing, so "b" sorts before "C".
                            return file1.name.toLowerCase().compareTo(file2.name.toLowerCase());
                        }
                    });

                    Collections.sort(regularFiles, new Comparator<FileItem>() {
                        @Override
                        public int compare(FileItem file1, FileItem file2) {
                            return file1.name.toLowerCase().compareTo(file2.name.toLowerCase());
                        }
                    });

                    // Final order: "..." first when upTarget is set, then directories, then
                    // files, each group sorted by name.
                    if(upTarget != null) results.add(new FileItem("...", upTarget)); //Add "..(dir)" (for traversing to the parent directory).

                    results.addAll(directories); //Add the list of directories.
                    results.addAll(regularFiles); //Add the list of files.
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onFilesUpdated(results);
        }
    }
}
