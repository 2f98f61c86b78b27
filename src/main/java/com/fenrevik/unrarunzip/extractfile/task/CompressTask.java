/*
 * Compresses the items a user selected into a ZIP, 7z or TAR archive on an AsyncTask worker
 * thread, using the 7-Zip-JBinding library, and writes the result either to a plain directory path
 * or into a Storage Access Framework document tree. doInBackground flattens the selection into a
 * list of leaf files and empty folders, then hands it to compressToDocument or compressToFile.
 * Each of these opens an archiver whose per-format callback describes every entry and opens its
 * data stream. Every stream opened advances the shared processedCount against totalCount and
 * publishes a percentage, which goes to the callback or out as a broadcast. Failures are recorded
 * in errorMessage, which onPostExecute turns into onError or onSuccess, and the cancel hooks
 * delete the partly written archive.
 */
package com.fenrevik.unrarunzip.extractfile.task;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.callback.TaskCallback;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.ultilities.ContentOutStream;
import com.fenrevik.unrarunzip.extractfile.ultilities.UriRandomAccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.IOutCreateArchive;
import net.sf.sevenzipjbinding.IOutCreateCallback;
import net.sf.sevenzipjbinding.IOutItem7z;
import net.sf.sevenzipjbinding.IOutItemAllFormats;
import net.sf.sevenzipjbinding.IOutItemBase;
import net.sf.sevenzipjbinding.IOutItemTar;
import net.sf.sevenzipjbinding.IOutItemZip;
import net.sf.sevenzipjbinding.ISequentialInStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.OutItemFactory;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;

/**
 * Takes no parameters, publishes Integer percentages and returns no result, so the outcome reaches
 * the caller only through errorMessage and the TaskCallback.
 */
