/*
 * Appends a list of local files to an existing archive with 7-Zip-JBinding and reports the added
 * entries to a ListCallback. The constructor taking a Uri selects createArchive, and the one
 * taking a File selects updateArchive; runInBackground chooses between them by whether treeUri is
 * set. Both open the source archive, get a connected update archive and drive it through
 * CompressCallback. CompressCallback copies old entries by index, appends the new files after
 * them, renames clashing names and records each added entry in results. A progress dialog shown in
 * onPreExecute is dismissed in onDone after the listener gets results.
 */
package com.fenrevik.unrarunzip.extractfile.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.callback.ListCallback;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.ultilities.ContentInStream;
import com.fenrevik.unrarunzip.extractfile.ultilities.UriRandomAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IOutCreateCallback;
import net.sf.sevenzipjbinding.IOutItemAllFormats;
import net.sf.sevenzipjbinding.IOutItemBase;
import net.sf.sevenzipjbinding.IOutUpdateArchive;
import net.sf.sevenzipjbinding.ISequentialInStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.OutItemFactory;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

public class ArchiveUpdateTask extends AsyncTask<Void, Void, Void> {

    /**
     * Copied into every FileItem recorded in results.
     */
    private int archiveDepth;
    /**
     * Local archive to update, and the one archiveContainsEntry scans. It stays null when the Uri
     * constructor is used.
     */
    private File archiveFile;
    /**
     * Files to append, in order. The n-th file (counting from 0) becomes output item old count +
     * n.
     */
    private List<File> selectedFiles;
    /**
     * Content Uri of the archive. A non-null value selects createArchive; null selects
     * updateArchive.
     */
    private Uri treeUri;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    /**
     * updateArchive strips the archive's absolute path from this value to get the prefix for new
     * entry names.
     */
    private String basePath;
    private Uri destUri;
    private ProgressDialog progressDialog;
    private ListCallback listener;
    /**
     * Filled by CompressCallback on the background thread and read by onDone on the main thread
     * once the work has finished.
     */
    private List<FileItem> results = new ArrayList<>();

    /**
     * Content-Uri mode: archiveFile and basePath stay null.
     */
    public ArchiveUpdateTask(Context context, Uri treeUri, List<File> selectedFiles, Uri destUri, int archiveDepth, ListCallback listener) {
        this.treeUri = treeUri;
        this.selectedFiles = selectedFiles;
        this.context = context;
        this.destUri = destUri;
        this.progressDialog = new ProgressDialog(context);
        this.archiveDepth = archiveDepth;
        this.listener = listener;
    }

    /**
     * Local-file mode: treeUri stays null, so runInBackground calls updateArchive.
     */
    public ArchiveUpdateTask(Context context, File destFile, List<File> selectedFiles, String basePath, int archiveDepth, ListCallback listener) {
        this.archiveFile = destFile;
        this.selectedFiles = selectedFiles;
        this.context = context;
        this.basePath = basePath;
        progressDialog = new ProgressDialog(context);
        this.archiveDepth = archiveDepth;
        this.listener = listener;
    }

    private void updateArchive() throws IOException {
        // Example: archive /sdcard/a.zip with basePath /sdcard/a.zip/docs/ gives innerPath /docs/.
        // That prefix replaces each new file's parent folder and slash in its entry name.
        String innerPath = basePath.replace(archiveFile.getAbsolutePath(), "");
        // The new archive is written beside the old one, which stays the source until it is
        // replaced.
        File tempFile = new File(archiveFile.getPath() + ".tmp");
        try {
            // The try-with-resources closes both archives and both files before the rename below.
            // This leaves the temp output complete and the source released when it replaces the
            // archive.
            try (RandomAccessFile archiveRAF = new RandomAccessFile(archiveFile, "r");
                 IInArchive inArchive = SevenZip.openInArchive(null, new RandomAccessFileInStream(archiveRAF));
                 RandomAccessFile outArchiveRAF = new RandomAccessFile(tempFile, "rw")) {
                final IOutUpdateArchive<IOutItemAllFormats> outArchive = inArchive.getConnectedOutArchive();
                // The item count is old entries plus new files, and offset is the last old index.
                // Example: 3 old entries and 2 files give 5 items with offset 2, so indices 0 to 2
                // copy old entries and indices 3 and 4 take files 0 and 1.
                outArchive.updateItems(new RandomAccessFileOutStream(outArchiveRAF), inArchive.getNumberOfItems() + selectedFiles.size(), new CompressCallback(selectedFiles, innerPath, inArchive.getNumberOfItems() - 1));
            }
            // If the rename fails, an IOException reaches runInBackground and the original archive
            // keeps its old content.
            if (!tempFile.renameTo(archiveFile))
                throw new IOException("Cannot replace " + archiveFile);
        } finally {
            // After a successful rename the temp file no longer exists; otherwise this removes the
            // partial or unused output.
            tempFile.delete();
        }
    }

