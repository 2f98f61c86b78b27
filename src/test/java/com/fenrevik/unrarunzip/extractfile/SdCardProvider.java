/*
 * Backs document Uris with real files under ROOT, where the file behind an id is the text after
 * its first colon. Queries describe one document or a folder's children, openFile opens that file
 * directly, and call creates, renames or deletes it. install has to run before the code under test
 * resolves the authority or looks for documents providers.
 */
package com.fenrevik.unrarunzip.extractfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: Android's external-storage documents provider, serving one removable card
 * (a folder under /storage) through document ids "CARD:path".
 */
public class SdCardProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    public static final String CARD = "ABCD-1234";
    public static final File ROOT = new File("/storage/" + CARD);

    /** Serves the card at its authority and lists it among the device's documents providers. */
    public static void install() {
        // Serves this class at the host's own authority, so Uris built with it reach these
        // methods.
        Robolectric.setupContentProvider(SdCardProvider.class, AUTHORITY);
        ResolveInfo info = new ResolveInfo();
        info.providerInfo = new ProviderInfo();
        info.providerInfo.authority = AUTHORITY;
        info.providerInfo.packageName = "com.android.externalstorage";
        info.providerInfo.name = SdCardProvider.class.getName();
        // Without this entry, an intent query for DocumentsContract.PROVIDER_INTERFACE would find
        // no documents provider.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
    }

    public static Uri treeUri(String documentId) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, documentId);
    }

    static File file(String documentId) {
        // For example, "ABCD-1234:a/b.txt" maps to /storage/ABCD-1234/a/b.txt and "ABCD-1234:"
        // maps to ROOT itself; an id without a colon is read whole as a relative path.
        return new File(ROOT, documentId.substring(documentId.indexOf(':') + 1));
    }

    static String documentId(File file) {
        // File.toURI adds a slash to existing folders, and it is stripped here: folder ROOT/a
        // gives "a/" and the id "ABCD-1234:a", while ROOT gives "" and "ABCD-1234:".
        String relative = ROOT.toURI().relativize(file.toURI()).getPath();
        return CARD + ":" + (relative.endsWith("/") ? relative.substring(0, relative.length() - 1) : relative);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static void addRow(MatrixCursor cursor, File file) {
        String name = file.getName();
        // The type comes from the text after the last dot, and an unknown type becomes
        // application/octet-stream.
        String type = file.isDirectory() ? Document.MIME_TYPE_DIR
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        // Flags are 0, so no document advertises write, delete or rename support.
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId(file)).add(Document.COLUMN_DISPLAY_NAME, name)
                .add(Document.COLUMN_MIME_TYPE, type == null ? "application/octet-stream" : type)
                .add(Document.COLUMN_LAST_MODIFIED, String.valueOf(file.lastModified()))
                .add(Document.COLUMN_SIZE, file.length()).add(Document.COLUMN_FLAGS, 0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS});
        File file = file(DocumentsContract.getDocumentId(uri));
        // A children Uri lists the folder's entries, and a missing or plain file gives an empty
        // cursor. Any other Uri gives one row if the file exists, and none otherwise.
        if (uri.getLastPathSegment().equals("children")) {
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                addRow(cursor, children[i]);
            }
        } else if (file.exists()) {
            addRow(cursor, file);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string is parsed as given; for example, "r" opens read-only and "rw" opens
        // read-write.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The framework's DocumentsContract calls arrive here with the target Uri under "uri" in
        // extras.
        Uri uri = extras.getParcelable("uri");
        // The tree id is kept so that returned Uris stay within the same tree as the request.
        String tree = DocumentsContract.getTreeDocumentId(uri);
        File file = file(DocumentsContract.getDocumentId(uri));
        Bundle out = new Bundle();
        try {
            switch (method) {
                case "android:createDocument":
                    // As the host does, a name without the extension that the MIME type names gets it.
                    String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(extras.getString(Document.COLUMN_MIME_TYPE));
                    // For example, "notes" with text/plain becomes notes.txt, while "notes.txt"
                    // stays as it is.
                    File created = new File(file, extension == null || name.endsWith("." + extension) ? name : name + "." + extension);
                    // Folders are made with mkdirs and files with createNewFile; either returns
                    // false when the name is taken, which throws.
                    if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? !created.mkdirs() : !created.createNewFile()) {
                        throw new IOException("Cannot create " + created);
                    }
                    out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(treeUri(tree), documentId(created)));
                    break;
                case "android:renameDocument":
                    // The new name is used exactly as given, in the same parent, with no extension
                    // added.
                    File renamed = new File(file.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
                    if (!file.renameTo(renamed)) {
                        throw new IOException("Cannot rename " + file);
                    }
                    // The id follows the name, so the renamed document gets a fresh Uri.
                    out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(treeUri(tree), documentId(renamed)));
                    break;
                case "android:deleteDocument":
                    if (!file.exists()) {
                        throw new FileNotFoundException("Missing " + file);
                    }
                    TestSupport.delete(file);
                    break;
                default:
                    throw new UnsupportedOperationException(method);
            }
        } catch (IOException e) {
            // call declares no checked exceptions, so I/O failures are rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