public class CompressTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Static, so every instance shares it; it holds the last percentage computed in a getStream,
     * from 0 to 100.
     */
    public static double progressPercent;
    /**
     * Static switch read in onProgressUpdate: true sends progress to the callback, false sends a
     * broadcast; onPostExecute sets it back to false.
     */
    public static boolean runInBackground;
    /**
     * Listing of the output directory, filled only in the path branch of doInBackground before
     * hasFileNamed is used.
     */
    File[] existingFiles;
    /**
     * Stays empty on success; any text here is delivered through onError.
     */
    String errorMessage = "";
    private List<FileItem> selectedItems;
    private String archiveName;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private String extension;
    private Uri targetTreeUri;
    /**
     * The archive document created in tree mode; it is reset to null at the start of
     * compressToDocument and read by the catch block and both cancel hooks to remove it.
     */
    private Uri createdUri;
    /**
     * Counts getStream calls across all callbacks; totalCount is the flattened file count and
     * serves as the denominator of the percentage.
     */
    private int processedCount = 0;
    private int totalCount = 0;
    private TaskCallback progressListener;
    /**
     * Set only by the directory constructor; in tree mode it stays null and is never read.
     */
    private String outputDirectory;
    boolean deleteSourceAfter;
    /**
     * A single Intent with action "compress_process" is reused for every progress broadcast, with
     * its "progress" extra overwritten each time.
     */
    Intent progressIntent;

    /**
     * Tree-mode constructor: outputDirectory stays null and targetTreeUri is non-null, which sends
     * doInBackground down the document branch; extension must carry its leading dot, such as
     * ".zip", to match the switch cases.
     */
    public CompressTask(Context context, List<FileItem> selectedItems, String archiveName, Uri targetTreeUri, String extension,
                        boolean deleteSourceAfter, TaskCallback callback) {
        this.selectedItems = selectedItems;
        this.targetTreeUri = targetTreeUri;
        this.archiveName = archiveName;
        this.context = context;
        this.extension = extension;
        this.deleteSourceAfter = deleteSourceAfter;
        this.progressListener = callback;
        progressIntent = new Intent();
        progressIntent.setAction("compress_process");
    }

    // Bản constructor cho Directory
    public CompressTask(Context context, List<FileItem> selectedItems, String archiveName,
                        String outputDirectory, String extension, boolean deleteSourceAfter,
                        TaskCallback callback) {
        // targetTreeUri is left null here, which is what makes doInBackground take the file-path
        // branch.
        this.selectedItems = selectedItems;
        this.outputDirectory = outputDirectory;
        this.archiveName = archiveName;
        this.context = context;
        this.extension = extension;
        this.deleteSourceAfter = deleteSourceAfter;
        this.progressListener = callback;
        progressIntent = new Intent();
        progressIntent.setAction("compress_process");
    }

    /**
     * Depth-first walk that adds regular files and empty directories, but not non-empty
     * directories. For example, folder a holding b.txt and an empty folder c yields [a/b.txt,
     * a/c], so the empty folder still becomes a directory entry in the archive.
     */
    private void collectFiles(File directoryOrFile, List<File> resultList) {
        if (directoryOrFile == null) return;
        if (directoryOrFile.isDirectory()) {
            final File[] children = directoryOrFile.listFiles();
            // A directory with no children is kept as its own entry; otherwise only its
            // descendants are added.
            if (children.length == 0
            ) resultList.add(directoryOrFile);
            else {
                for (File child : children) {
                    collectFiles(child, resultList);
                }
            }
        } else {
            resultList.add(directoryOrFile);
        }
    }

    /**
     * Creates an archive from the given list of files, with the specified name in the target SAF directory.
     * Supports TAR, ZIP and 7Z formats.
     */
    private void compressToDocument(List<File> files, String baseName, Uri targetTreeUri, String basePath) {
        // Runs only on API 21 and above, where tree document URIs exist; doInBackground already
        // returns before reaching this on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int numFiles;
            IOutCreateCallback archiverCallback;

            IOutCreateArchive<IOutItemAllFormats> archiver = null;
            try {
                // Cleared first so that the catch block and the cancel hooks only ever delete a
                // document created by this run.
                createdUri = null;
                ContentResolver resolver = context.getContentResolver();
                List<UriPermission> treePermissions = context.getContentResolver().getPersistedUriPermissions();
                Uri baseTreeUri = treePermissions.get(0).getUri();

                // Matches the three dotted extensions; each case creates the target document,
                // opens the matching archiver and streams into the new document.
                switch (extension) {
                    case ".zip":
                        // Creates the archive inside the chosen tree with the MIME type
                        // MimeTypeMap gives for "zip", and baseName as the display name.
                        createdUri = DocumentsContract.createDocument(resolver, targetTreeUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip"), baseName);
                        archiver = SevenZip.openOutArchive(ArchiveFormat.ZIP);
                        // The archiver writes through ContentOutStream wrapped around
                        // UriRandomAccess on the newly created document.
                        ContentOutStream output = new ContentOutStream(new UriRandomAccess(createdUri,context));
                        numFiles = files.size();
                        // The separator is appended so that the callbacks strip the whole folder
                        // prefix: with basePath /sdcard/Docs, the file /sdcard/Docs/a/b.txt
                        // becomes the entry a/b.txt.
                        archiverCallback = new ZipCreateCallback(files, basePath + File.separator);
                        // Blocks while the library calls back into getItemInformation and
                        // getStream for each index from 0 to numFiles - 1, until the archive has
                        // been written.
                        archiver.createArchive(output, numFiles, archiverCallback);
                        break;
                    case ".7z":
                        // Passes "7z" as the MIME type; the display name gets its extension from
                        // the renameDocument call after the archive is closed.
                        createdUri = DocumentsContract.createDocument(resolver, targetTreeUri, "7z", baseName);
                        archiver = SevenZip.openOutArchive(ArchiveFormat.SEVEN_ZIP);
                        ContentOutStream output7zip = new ContentOutStream(new UriRandomAccess(createdUri,context));
                        numFiles = files.size();
                        archiverCallback = new SevenZipCreateCallback(files, basePath + File.separator);
                        archiver.createArchive(output7zip, numFiles, archiverCallback);
                        break;
                    case ".tar":
                        createdUri = DocumentsContract.createDocument(resolver, targetTreeUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension("tar"), baseName);
                        archiver = SevenZip.openOutArchive(ArchiveFormat.TAR);
                        ContentOutStream outputTar = new ContentOutStream(new UriRandomAccess(createdUri,context));
                        numFiles = files.size();
                        archiverCallback = new TarCreateCallback(files, basePath + File.separator);
                        archiver.createArchive(outputTar, numFiles, archiverCallback);
                        break;
                }

                // Đóng archiver
                archiver.close();

                // Reached only when createArchive and close did not throw, so a failed compression
                // leaves the originals in place; each selected item is removed by its documentId.
                if (deleteSourceAfter) {
                    for (FileItem item : selectedItems) {
                        deleteDocument(item.documentId);
                    }
                }
                // Đổi tên file nếu .7z
                if (extension.equals(".7z")) {
                    // Renames the finished document to baseName + ".7z", because it was created
                    // without a MIME type that maps to that extension.
                    DocumentsContract.renameDocument(resolver, createdUri, baseName + ".7z");
                }

            } catch (IOException e) {
                e.printStackTrace();
                // The erro string resource is combined with the exception text; a non-empty
                // errorMessage makes onPostExecute call onError.
                errorMessage = context.getString(R.string.erro) + e.getMessage();
                // The partial archive is closed and removed.
                try {
                    if (archiver != null) archiver.close();
                    if (createdUri != null) DocumentsContract.deleteDocument(context.getContentResolver(), createdUri);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    /**
     * Writes the archive to targetDir/baseName + extension; for example "/sdcard/Out", "photos"
     * and ".zip" give /sdcard/Out/photos.zip. By then doInBackground may already have added a
     * "(n)" suffix to baseName.
     */
    private void compressToFile(List<File> files, String baseName, String targetDir, String basePath) {
        File archiveFile = new File(targetDir + "/" + baseName + this.extension);
        IOutCreateArchive<IOutItemAllFormats> archiver = null;
        // Mode "rw" creates the file if it is missing, and try-with-resources closes it even when
        // createArchive throws.
        try (RandomAccessFile outStream = new RandomAccessFile(archiveFile, "rw")) {
            RandomAccessFileOutStream output;
            int numFiles;
            IOutCreateCallback archiverCallback;

            switch (extension) {
                case ".zip":
                    archiver = SevenZip.openOutArchive(ArchiveFormat.ZIP);
                    output = new RandomAccessFileOutStream(outStream);
                    numFiles = files.size();
                    archiverCallback = new ZipCreateCallback(files, basePath + File.separator);
                    archiver.createArchive(output, numFiles, archiverCallback);
                    break;
                case ".7z":
                    archiver = SevenZip.openOutArchive(ArchiveFormat.SEVEN_ZIP);
                    output = new RandomAccessFileOutStream(outStream);
                    numFiles = files.size();
                    archiverCallback = new SevenZipCreateCallback(files, basePath + File.separator);
                    archiver.createArchive(output, numFiles, archiverCallback);

                    break;
                case ".tar":
                    archiver = SevenZip.openOutArchive(ArchiveFormat.TAR);
                    output = new RandomAccessFileOutStream(outStream);
                    numFiles = files.size();
                    archiverCallback = new TarCreateCallback(files, basePath + File.separator);
                    archiver.createArchive(output, numFiles, archiverCallback);
                    break;
            }

            archiver.close();
            outStream.close();
            // Sources are deleted only after a successful write, by path and recursively, so whole
            // selected folders go as well.
            if (deleteSourceAfter) {
                for (FileItem item : selectedItems) {
                    deleteRecursively(new File(item.path));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ERRO", "erro compress 7zip : " + e.getMessage());
            errorMessage = context.getString(R.string.erro) + e.getMessage();
            // The partial archive is closed and removed.
            try {
                if (archiver != null) archiver.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            archiveFile.delete();
        }
    }

    /**
     * Checks if a file with the given name exists in the list of existing files.
     */
    private boolean hasFileNamed(String fileName) {
        // Needs existingFiles to be non-null, which doInBackground checks before calling this; the
        // comparison is an exact, case-sensitive name match.
        for (File file : existingFiles
        ) {
            if (file.getName().equals(fileName)) return true;
        }
        return false;
    }

    /**
     * Resolves documentId against the first persisted tree permission and deletes that document; a
     * FileNotFoundException is only printed, so a failed delete does not fail the task.
     */
    private void deleteDocument(String documentId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<UriPermission> treePermissions = context.getContentResolver().getPersistedUriPermissions();
            Uri baseTreeUri = treePermissions.get(0).getUri();
            Uri tempTarget = DocumentsContract.buildDocumentUriUsingTree(baseTreeUri, documentId);
            try {
                if (DocumentsContract.deleteDocument(context.getContentResolver(), tempTarget))
                    Log.d("jordan.k", "delete success ");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            errorMessage = context.getString(R.string.noti_kitkat);
            // Cancelling makes AsyncTask run onCancelled instead of onPostExecute, so the error is
            // not reported through onError.
            cancel(true);
        }
    }

    /**
     * Lists the children of rootDocumentId in the first persisted tree, recursing into subfolders,
     * and turns each leaf into a File. Unlike collectFiles, an empty folder adds nothing. Any
     * exception is printed and the entries gathered so far are returned.
     */
    private List<File> listDocumentFiles(String rootDocumentId) {
        List<File> resultList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<UriPermission> treePermissions = context.getContentResolver().getPersistedUriPermissions();
            Uri baseTreeUri = treePermissions.get(0).getUri();
            Uri targetUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                    baseTreeUri, rootDocumentId);
            // Only the document id is queried; whether a child is a folder is checked afterwards
            // through DocumentFile.
            String[] projection = new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            };
            try {
                try (
                        Cursor cursor = context.getContentResolver().query(targetUri, projection,
                                null, null, null)) {
                    // A null cursor is treated as a folder with no children.
                    while (cursor != null && cursor.moveToNext()) {
                        String documentId = cursor.getString(cursor.getColumnIndex(
                                DocumentsContract.Document.COLUMN_DOCUMENT_ID));

                        Uri tempTarget = DocumentsContract.buildDocumentUriUsingTree(baseTreeUri, documentId);
                        DocumentFile documentFile = DocumentFile.fromSingleUri(context, tempTarget);
                        // Subfolders are expanded recursively by their document id, so the result
                        // holds only non-folder documents.
                        if (documentFile.isDirectory()) {
                            resultList.addAll(listDocumentFiles(documentId));
                        } else {
                            // Each document is turned into a filesystem File through
                            // FileUtils.getPathFromUri, because the archive callbacks read sources
                            // with RandomAccessFile.
                            resultList.add(new File(FileUtils.getPathFromUri(context, tempTarget)));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            errorMessage = context.getString(R.string.noti_kitkat);
            cancel(true);
        }

        return resultList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Builds the flat file list and picks the output branch. basePath ends up as the parent of the
     * last selected item, so with /sdcard/Docs/a and /sdcard/Docs/b.txt selected, every entry is
     * named relative to /sdcard/Docs.
     */
    protected Void doInBackground(Void... voids) {
        List<File> files = new ArrayList<>();

        String basePath = null;
        if (targetTreeUri != null) {
            // Tree URIs need API 21; returning here leaves errorMessage set for onPostExecute to
            // report.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                errorMessage = context.getString(R.string.noti_kitkat);
                return null;
            }

            for (FileItem item : selectedItems) {
                List<UriPermission> treePermissions = context.getContentResolver().getPersistedUriPermissions();
                // As in listDocumentFiles and deleteDocument, the first persisted permission is
                // taken as the tree root.
                Uri baseTreeUri = treePermissions.get(0).getUri();
                // As in deleteDocument, item.documentId is passed as the document id inside the
                // first persisted tree.
                Uri tempTarget = DocumentsContract.buildDocumentUriUsingTree(baseTreeUri, item.documentId);
                // The resolved path decides whether the item is a folder to expand and supplies
                // its parent folder for basePath.
                File file = new File(FileUtils.getPathFromUri(context, tempTarget));
                if (file.isDirectory()) {
                    files.addAll(listDocumentFiles(item.documentId));
                } else {
                    files.add(file);
                }
                File parentFolder = file.getParentFile();
                basePath = parentFolder.getAbsolutePath();
            }

            // Also the denominator of the progress percentage; zero files skips compression, which
            // avoids dividing by zero in getStream.
            totalCount = files.size();
            if (totalCount > 0) {
                compressToDocument(files, archiveName, targetTreeUri, basePath);
            } else {
                // A literal message rather than a string resource; it still routes the result to
                // onError.
                errorMessage = "Directory is Empty File";
            }
        } else {
            // Path mode: folders are walked with collectFiles, so empty subfolders are kept as
            // entries.
            for (FileItem item : selectedItems) {
                File file = new File(item.path);
                if (file.isDirectory()) {
                    collectFiles(file, files);
                } else {
                    files.add(file);
                }
                File parentFolder = file.getParentFile();
                basePath = parentFolder.getAbsolutePath();
            }

            totalCount = files.size();
            if (totalCount > 0) {
                File targetFolder = new File(outputDirectory);
                // Existing names in the output folder, so a new archive does not reuse a name
                // already present.
                existingFiles = targetFolder.listFiles();
                if (existingFiles != null) {
                    // The outer loop only decides whether renaming is needed and breaks after one
                    // pass. For example, with doc.zip and doc(1).zip present, "doc" becomes
                    // "doc(1)", which is taken, then "doc(2)", which is free.
                    for (File existingFile : existingFiles) {
                        if (hasFileNamed(archiveName + extension)) {
                            int index = 1;
                            String copySuffix = "";
                            while (hasFileNamed(archiveName + extension)) {
                                if (index > 1)
                                    archiveName = archiveName.substring(0, archiveName.lastIndexOf("(" + (index - 1) + ")"));
                                copySuffix = "(" + index + ")";
                                archiveName = archiveName + copySuffix;
                                index++;
                            }
                            break;
                        }
                    }
                }
                // A failure sets errorMessage, so onPostExecute reports it instead of success.
                try {
                    compressToFile(files, archiveName, outputDirectory, basePath);
                } catch (Exception e) {
                    Log.e("ERRO", "erro compress 7zip : " + e.getMessage());
                    errorMessage = context.getString(R.string.erro) + e.getMessage();
                }
            } else {
                errorMessage = "Directory is Empty File";
            }
        }

        return null;
    }

    // Helper method to recursively delete directories
    void deleteRecursively(File file) {
        // Children are deleted before their folder because File.delete only removes empty
        // directories; delete results are ignored.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * getStream reports through publishProgress, so this runs on the main thread. Run in the
     * background, progress goes to the callback; otherwise a "compress_process" broadcast carries
     * it in the "progress" extra.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first published value is used; each getStream call publishes exactly one.
        int progress = values[0];
        if (runInBackground) {
            progressListener.onProgress(progress);
        } else {
            progressIntent.putExtra("progress", progress);
            context.sendBroadcast(progressIntent);
            Log.e("valueszip", "onProgressUpdate: " + String.valueOf(progress));
        }
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // An empty errorMessage means success; runInBackground is reset so the next task reports
        // through broadcasts unless it is set again.
        if (errorMessage.length() > 0) {
            progressListener.onError(errorMessage);
        } else progressListener.onSuccess();
        runInBackground = false;
    }

    /**
     * Supplies TAR entries to createArchive. The index the library passes selects a file in
     * sourceFiles, the same list whose size was passed as the item count. Because processedCount
     * and totalCount belong to the enclosing task, progress is counted per file across the run.
     */
    public class TarCreateCallback implements IOutCreateCallback<IOutItemTar> {
        private final List<File> sourceFiles;
        private final String basePath;

        TarCreateCallback(List<File> sourceFiles, String basePath) {
            this.sourceFiles = sourceFiles;
            this.basePath = basePath;
        }

        public IOutItemTar createTarItem(int index, OutItemFactory<IOutItemTar> outItemFactory) {
            IOutItemTar entry = outItemFactory.createOutItem();
            // The size, directory flag and modification time come straight from the File, so
            // entries for empty folders carry the directory flag.
            entry.setPropertyIsDir(sourceFiles.get(index).isDirectory());
            entry.setDataSize(sourceFiles.get(index).length());
            // The prefix passed in is removed, so "/sdcard/Docs/" turns "/sdcard/Docs/a/b.txt"
            // into the entry path "a/b.txt".
            setItemPath(entry, sourceFiles.get(index).getAbsolutePath().replace(basePath, ""));
            entry.setPropertyLastModificationTime(new Date(sourceFiles.get(index).lastModified()));
            return entry;
        }

        /**
         * Looks up a public setPropertyPath(String) on the item's runtime class and calls it. If
         * the lookup or the call fails, the stack trace is printed and the entry keeps no explicit
         * path.
         */
        void setItemPath(IOutItemBase item, String path) {
            try {
                Method setPath = item.getClass().getMethod("setPropertyPath", String.class);
                setPath.invoke(item, path);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * Each item description is built on demand from the index passed in.
         */
        @Override
        public IOutItemTar getItemInformation(int index, OutItemFactory<IOutItemTar> outItemFactory) {
            return createTarItem(index, outItemFactory);
        }

        /**
         * Left empty: progress comes from file counts in getStream rather than from the byte
         * totals reported here.
         */
        @Override
        public void setCompleted(long completed) {
        }

        @Override
        public void setOperationResult(boolean operationResultOk) {
        }

        /**
         * Runs on the worker thread each time the library wants an entry's data, so progress moves
         * once per file. With 4 files the percentages are 25, 50, 75 and 100, published as 24, 49,
         * 74 and 99, and Math.max keeps the value from going below zero.
         */
        public ISequentialInStream getStream(int index) throws SevenZipException {
            try {
                processedCount++;
                progressPercent = ((double) processedCount / (double) totalCount) * 100;
                publishProgress(Math.max((int) progressPercent - 1, 0));
                Log.d("jordan.k", "getStream Tar: " + index + "/" + sourceFiles.size());
                // Opened read-only; a missing file is wrapped in SevenZipException, which the
                // library raises from createArchive and which leads the caller to its error
                // handling.
                return new RandomAccessFileInStream(new RandomAccessFile(sourceFiles.get(index), "r"));
            } catch (FileNotFoundException fileNotFoundException) {
                throw new SevenZipException(fileNotFoundException);
            }
        }

        @Override
        public void setTotal(long total) {
        }
    }

    /**
     * Same flow as TarCreateCallback, but builds 7z items and logs reflection and open failures
     * under the ERRO tag.
     */
    public class SevenZipCreateCallback implements IOutCreateCallback<IOutItem7z> {
        private final List<File> sourceFiles;
        private final String basePath;

        SevenZipCreateCallback(List<File> sourceFiles, String basePath) {
            this.sourceFiles = sourceFiles;
            this.basePath = basePath;
        }

        /**
         * Directory flag, size, relative path and modification time are taken from the file at
         * this index.
         */
        public IOutItem7z create7zItem(int index, OutItemFactory<IOutItem7z> outItemFactory) {
            IOutItem7z entry = outItemFactory.createOutItem();
            entry.setPropertyIsDir(sourceFiles.get(index).isDirectory());
            entry.setDataSize(sourceFiles.get(index).length());
            setItemPath(entry, sourceFiles.get(index).getAbsolutePath().replace(basePath, ""));
            entry.setPropertyLastModificationTime(new Date(sourceFiles.get(index).lastModified()));
            return entry;
        }

        /**
         * Reflective path setter; failures are printed and logged, and the entry is left without
         * an explicit path.
         */
        void setItemPath(IOutItemBase item, String path) {
            try {
                Method setPath = item.getClass().getMethod("setPropertyPath", String.class);
                setPath.invoke(item, path);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.e("ERRO", "erro compress 7zip : " + e.getMessage());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Log.e("ERRO", "erro compress 7zip : " + e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Log.e("ERRO", "erro compress 7zip : " + e.getMessage());
            }
        }

        /**
         * Called by the library for each index from 0 to the item count minus 1.
         */
        @Override
        public IOutItem7z getItemInformation(int index, OutItemFactory<IOutItem7z> outItemFactory) {
            return create7zItem(index, outItemFactory);
        }

        @Override
        public void setCompleted(long completed) {
        }

        @Override
        public void setOperationResult(boolean operationResultOk) {
        }

        /**
         * Shares the task's counters with the other callbacks; publishes one value below the
         * computed percentage, never below zero.
         */
        public ISequentialInStream getStream(int index) throws SevenZipException {
            try {
                processedCount++;
                progressPercent = ((double) processedCount / (double) totalCount) * 100;
                publishProgress(Math.max((int) progressPercent - 1, 0));
                Log.d("jordan.k", "getStream 7z: " + index + "/" + sourceFiles.size());
                return new RandomAccessFileInStream(new RandomAccessFile(sourceFiles.get(index), "r"));
            } catch (FileNotFoundException fileNotFoundException) {
                Log.e("ERRO", "erro compress 7zip : " + fileNotFoundException.getMessage());
                throw new SevenZipException(fileNotFoundException);
            }
        }

        @Override
        public void setTotal(long total) {
        }
    }

    /**
     * Same flow as the other two callbacks, producing ZIP items.
     */
    public class ZipCreateCallback implements IOutCreateCallback<IOutItemZip> {
        private final List<File> sourceFiles;
        private final String basePath;

        ZipCreateCallback(List<File> sourceFiles, String basePath) {
            this.sourceFiles = sourceFiles;
            this.basePath = basePath;
        }

        /**
         * Entry attributes come from the File at this index, with basePath stripped from the
         * absolute path to form the entry name.
         */
        public IOutItemZip createZipItem(int index, OutItemFactory<IOutItemZip> outItemFactory) {
            IOutItemZip entry = outItemFactory.createOutItem();
            entry.setPropertyIsDir(sourceFiles.get(index).isDirectory());
            entry.setDataSize(sourceFiles.get(index).length());
            setItemPath(entry, sourceFiles.get(index).getAbsolutePath().replace(basePath, ""));
            entry.setPropertyLastModificationTime(new Date(sourceFiles.get(index).lastModified()));
            return entry;
        }

        /**
         * Reflective call to setPropertyPath; any failure is printed and the entry is left without
         * an explicit path.
         */
        void setItemPath(IOutItemBase item, String path) {
            try {
                Method setPath = item.getClass().getMethod("setPropertyPath", String.class);
                setPath.invoke(item, path);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * Item descriptions are created lazily, one per index the library asks for.
         */
        @Override
        public IOutItemZip getItemInformation(int index, OutItemFactory<IOutItemZip> outItemFactory) {
            return createZipItem(index, outItemFactory);
        }

        @Override
        public void setCompleted(long completed) {
        }

        @Override
        public void setOperationResult(boolean operationResultOk) {
        }

        /**
         * Increments the shared count and publishes progress before opening the file read-only; a
         * missing file becomes a SevenZipException.
         */
        public ISequentialInStream getStream(int index) throws SevenZipException {
            try {
                processedCount++;
                progressPercent = ((double) processedCount / (double) totalCount) * 100;
                publishProgress(Math.max((int) progressPercent - 1, 0));
                Log.d("jordan.k", "getStream Zip: " + index + "/" + sourceFiles.size());
                return new RandomAccessFileInStream(new RandomAccessFile(sourceFiles.get(index), "r"));
            } catch (FileNotFoundException fileNotFoundException) {
                throw new SevenZipException(fileNotFoundException);
            }
        }

        @Override
        public void setTotal(long total) {
        }
    }

    /**
     * Removes the partly written archive: in tree mode the document stored in createdUri,
     * otherwise the file in outputDirectory.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (targetTreeUri != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DocumentsContract.deleteDocument(context.getContentResolver(), createdUri);
                } else {
                    errorMessage = context.getString(R.string.noti_kitkat);
                    cancel(true);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // archiveName already carries any "(n)" suffix added in doInBackground, so this points
            // at the file this task wrote.
            File createdFile = new File(outputDirectory + "/" + archiveName + extension);
            createdFile.delete();
        }
    }

    /**
     * Called on the main thread in place of onPostExecute when the task was cancelled; it performs
     * the same removal as onCancelled().
     */
    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        if (targetTreeUri != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DocumentsContract.deleteDocument(context.getContentResolver(),createdUri);
                } else {
                    errorMessage = context.getString(R.string.noti_kitkat);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            File createdFile = new File(outputDirectory + "/" + archiveName + extension);
            createdFile.delete();
        }

    }
}