    private void createArchive() throws IOException {
        // Reads the archive behind treeUri and writes the result to a file in the cache, which
        // then replaces the document's content.
        File tempFile = File.createTempFile("update", ".tmp", context.getCacheDir());
        try {
            // No format is passed, so the library detects the archive type from the content.
            try (IInArchive inArchive = SevenZip.openInArchive(null, new ContentInStream(new UriRandomAccess(treeUri, context)));
                 RandomAccessFile outArchiveRAF = new RandomAccessFile(tempFile, "rw")) {
                IOutUpdateArchive<IOutItemAllFormats> outArchive = inArchive.getConnectedOutArchive();
                // An empty prefix places the new files at the archive root under their own names.
                outArchive.updateItems(new RandomAccessFileOutStream(outArchiveRAF), inArchive.getNumberOfItems() + selectedFiles.size(), new CompressCallback(selectedFiles, "", inArchive.getNumberOfItems() - 1));
            }
            try (InputStream in = new FileInputStream(tempFile);
                 OutputStream out = context.getContentResolver().openOutputStream(treeUri, "wt")) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of file, which ends the copy.
                for (int count; (count = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, count);
                }
            }
        } finally {
            tempFile.delete();
        }
    }

    /**
     * A failure is printed and drops the collected results, so onDone reports no added entries.
     */
    protected Void runInBackground(Void... unused) {
        try {
            if (treeUri != null)
                createArchive();
            else updateArchive();
        } catch (Exception e) {
            e.printStackTrace();
            results.clear();
        }
        return null;
    }

    /**
     * Runs on the main thread. The listener gets the added entries, an empty list after a failure,
     * before the dialog is closed.
     */
    protected void onDone(Void unused) {
        super.onPostExecute(unused);
        listener.onItemsLoaded(results);
        progressDialog.dismiss();
    }

    /**
     * Opens archiveFile and scans every item for a path equal to entry. Any exception yields
     * false. The archive is reopened on every call, and buildItem may call this several times for
     * one file.
     */
    public boolean archiveContainsEntry(String entry) {
        // Retrieve all entries, compare the desired one
        File mInFile = archiveFile;
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(mInFile, "r")) {
            String fileName = mInFile.getName();
            // With no dot in the name, lastIndexOf gives -1, substring throws, and the result is
            // false.
            String ext = fileName.substring(fileName.lastIndexOf("."));
            ArchiveFormat format = null;
            // Extensions other than these four, including .rar at this point, leave format null.
            switch (ext) {
                case ".7z":
                    format = ArchiveFormat.SEVEN_ZIP;
                    break;
                case ".zip":
                    format = ArchiveFormat.ZIP;
                    break;
                case ".tar":
                    format = ArchiveFormat.TAR;
                    break;
                case ".bzip2":
                    format = ArchiveFormat.BZIP2;
                    break;
            }
            // A .rar file is probed as RAR first, then as RAR5. When both fail, format stays null.
            if (ext.equals(".rar")) {
                try {
                    IInArchive rarArchive = SevenZip.openInArchive(ArchiveFormat.RAR, new RandomAccessFileInStream(randomAccessFile));
                    ISimpleInArchive simpleInArch = rarArchive.getSimpleInterface();
                    simpleInArch.getNumberOfItems();
                    rarArchive.close();
                    format = ArchiveFormat.RAR;
                } catch (Exception e) {
                    try {
                        IInArchive rar5Archive = SevenZip.openInArchive(ArchiveFormat.RAR5, new RandomAccessFileInStream(randomAccessFile));
                        ISimpleInArchive simpleInArch = rar5Archive.getSimpleInterface();
                        simpleInArch.getNumberOfItems();
                        rar5Archive.close();
                        format = ArchiveFormat.RAR5;
                    } catch (Exception e1) {
                    }
                }
            }
            // A null format lets the library detect the type from the content.
            try (IInArchive mInArchive = SevenZip.openInArchive(format, new RandomAccessFileInStream(randomAccessFile))) {
                ISimpleInArchive simpleInArchive = mInArchive.getSimpleInterface();
                for (ISimpleInArchiveItem item : simpleInArchive.getArchiveItems()) {
                    // The comparison is exact and case-sensitive.
                    if (item.getPath().equals(entry))
                        return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Maps output indices to items. Indices up to offset reuse source entries; higher ones are
     * built from files, and each one built also adds a FileItem to results.
     */
    public class CompressCallback implements IOutCreateCallback<IOutItemAllFormats> {
        private final List<File> files;
        String prefix;
        /**
         * Index of the last source entry, which is the old count minus one. For an empty archive
         * it is -1, so every index maps to a new file.
         */
        private int offset;

        CompressCallback(List<File> files, String prefix, int offset) {
            this.files = files;
            this.offset = offset;
            this.prefix = prefix;
        }

        public IOutItemAllFormats buildItem(int index, OutItemFactory<IOutItemAllFormats> factory) throws SevenZipException {
            if (index > offset) {
                IOutItemAllFormats item = factory.createOutItem();
                // index - offset - 1 turns the output index into the position in files.
                item.setPropertyIsDir(files.get(index - offset - 1).isDirectory());
                item.setDataSize(Long.valueOf(files.get(index - offset - 1).length()));
                String mainDir = files.get(index - offset - 1).getParentFile().getAbsolutePath();
                // Example: /sdcard/pics/b.jpg with prefix "docs/" has parent /sdcard/pics, so the
                // entry becomes docs/b.jpg.
                String entry = files.get(index - offset - 1).getAbsolutePath().replace(mainDir + "/", prefix);
                // Only files are renamed on a clash, and clashes are checked against the source
                // archive's entries. A folder keeps its name.
                if (!files.get(index - offset - 1).isDirectory() && archiveContainsEntry(entry)) {
                    int countDuplicate = 1;
                    // Example: if docs/a.txt is taken, docs/a(1).txt is tried. If that is taken
                    // too, the (1) is stripped and docs/a(2).txt is tried, and so on. A name
                    // without an extension, such as notes, becomes notes(1).
                    while (archiveContainsEntry(entry)) {
                        String fileName = entry;
                        // A name with no extension gets its number at the end.
                        String ext = fileName.lastIndexOf(".") > fileName.lastIndexOf("/") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                        if (countDuplicate > 1) {
                            fileName = fileName.substring(0, fileName.lastIndexOf("(" + (countDuplicate - 1) + ")" + ext)) + ext;
                        }
                        fileName = fileName.substring(0, fileName.lastIndexOf(ext)) + "(" + countDuplicate + ")" + ext;
                        entry = fileName;
                        countDuplicate++;
                    }
                }
                setItemPath(item, entry);
                item.setPropertyLastModificationTime(new Date(files.get(index - offset - 1).lastModified()));
                // Records the entry as it was written, including a renamed path, and tags it with
                // the archive level it was added at.
                FileItem fileItem = new FileItem(item.getPropertyPath(), item.getPropertyPath(), item.getPropertyLastModificationTime(), item.getDataSize(), item.getPropertyIsDir(), false);
                fileItem.archiveDepth = archiveDepth;
                results.add(fileItem);
                return item;
            }
            // Source entries are taken from the connected input archive by index.
            return factory.createOutItem(index);
        }

        /**
         * Exceptions from the lookup or the call are printed, and the item is left without the new
         * path.
         */
        void setItemPath(IOutItemBase item, String path) {
            // the path setter is looked up on the item's runtime class
            try {
                Method method = item.getClass().getMethod("setPropertyPath", String.class);
                method.invoke(item, path);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public IOutItemAllFormats getItemInformation(int index, OutItemFactory<IOutItemAllFormats> outItemFactory) throws SevenZipException {
            return buildItem(index, outItemFactory);
        }

        @Override
        public ISequentialInStream getStream(int i) throws SevenZipException {
            try {

                // Streams are opened only for appended files; source entries get null.
                if (i > offset) {
                    Log.d("dev.log", "getStream: " + i + "/" + (files.size() + offset));
                    RandomAccessFile randomAccessFile = new RandomAccessFile(files.get(i - offset - 1), "r");
                    return new RandomAccessFileInStream(randomAccessFile);
                }
            } catch (FileNotFoundException e) {
                // A missing file becomes a SevenZipException, which ends updateItems and reaches
                // the catch in runInBackground.
                throw new SevenZipException(e);
            }
            return null;
        }

        @Override
        public void setOperationResult(boolean b) {

        }

        @Override
        public void setTotal(long l) {

        }

        @Override
        public void setCompleted(long l) {

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before the work starts. The dialog can be dismissed with back
        // but not by touching outside it.
        progressDialog.setMessage(context.getString(R.string.compressing) + "...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();  // show dialog
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runInBackground(voids);
    }

    @Override
    protected void onPostExecute(Void unused) {
        onDone(unused);
    }
}
