/*
 * Shows a browsable list of files or storage-access documents, with a horizontal path bar above
 * it, and keeps track of what the user picks. The current location is always the last entry of
 * pathStack. Each navigation step pushes or pops that stack, then starts an AsyncTask whose
 * callback refills items and visibleItems and calls fileAdapter.refresh(). Filesystem folders load
 * through the PickerUtils browse tasks. Entries that carry a documentId load through
 * FileLoader.LoadTask, using the first persisted URI permission's tree. onCreateView restores the
 * settings and calls loadContentForMode; setupFileList and setupPathBar must run before any
 * callback refreshes an adapter or moves the path bar.
 */
package com.android.picker.Picker.explorer;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.UriPermission;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.picker.Picker.FileLoader;
import com.android.picker.Picker.FilesLoadedListener;
import com.android.picker.Picker.FilesUpdatedListener;
import com.android.picker.Picker.PickerUtils;
import com.android.picker.Picker.StorageConstants;
import com.android.picker.Picker.StorageUtils;
import com.android.picker.Picker.activities.OpenPicker;
import com.android.picker.Picker.adapter.FileListAdapter;
import com.android.picker.Picker.adapter.TopNavAdapter;
import com.android.picker.Picker.listener.SelectedPathsProvider;
import com.android.picker.Picker.listener.ItemClickListener;
import com.android.picker.Picker.listener.ItemSelectionListener;
import com.android.picker.Picker.listener.OnPathClickListener;
import com.android.picker.Picker.listener.PathProvider;
import com.android.picker.Picker.model.FileItem;
import com.android.picker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileExplorerFragment extends Fragment implements PathProvider, SelectedPathsProvider {
    /**
     * Entries of the current location. setupFileList hands this list to the adapter, and every
     * loader callback refills it before calling fileAdapter.refresh().
     */
    public List<FileItem> items = new ArrayList<>();
    /**
     * Refilled together with items on every load and never filtered in this class, so after each
     * callback it holds the same entries as items.
     */
    public List<FileItem> visibleItems = new ArrayList<>();

    TopNavAdapter pathAdapter;
    public List<List<FileItem>> navigationHistory = new ArrayList<List<FileItem>>();

    /**
     * Picked entries. Outside choose_file mode, a tap replaces them with one item and a long-click
     * selection appends one; getSelectedPaths maps them to their paths.
     */
    List<FileItem> selectedItems = new ArrayList<>();

    public FileListAdapter fileAdapter;
    /**
     * Passed to every browse task and to the item-click handlers.
     */
    boolean foldersOnly = false;
    /**
     * Chooses the document tree over plain paths at start-up, and SAF document creation in the
     * new-folder dialog.
     */
    boolean useSaf = false;

    /**
     * Tested by loadContentForMode and the item-click handler against choose_folder, choose_file,
     * choose_music, choose_video and choose_picture.
     */
    String pickMode;

    /**
     * Compared with "audio" to choose FileBrowseTask over FilterBrowseTask. equals is called on
     * it, so it must be non-null before a folder is opened or the content is loaded.
     */
    String filterType;
    String initialPath = StorageConstants.externalStoragePath;
    /**
     * Path bar model shared with TopNavAdapter. Index 0 is the outermost folder and the last entry
     * is the current location, which getCurrentPath, the new-folder dialog and Back all read.
     */
    public ArrayList<FileItem> pathStack = new ArrayList<>();
    RecyclerView fileListView;
    RecyclerView pathListView;
    RelativeLayout topLayout;

    public FileExplorerFragment(){
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so these arguments
     * are also kept in the fragment's arguments, which onCreateView reads back.
     */
    @SuppressLint("ValidFragment")
    public FileExplorerFragment(Boolean isFolderPicker,
                                String pickMode,
                                String initialPath,
                                String filterType, boolean useSaf) {
        this.foldersOnly = isFolderPicker;
        this.initialPath = initialPath;
        this.filterType = filterType;
        this.pickMode = pickMode;
        this.useSaf = useSaf;
        Bundle arguments = new Bundle();
        arguments.putBoolean("foldersOnly", isFolderPicker);
        arguments.putString("pickMode", pickMode);
        arguments.putString("initialPath", initialPath);
        arguments.putString("filterType", filterType);
        arguments.putBoolean("useSaf", useSaf);
        setArguments(arguments);
    }

    /**
     * Reloads the list for a filesystem path and leaves pathStack untouched. The lists are cleared
     * only inside the callback, so the old entries stay on screen until the new ones arrive.
     */
    private void loadFiles(String path) {
        new PickerUtils.FilterBrowseTask(getActivity(),
                new File(path),
                foldersOnly, filterType, new FilesLoadedListener() {
            @Override
            public void onFilesLoaded(List<FileItem> files) {
                super.onFilesLoaded(files);
                items.clear();
                visibleItems.clear();
                items.addAll(files);
                visibleItems.addAll(items);
                fileAdapter.refresh();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Moves the path bar first: a pop for the back entry, a push otherwise. It then empties both
     * lists at once and browses selected.path, even when isBack is true.
     */
    private void openItem(FileItem selected, Boolean isBack, Boolean foldersOnly){
        if (isBack) {
            popPath();
        } else {
            pushPath(selected);
        }

        items.clear();
        visibleItems.clear();
        if (filterType.equals("audio")){
            File current = new File(selected.path);
            new PickerUtils.FileBrowseTask(getActivity(), current, foldersOnly, filterType, new FilesLoadedListener() {
                @Override
                public void onFilesLoaded(List<FileItem> files) {
                    super.onFilesLoaded(files);
                    items.addAll(files);
                    visibleItems.addAll(items);
                    fileAdapter.refresh();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            File current = new File(selected.path);
            // execute() runs the task on AsyncTask's default serial executor, whereas the audio
            // branch above uses the thread pool.
            new PickerUtils.FilterBrowseTask(getActivity(), current, foldersOnly, filterType, new FilesLoadedListener() {
                @Override
                public void onFilesLoaded(List<FileItem> files) {
                    super.onFilesLoaded(files);
                    items.addAll(files);
                    visibleItems.addAll(items);
                    fileAdapter.refresh();
                }
            }).execute();
        }

    }

    /**
     * Reloads the list for documentId. grandParentDocId is taken from index size-2 of pathStack:
     * with three entries that is index 1, and with two or fewer it stays null.
     */
    private void loadDocuments(final String documentId) {

        String grandParentDocId = null;
        if (pathStack.size() > 2) {
            grandParentDocId = pathStack.get(pathStack.size() - 2).documentId;
        }
        new FileLoader.LoadTask(getActivity(),
                getActivity().getContentResolver(),
                documentId,
                grandParentDocId,
                new FilesUpdatedListener() {
                    @Override
                    public void onFilesUpdated(List<FileItem> docFiles) {
                        super.onFilesUpdated(docFiles);

                        items.clear();
                        visibleItems.clear();
                        items.addAll(docFiles);
                        visibleItems.addAll(items);
                        fileAdapter.refresh();

                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    //SETUP FILE ADAPTER
    private void setupFileList() {
        // Creates fileAdapter, so it must run before any loader callback calls
        // fileAdapter.refresh().
        RecyclerView.LayoutManager mediaLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        fileListView.addItemDecoration(dividerItemDecoration);
        fileListView.setLayoutManager(mediaLayoutManager);
        fileAdapter = new FileListAdapter(getActivity(), items, 1);

        fileAdapter.setSelectionCallback(new ItemClickListener() {
            @Override
            public void onItemClick(FileItem selected, Boolean isBackItem) {
                // Directories are routed three ways. Document entries go to enterFolder. An entry
                // whose name equals the external SD card's name switches to the SAF document tree.
                // Any other folder is browsed as a file path.
                if (selected.isDirectory) {

                    if (selected.documentId != null) {
                        enterFolder(selected, isBackItem, foldersOnly);
                    } else if (selected.name.equals(StorageUtils.getExternalSdName())){
                        loadStorageRoots();
                    } else {
                        openItem(selected, isBackItem, foldersOnly);
                    }
                } else {
                    // In choose_file mode, tapping a file completes the pick at once. In the other
                    // modes, the tap makes that file the only selection.
                    if (pickMode.equals("choose_file")) {
                        ((OpenPicker) getActivity()).onPathPicked(selected.path);
                    } else {
                        selectedItems.clear();
                        selectedItems.add(selected);
                    }
                }
            }
        });
        fileAdapter.setSelectionListener(new ItemSelectionListener() {
            @Override
            public void onSelectionChanged(FileItem selected, boolean longClicked) {
                Log.d("ExplorerLog", "selectItem: " + selected.name);
                // A long click appends the entry even when the same path is already selected. A
                // deselect removes only the first entry whose path matches.
                if (longClicked) {
                    selectedItems.add(selected);
                } else {
                    // Deselection matches on the path, so same-named files elsewhere stay.
                    for (int i = 0; i < selectedItems.size(); i++){
                        if (selectedItems.get(i).path.equals(selected.path)){
                            selectedItems.remove(i);
                            break;
                        }
                    }
                }
            }
        });

        fileListView.setAdapter(fileAdapter);
    }

    /**
     * Acts only on Lollipop and later, and only when a persisted URI permission exists. It takes
     * the first permission and loads the children of its tree root document. If
     * getExternalSdPath() returns null, the loaded documents are dropped and the list stays empty.
     * Otherwise the lists are filled and the path bar is reset to one SD card entry.
     */
    private void loadStorageRoots() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.visibleItems.clear();
            this.items.clear();
            final ContentResolver cr = getActivity().getApplicationContext().getContentResolver();
            List<UriPermission> persistedPermissions = cr.getPersistedUriPermissions();
            if (persistedPermissions != null && persistedPermissions.size() > 0) {
                Uri permission = persistedPermissions.get(0).getUri();
                String docId = DocumentsContract.getTreeDocumentId(permission);
                final String id = docId;

                new FileLoader.LoadTask(getActivity(), cr, docId, null, new FilesUpdatedListener() {
                    @Override
                    public void onFilesUpdated(List<FileItem> documentFiles) {
                        super.onFilesUpdated(documentFiles);
                        if (StorageUtils.getExternalSdPath() != null) {
                            File sdCard = new File(StorageUtils.getExternalSdPath());
                            // The SD card entry takes the tree root's document id, so later
                            // document navigation starts from it. Its child count falls back to 0
                            // when listFiles() returns null, as happens for an unreadable
                            // directory.
                            FileItem sdCardItem = new FileItem(sdCard.getName(),
                                    sdCard.getPath(),
                                    id,
                                    new Date(sdCard.lastModified()),
                                    sdCard.listFiles() != null ?
                                            sdCard.listFiles().length :
                                            0,
                                    sdCard.isHidden());
                            items.addAll(documentFiles);
                            visibleItems.addAll(items);
                            fileAdapter.refresh();

                            // After clearing, the SD card root is the only path bar entry, at
                            // index 0.
                            pathStack.clear();
                            pathStack.add(sdCardItem);
                            pathAdapter.refresh();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Creates pathAdapter over pathStack and seeds the stack from initialPath. buildPathStack
     * appends to whatever pathStack already holds.
     */
    private void setupPathBar() {
        pathAdapter = new TopNavAdapter(getActivity(), pathStack);

        File path = new File(initialPath);
        buildPathStack(path);
        pathListView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        pathListView.setAdapter(pathAdapter);

        pathAdapter.setPathListener(new OnPathClickListener() {
                    @Override
                    public void onPathClick(FileItem folder, int position
                    ) {
                        // Only entries whose depth is -1 or lower respond to a click; any other
                        // entry returns here with nothing changed.
                        if (folder.depth > -1) {
                            return;
                        } else {
                            File file = new File(folder.path);

                            // The list is emptied and shown empty while the chosen folder loads.
                            // Document folders then load with FileLoader.LoadTask, and filesystem
                            // folders with FilterBrowseTask.
                            items.clear();

                            fileAdapter.refresh();
                            if (folder.documentId != null) {
                                // This is read before the stack is trimmed below, so it comes from
                                // the entry second from the end of the stack as it stood at the
                                // click, not from the clicked entry's neighbour.
                                String grandParentDocId = null;
                                if (pathStack.size() > 2) {
                                    grandParentDocId = pathStack.get(pathStack.size() - 2).documentId;
                                }
                                new FileLoader.LoadTask(getActivity(),
                                        getActivity().getContentResolver(),
                                        folder.documentId,
                                        grandParentDocId,
                                        new FilesUpdatedListener() {
                                            @Override
                                            public void onFilesUpdated(List<FileItem> docFiles) {
                                                super.onFilesUpdated(docFiles);

                                                items.clear();
                                                visibleItems.clear();
                                                items.addAll(docFiles);
                                                visibleItems.addAll(items);
                                                fileAdapter.refresh();

                                            }
                                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            } else {
                                new PickerUtils.FilterBrowseTask(getActivity(),
                                        file, foldersOnly, filterType,
                                        new FilesLoadedListener() {
                                            @Override
                                            public void onFilesLoaded(List<FileItem> files) {
                                                super.onFilesLoaded(files);
                                                visibleItems.clear();
                                                items.addAll(files);
                                                visibleItems.addAll(items);
                                                fileAdapter.refresh();
                                            }
                                        }).execute();
                            }


                            // Trims the stack so that the clicked entry is last. With five entries
                            // and position 1, i runs 4, 3 and 2 and removes three entries, leaving
                            // indices 0 and 1. The trim happens as soon as the task starts, not in
                            // its callback.
                            for (int i = (pathStack.size() - 1);
                                 i > position; i--) {
                                pathStack.remove(pathStack.size() - 1);
                            }

                            pathAdapter.refresh();
                        }
                    }
                }
        );
    }

    /**
     * Chooses what to load from pickMode. An unknown mode loads nothing and never creates the
     * adapters.
     */
    public void loadContentForMode(){
        switch (pickMode) {
            case "choose_folder":
            case "choose_file":
                // For audio, the adapters are created inside the callback, after items already
                // holds the first listing, so fileAdapter starts out with that content.
                if (filterType.equals("audio")){
                    File path = new File(initialPath);
                    new PickerUtils.FileBrowseTask(getActivity(), new File(path.getPath()), foldersOnly,
                            filterType, new FilesLoadedListener() {
                        @Override
                        public void onFilesLoaded(List<FileItem> files) {
                            super.onFilesLoaded(files);
                            items.addAll(files);
                            setupFileList();
                            setupPathBar();
                            visibleItems.addAll(items);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    File path = new File(initialPath);
                    // Here the adapters are created before loading so that the callback can
                    // refresh them. With useSaf, loadStorageRoots replaces the path bar built from
                    // initialPath with the SD card root.
                    setupFileList();
                    setupPathBar();
                    if (useSaf) {
                        loadStorageRoots();
                    } else {
                        // This overload of FilterBrowseTask also receives useSaf.
                        new PickerUtils.FilterBrowseTask(getActivity(), new File(path.getPath()), foldersOnly,
                                useSaf, filterType, new FilesLoadedListener() {
                            @Override
                            public void onFilesLoaded(List<FileItem> files) {
                                super.onFilesLoaded(files);
                                items.addAll(files);
                                visibleItems.addAll(items);
                                fileAdapter.refresh();
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

                break;
            case "choose_music":
                // The media modes hide the top bar and list entries from AudioLoadTask, which is
                // given no folder. The adapters are built in the callback, and the selection is
                // reset before fileAdapter.refreshSelectionMode() runs.
                topLayout.setVisibility(View.GONE);
                new PickerUtils.AudioLoadTask(getActivity(), new FilesLoadedListener() {
                    @Override
                    public void onFilesLoaded(List<FileItem> files) {
                        super.onFilesLoaded(files);
                        items.addAll(files);
                        setupFileList();

                        setupPathBar();
                        selectedItems.clear();
                        fileAdapter.refreshSelectionMode();
                        visibleItems.addAll(items);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case "choose_video":
                // Same sequence as choose_music, using VideoLoadTask.
                topLayout.setVisibility(View.GONE);
                new PickerUtils.VideoLoadTask(getActivity(), new FilesLoadedListener() {
                    @Override
                    public void onFilesLoaded(List<FileItem> files) {
                        super.onFilesLoaded(files);
                        items.addAll(files);
                        setupFileList();

                        setupPathBar();
                        selectedItems.clear();
                        fileAdapter.refreshSelectionMode();
                        visibleItems.addAll(items);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case "choose_picture":
                // Same sequence as choose_music, using ImageLoadTask.
                topLayout.setVisibility(View.GONE);
                new PickerUtils.ImageLoadTask(getActivity(), new FilesLoadedListener() {
                    @Override
                    public void onFilesLoaded(List<FileItem> files) {
                        super.onFilesLoaded(files);
                        items.addAll(files);
                        setupFileList();

                        setupPathBar();
                        selectedItems.clear();
                        fileAdapter.refreshSelectionMode();
                        visibleItems.addAll(items);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    /**
     * Drops the "System Root" placeholder that popPath adds when the stack empties. It then
     * appends the entry and scrolls the bar to the new end.
     */
    public void pushPath(FileItem pathItem) {
        //remove if "System Root" is present
        for (int i = 0; i < pathStack.size(); i++) {
            if (pathStack.get(i).name.equals("System Root")) {
                pathStack.remove(i);
            }
        }
        pathStack.add(pathItem);
        pathAdapter.refresh();
        pathListView.scrollToPosition(pathAdapter.getItemCount() - 1);
    }

    /**
     * Does nothing below Lollipop. The stack is moved first, so parentDocId, read afterwards at
     * index size-2, belongs to the entry before the new current one. Entering C from [R, A] gives
     * [R, A, C] and A's id. Leaving also clears the selection.
     */
    public void enterFolder(FileItem pathItem, Boolean isExit, Boolean foldersOnly){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isExit) {
                popPath();
                selectedItems.clear();
            } else {
                pushPath(pathItem);
            }
            visibleItems.clear();
            items.clear();

            String parentDocId = null;
            if (pathStack.size() > 1) {
                parentDocId = pathStack.get(pathStack.size() - 2).documentId;
            }

            new FileLoader.LoadTask(getActivity(),
                    getActivity().getApplicationContext().getContentResolver(),
                    pathItem.documentId,
                    parentDocId,
                    new FilesUpdatedListener() {
                        @Override
                        public void onFilesUpdated(List<FileItem> documentFiles) {
                            super.onFilesUpdated(documentFiles);
                            items.addAll(documentFiles);
                            visibleItems.addAll(items);
                            fileAdapter.refresh();
                            fileListView.scrollToPosition(0);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Appends one entry per path component, from the outermost folder down to path itself. The
     * filesystem root has no parent, so it is left out. For /storage/emulated/0 the first loop
     * collects 0, emulated and storage, and the reverse loop appends storage, emulated and 0.
     */
    public void buildPathStack(File path) {
        List<FileItem> items = new ArrayList<>();
        while (path.getParentFile() != null) {
            FileItem item = new FileItem(path.getName(), path.getPath(), new Date(path.lastModified()));
            items.add(item);
            path = path.getParentFile();
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            pathStack.add(items.get(i));
        }

    }

    /**
     * Removes the current entry. If that leaves the stack empty, a "System Root" entry for / is
     * added, so getCurrentPath and the bar still have an entry. Called on an already empty stack,
     * remove(-1) throws IndexOutOfBoundsException.
     */
    public void popPath() {
        pathStack.remove(pathStack.size() - 1);
        if (pathStack.size() == 0) {
            pathStack.add(new FileItem("System Root", "/", null));
        }
        pathAdapter.refresh();
        pathListView.scrollToPosition(pathAdapter.getItemCount() - 1);
    }

    /**
     * Asks for a name, creates a folder with that name inside the current path bar entry, then
     * reloads that location.
     */
    public void showNewFolderDialog() {
        final EditText input = new EditText(getActivity());
        input.setHint("New Folder");
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getActivity());
        alert.setTitle("Enter name: ");
        alert.setView(input);
        alert.setNegativeButton("Cancel", null);


        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (useSaf) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            // In SAF mode the folder is created under the current entry's
                            // documentId, addressed through the first persisted tree permission. A
                            // null result from createDocument means the provider did not create
                            // it. The outer catch turns any other failure, such as having no
                            // persisted permission, into a toast.
                            String folder = pathStack.get(pathStack.size() - 1).documentId;
                            ContentResolver cr = getActivity().getApplicationContext().getContentResolver();
                            Uri uri = DocumentsContract.buildDocumentUriUsingTree(getActivity().getApplicationContext().getContentResolver().getPersistedUriPermissions().get(0).getUri(), folder);
                            try {
                                if (DocumentsContract.createDocument(cr, uri, DocumentsContract.Document.MIME_TYPE_DIR, input.getText().toString()) == null)
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.noti_fail_new_folder), Toast.LENGTH_SHORT).show();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            loadDocuments(pathStack.get(pathStack.size() - 1).documentId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.noti_kitkat), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Creates the folder under the current entry's filesystem path, then reloads
                    // that path through loadFiles.
                    PickerUtils.ensureDir(new File(pathStack.get(pathStack.size() - 1).path, input.getText().toString()));
                    loadFiles(pathStack.get(pathStack.size() - 1).path);
                    Toast.makeText(getActivity(), "Add new folder success!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        android.support.v7.app.AlertDialog dialog = alert.create();
        dialog.show();
        // Called after show() because AlertDialog creates its buttons only when the dialog is
        // shown; before that, getButton returns null.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
    }

    public void handleBackPress() {
        //If the current entry is a document below the root, reload its parent document;
        //otherwise reload the parent directory of the current path, if any.
        Log.e("onBackExPicker", "backPress: ");
        // An empty stack skips both reload branches and cancels the picker.
        if (pathStack.size() > 0) {
            if (pathStack.get(pathStack.size() -1).documentId != null &&
                    pathStack.size() > 2){
                visibleItems.clear();
                fileAdapter.refresh();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Example: with a document stack [SD, A, B], A at index 1 is loaded with a
                    // null grandparent id, since the size is not above 3. popPath then runs in the
                    // callback, leaving [SD, A]. Below KitKat the list is cleared, nothing reloads
                    // and the stack is not popped.
                    String grandparentDocId = null;
                    if (pathStack.size() > 3) {
                        grandparentDocId = pathStack.get(pathStack.size() - 3).documentId;
                    }
                    new FileLoader.LoadTask(getActivity(),
                            getActivity().getContentResolver(),
                            pathStack.get(pathStack.size() - 2).documentId,
                            grandparentDocId,
                            new FilesUpdatedListener() {
                                @Override
                                public void onFilesUpdated(List<FileItem> documentFiles) {
                                    super.onFilesUpdated(documentFiles);
                                    visibleItems.addAll(documentFiles);
                                    items.clear();
                                    items.addAll(visibleItems);
                                    fileAdapter.refresh();
                                    popPath();
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                File current = new File(pathStack.get(pathStack.size() - 1).path);
                File parent;
                parent = current.getParentFile();
                if (parent != null) {
                    // popPath runs only in the callback, so the bar keeps showing the current
                    // folder until the parent listing arrives.
                    visibleItems.clear();
                    fileAdapter.refresh();
                    new PickerUtils.FilterBrowseTask(getActivity(), parent, foldersOnly, filterType, new FilesLoadedListener() {
                        @Override
                        public void onFilesLoaded(List<FileItem> files) {
                            super.onFilesLoaded(files);
                            visibleItems.addAll(files);
                            items.clear();
                            items.addAll(visibleItems);
                            fileAdapter.refresh();
                            popPath();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // The filesystem root has no parent: Back cancels the picker.
                    ((OpenPicker)getActivity()).cancelAndFinish();
                }

            }
        } else {
            ((OpenPicker)getActivity()).cancelAndFinish();
        }
    }

    /**
     * Throws IndexOutOfBoundsException when pathStack is empty.
     */
    @Override
    public String getCurrentPath() {
        return pathStack.get(pathStack.size() - 1).path;
    }

    @Override
    public String getCurrentName() {
        // Returns the current entry's documentId, not its name.
        return pathStack.get(pathStack.size() - 1).documentId;
    }

    @Override
    public List<String> getSelectedPaths() {
        // Builds a new list of paths, in selection order.
        List<String> paths = new ArrayList<>();
        for (FileItem item : selectedItems) {
            paths.add(item.path);
        }
        return paths;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.layout_explorer, container, false);
        fileListView = v.findViewById(R.id.main_Explorer_ListView);
        pathListView = v.findViewById(R.id.rvDir);
        topLayout = v.findViewById(R.id.relaTop);
        // A fragment rebuilt from saved state takes its settings back from its arguments.
        if (pickMode == null && getArguments() != null) {
            foldersOnly = getArguments().getBoolean("foldersOnly");
            pickMode = getArguments().getString("pickMode");
            initialPath = getArguments().getString("initialPath");
            filterType = getArguments().getString("filterType");
            useSaf = getArguments().getBoolean("useSaf");
        }
        // Runs only after the views are looked up and the settings restored, because loading uses
        // fileListView, pathListView, topLayout, pickMode and filterType.
        loadContentForMode();
        return v;
    }
}
