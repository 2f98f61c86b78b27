/*
 * Lists the children of one folder reached through a persisted Storage Access Framework tree grant
 * and returns them as FileItems. DocumentListTask queries the provider for the children of
 * parentDocId on a background thread. It turns each row into a FileItem with a file-system path
 * and drops hidden ones. The result is a "..." row, then folders by name, then files by name.
 * onPostExecute calls onEmpty below Lollipop and onItemsLoaded with that list otherwise.
 */
package com.fenrevik.unrarunzip.extractfile.task;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.DocumentsContract;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.callback.ListCallback;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DocumentFiles {

    public static class DocumentListTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("StaticFieldLeak")
        Context context;
        ContentResolver resolver;
        String parentDocId;
        /**
         * Set only below Lollipop. A non-empty value makes onListed call onEmpty instead of
         * onItemsLoaded.
         */
        String errorMessage = "";
        Uri rootUri;
        /**
         * Final list handed to the listener.
         */
        ArrayList<FileItem> results = new ArrayList<>();
        /**
         * Folders and files are gathered separately so each group can be sorted on its own.
         */
        ArrayList<FileItem> dirItems = new ArrayList<>();
        ArrayList<FileItem> fileItems = new ArrayList<>();
        ListCallback listener;
        String upDocumentId;

        public DocumentListTask(Context context, ContentResolver resolver, String parentDocId, String upDocumentId, ListCallback listener) {
            this.resolver = resolver;
            this.context = context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Uses the first persisted Uri grant as the tree root. With no grant, get(0)
                // throws.
                rootUri = resolver.getPersistedUriPermissions().get(0).getUri();
            }
            this.listener = listener;
            this.parentDocId = parentDocId;
            this.upDocumentId = upDocumentId;
        }

        protected Void runListing(Void... unused) {
            listDocuments();
            return null;
        }

        void listDocuments() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] columns = new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_LAST_MODIFIED};
                // Uri that lists the direct children of parentDocId within the granted tree.
                Uri uri = DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, parentDocId);
                try (Cursor cursor = resolver.query(uri, columns, null, null, null)) {
                    // A null cursor skips the loop, but the list still gets the "..." row below.
                    while (cursor != null && cursor.moveToNext()) {
                        FileItem item = new FileItem();
                        item.name = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                        // The document id is used to build the child's document Uri.
                        item.documentId = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID));
                        Uri newUri = DocumentsContract.buildDocumentUriUsingTree(rootUri, item.documentId);
                        // The hidden check, child count and size below are read through this path,
                        // not from the provider.
                        item.path = FileUtils.getPathFromUri(context, newUri);
                        // Without a modification time, modifiedDate keeps the FileItem default.
                        if (cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)) != null)
                            item.modifiedDate = new Date(cursor.getLong(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)));

                        item.isDirectory = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE))
                                .equals(DocumentsContract.Document.MIME_TYPE_DIR); // Is directory?
                        File file = new File(item.path);
                        // On Android a File is hidden when its name starts with a dot, so such
                        // entries are left out.
                        if (file.isHidden())
                            continue;
                        if (item.isDirectory) {
                            // For folders, childCount holds the number of direct children, or 0 when
                            // the folder cannot be listed.
                            item.childCount = file.listFiles() != null ? file.listFiles().length : 0;
                            dirItems.add(item);
                        } else {
                            // Files take their size from the file on disk.
                            item.size = file.length();
                            fileItems.add(item);
                        }
                    }
                    // Both groups sort by lower-cased name, so "b", "A", "c" come out as A, b, c.
                    Collections.sort(dirItems, new Comparator<FileItem>() {
                        public int compareByName(FileItem fileItem, FileItem fileItem2) {
                            return fileItem.name.toLowerCase().compareTo(fileItem2.name.toLowerCase());
                        }

                        @Override
                        public int compare(FileItem fileItem, FileItem fileItem2) {
                            return compareByName(fileItem, fileItem2);
                        }
                    });
                    Collections.sort(fileItems, new Comparator<FileItem>() {
                        public int compareByName(FileItem fileItem, FileItem fileItem2) {
                            return fileItem.name.toLowerCase().compareTo(fileItem2.name.toLowerCase());
                        }

                        @Override
                        public int compare(FileItem fileItem, FileItem fileItem2) {
                            return compareByName(fileItem, fileItem2);
                        }
                    });
                    // The "..." row always comes first. It carries the document id it leads up to
                    // when one is given, otherwise the card's path as a folder.
                    if (upDocumentId != null)
                        results.add(new FileItem("...", upDocumentId));
                    else
                        results.add(new FileItem("...", StorageVolumes.getSdCardPath(context), true));
                    // Folders come before files.
                    results.addAll(dirItems);
                    results.addAll(fileItems);
                }
            } else errorMessage = context.getString(R.string.noti_kitkat);
        }

        protected void onListed(Void unused) {
            super.onPostExecute(unused);
            // An empty folder still goes to onItemsLoaded, because results always holds the "..."
            // row on Lollipop and later.
            if (errorMessage.length() > 0) {
                listener.onEmpty();
                return;
            }
            listener.onItemsLoaded(results);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return runListing(voids);
        }

        @Override
        protected void onPostExecute(Void v) {
            onListed(v);
        }
    }
}
