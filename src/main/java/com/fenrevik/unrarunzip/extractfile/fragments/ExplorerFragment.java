/*
 * Browses files on internal storage, on a memory card reached through a persisted Storage Access
 * Framework tree grant, and inside archives, and starts compression and extraction jobs. The
 * breadcrumb list pathStack is the navigation state: its last entry is the folder on screen, and
 * most actions read that entry's path or documentId to choose between plain File calls and
 * DocumentsContract calls. Folder listings come from background AsyncTasks whose callbacks refill
 * currentFiles, re-sort it and hand it to the list adapter; inside an archive an ExplorerAdapter
 * replaces that adapter until the user leaves. Compression and extraction run in services started
 * with intent extras, and their progress, results and duplicate-name questions come back as
 * broadcasts to a receiver that lives from onCreateView to onDestroy. Selection, the static
 * clipboard and the copy, move and archive flags are shared fields that the toolbar and bottom-bar
 * handlers set and clear.
 */
package com.fenrevik.unrarunzip.extractfile.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.picker.Picker.FileCallback;
import com.android.picker.Picker.activities.OpenPicker;
import com.android.picker.Picker.activities.PickerCallback;
import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.activities.MainActivity;
import com.fenrevik.unrarunzip.extractfile.adapters.ExplorerAdapter;
import com.fenrevik.unrarunzip.extractfile.adapters.FileListAdapter;
import com.fenrevik.unrarunzip.extractfile.adapters.TopNavAdapter;
import com.fenrevik.unrarunzip.extractfile.ads2.InterstitialAdManager;
import com.fenrevik.unrarunzip.extractfile.callback.ListCallback;
import com.fenrevik.unrarunzip.extractfile.callback.TaskCallback;
import com.fenrevik.unrarunzip.extractfile.listeners.AdapterDelegate;
import com.fenrevik.unrarunzip.extractfile.listeners.ItemLongClickListener;
import com.fenrevik.unrarunzip.extractfile.listeners.ItemActionListener;
import com.fenrevik.unrarunzip.extractfile.listeners.PathClickListener;
import com.fenrevik.unrarunzip.extractfile.listeners.FileClickListener;
import com.fenrevik.unrarunzip.extractfile.listeners.ArchiveOpenListener;
import com.fenrevik.unrarunzip.extractfile.listeners.SelectionListener;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.services.CompressService;
import com.fenrevik.unrarunzip.extractfile.services.ExtractService;
import com.fenrevik.unrarunzip.extractfile.task.ArchiveUpdateTask;
import com.fenrevik.unrarunzip.extractfile.task.CompressTask;
import com.fenrevik.unrarunzip.extractfile.task.DocumentFiles;
import com.fenrevik.unrarunzip.extractfile.task.FileUtils;
import com.fenrevik.unrarunzip.extractfile.task.StorageVolumes;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppConstants;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;
import com.fenrevik.unrarunzip.extractfile.ultilities.MenuHelper;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Expects MainActivity as its host, since many handlers cast getActivity() to it, and reads
 * activityCallback, which onAttach sets before any view is built.
 */
public class ExplorerFragment extends Fragment {
    LinearLayout internalButton;
    LinearLayout externalButton;
    RelativeLayout volumeLayout;
    RelativeLayout loadingLayout;
    LinearLayout chooseRootButton;
    LinearLayout deselectAllButton;
    /**
     * Bottom-bar buttons. Their visibility sets the mode of the bar and is mostly switched in
     * groups by showDefaultButtons, showPasteButtons, showArchiveButtons and showNewFolderButtons.
     */
    LinearLayout selectAllButton,viewButton, pasteButton,menuButton, cancelPasteButton,addFileButton,extractButton, newDirButton, selectedButtons, cancelSelectedButton,archiveButton;
    LinearLayout refreshButton;
    LinearLayout mainListLayout;
    RecyclerView pathList;
    RecyclerView fileList;
    /**
     * Disabled by showSelectionToolbar and by Copy, and enabled again by showNormalToolbar, so a
     * pull gesture cannot wipe a selection or a pending copy.
     */
    public SwipeRefreshLayout swipeRefresh;
    /**
     * One dialog serves both compression and extraction. Its message is set before each show, the
     * progress broadcasts fill its bar, and its two buttons either stop the running service or
     * leave it running in the background.
     */
    ProgressDialog progressDialog;
    RelativeLayout topNavLayout, bottomNav;
    LinearLayout selectedMenu, unselectedMenu;
    FloatingActionButton fabMenu;

    /**
     * The list the file adapter shows. Loaders clear and refill this same list object and then
     * call sortFiles, which puts a "..." row at index 0; loadRootFiles is the only place that
     * assigns a new list, before it creates the adapters.
     */
    List<FileItem> currentFiles = new ArrayList<>();
    /**
     * Items the user has ticked, kept in step by the adapter's SelectionListener. Removal matches
     * by path, not by object, and adding does not check for an existing entry.
     */
    List<FileItem> selectedFiles = new ArrayList<>();
    /**
     * Static, so every instance of this fragment shares it. It holds the items chosen by Copy or
     * Move until a paste finishes or fails; Cancel, Refresh, pull-to-refresh, a search and
     * cancelSelection also empty it.
     */
    public static List<FileItem> clipboard = new ArrayList<>();

    /**
     * Kept so onBackPressed can cancel a plain folder load that has not finished yet.
     */
    FileUtils.ListFilesTask listTask;
    /**
     * Kept so onBackPressed can cancel a card folder load that has not finished yet.
     */
    DocumentFiles.DocumentListTask documentTask;

    FileListAdapter fileAdapter;
    ExplorerAdapter archiveAdapter;
    TopNavAdapter pathAdapter;
    DividerItemDecoration dividerDecoration;
    /**
     * MainActivity's file handler, set in onAttach and passed to each new FileListAdapter; it
     * stays null under any other host activity, and setupFileList then skips it.
     */
    AdapterDelegate activityCallback;

    /**
     * Breadcrumbs of the folder on screen, root first. Many methods read get(size() - 1), and some
     * get(size() - 2), without a size check, so the list must hold at least one entry, and two
     * while an archive is being opened. Inside an archive the trailing crumbs are archive folders
     * whose path is the entry name.
     */
    ArrayList<FileItem> pathStack = new ArrayList<>();
    /**
     * The folder that loadRootFiles lists on the first load.
     */
    String rootPath = AppConstants.ROOT_PATH;
    /**
     * currentPath holds the archive file path while inArchive is true and "" otherwise;
     * addPickedFiles and showDisplayMenu read it. copySourcePath keeps the documentId of the
     * folder a copy or move started from.
     */
    String currentPath,copySourcePath;
    /**
     * 1 sorts by name and 2 by modified date; with any other value sortFiles leaves the order as
     * it is.
     */
    int sortBy;
    /**
     * 1 means ascending with folders before files; any other value reverses both orders and puts
     * files before folders.
     */
    int sortOrder;
    /**
     * 0 is a four-column grid and 1 a list with dividers; the value picks the layout manager
     * whenever the file list is rebuilt.
     */
    int viewType = 1;
    /**
     * Bottom padding, in pixels, given to the list while the bottom bar is on screen, so the bar
     * does not cover the last rows.
     */
    int bottomNavHeight;

    Vibrator vibrator;
    /**
     * True while the list shows an ExplorerAdapter for an archive. Leaving the archive has to
     * rebuild the FileListAdapter, which is why several handlers call setupFileList when this is
     * set.
     */
    boolean inArchive = false;
    boolean foldersOnly = false;
    /**
     * Set to false by Copy and true by Move, and read by the Paste button to choose CopyTask or
     * MoveTask.
     */
    boolean moveMode = false;
    /**
     * Index 0 is always AppConstants.ROOT_PATH; index 1 is the card path when StorageVolumes finds
     * one. Card code reads get(1) directly, so it expects the card to be present.
     */
    List<String> storageRoots = new ArrayList<>();
    Intent compressIntent;
    Intent extractIntent;
    /**
     * Copy of the items handed to the latest compression; while CompressService runs, Delete takes
     * these out of the selection.
     */
    List<FileItem> deleteList;
    ActionReceiver actionReceiver;
    View dialogView;
    TextView pathText;
    /**
     * Set true when an archive is opened and false on a file click or when leaving an archive.
     */
    Boolean isBusy = false;
    private FrameLayout adLayout;
    int pendingAction = 0;
    /**
     * While true, handlers that would otherwise hide the bottom bar and show the FAB leave the
     * paste bar on screen; showFab, Cancel and Delete reset it.
     */
    boolean copyPasteMode = false;

    /**
     * Set when the user sends a running job to the background, so its completion broadcast skips
     * the interstitial ad; reset every time the progress dialog is shown.
     */
    private boolean runInBackground = false;

    /**
     * Builds the screen in a set order: helper init, view binding, banner, storage buttons,
     * progress dialog, broadcast receiver and then the first listing. The file and breadcrumb
     * adapters are only created when that first listing arrives, so fileAdapter and pathAdapter
     * stay null until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_explorer, container, false);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // Runs before any AppHelper dialog builder or preference is used below.
            AppHelper.INSTANCE.init(getActivity());

            // All later steps touch the views found here, so binding has to come first.
            bindViews(view);
            loadBannerAd();
            // Fills storageRoots, which the card buttons and card loaders read by index.
            setupStorageButtons();

        // getDimension already converts the resource to pixels; the cast drops the fraction.
        bottomNavHeight = (int) getActivity().getResources().getDimension(R.dimen.BottomNavHeight);
            // The default sort is by name, ascending.
            sortBy = 1;
            sortOrder = 1;
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialog);
            // Cancel stops whichever of the two services is running, using the intent kept when it
            // was started, then closes the dialog.
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    if (isServiceRunning(CompressService.class)) {
                        getActivity().stopService(compressIntent);
                    }
                    if (isServiceRunning(ExtractService.class)) {
                        getActivity().stopService(extractIntent);
                    }
                    progressDialog.dismiss();
                }
            });
            // Run in background closes the dialog, sets the static flag on CompressTask or
            // FileUtils.ExtractArchiveTask, broadcasts "runinbackground" to the running job, and
            // sets runInBackground so the finish broadcast skips the interstitial.
            progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getActivity().getString(R.string.run_in_background), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    refreshList();
                    if (isServiceRunning(CompressService.class)) {
                        CompressTask.runInBackground = true;
                        Intent intent = new Intent();
                        intent.setAction("runinbackground");
                        getActivity().sendBroadcast(intent);
                        runInBackground = true;
                    }
                    if (isServiceRunning(ExtractService.class)) {
                        FileUtils.ExtractArchiveTask.runInBackground = true;
                        Intent intent = new Intent();
                        intent.setAction("runinbackground");
                        getActivity().sendBroadcast(intent);
                        runInBackground = true;
                    }
                }
            });
            // Horizontal style so the integer progress from the broadcasts fills a bar; a touch
            // outside does not close it, but the back key can.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Resetting here makes every newly shown job start in the foreground.
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    runInBackground = false;
                }
            });
            // Registered on the activity for the eight actions below and unregistered in
            // onDestroy; each action name has to match what the services broadcast.
            actionReceiver = new ActionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("compress_ok");
            intentFilter.addAction("compress_cancel");
            intentFilter.addAction("compress_process");
            intentFilter.addAction("extract_success");
            intentFilter.addAction("extract_cancel");
            intentFilter.addAction("extract_progress");
            intentFilter.addAction("overridepopup");
            intentFilter.addAction("merge_file");
            getActivity().registerReceiver(actionReceiver, intentFilter);
            // Starts the first listing; its callback creates the list adapters.
            loadRootFiles();

            // Hides the FAB while the list moves and brings it back once it stops.
            fileList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // && binds tighter than ||, so any downward scroll hides the FAB and an upward
                    // one does so only when the FAB is shown.
                    if (dy > 0 || dy < 0 && fabMenu.isShown())
                        fabMenu.hide();
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // The FAB comes back only when scrolling stops and the bottom bar is closed,
                    // so it never sits over an open bar.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && bottomNav.getVisibility() == View.GONE)
                        fabMenu.show();
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

        return view;
    }

    /**
     * Runs before onCreateView, so activityCallback is ready when the first FileListAdapter is
     * built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MainActivity) {
            activityCallback = ((MainActivity) context).getFileHandler();
        }
    }

    /**
     * Pairs with the registerReceiver call in onCreateView; getActivity() is still set here
     * because onDestroy runs before onDetach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(actionReceiver);
    }

    /**
     * Turns service broadcasts into UI updates: progress, finish, cancel, and the duplicate-name
     * questions asked during an extraction. A receiver registered this way runs on the main
     * thread, so it can touch views and dialogs directly.
     */
    class ActionReceiver extends BroadcastReceiver {
        /**
         * Set once the user picks skip & rename, so later duplicates in the same extraction are
         * answered with rename and no dialog; extract_success and extract_cancel clear it.
         */
        private boolean duplicateHandled = false;
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Reloads the recent list, then finishes through onCompressDone, after the
                // interstitial closes unless the job was sent to the background.
                case "compress_ok":
                    RecentFragment.sendReloadBroadcast(getContext());
                    if (!runInBackground) {
                        InterstitialAdManager.getInstance().showInterstitial(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                onCompressDone(context, intent);
                            }
                        });
                    } else {
                        onCompressDone(context, intent);
                    }
                    break;
                case "compress_cancel":
                    // A cancelled compression resets the bar, drops the selection, shows the
                    // service's message and stops the service.
                    progressDialog.setProgress(0);
                    selectedFiles.clear();
                    Toast.makeText(getActivity(), intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    getActivity().stopService(compressIntent);
                    break;
                // Both progress actions carry an int "progress" extra; 0 is used when it is
                // missing.
                case "extract_progress":
                case "compress_process":
                    int progress = intent.getIntExtra("progress", 0);
                    progressDialog.setProgress(progress);
                    break;
                case "extract_success":
                    // "skip & rename" holds for the rest of one extraction only.
                    duplicateHandled = false;
                    // Reloads the recent list, then finishes through onExtractDone, after the
                    // interstitial closes unless the job runs in the background.
                    RecentFragment.sendReloadBroadcast(getContext());
                    if (!runInBackground) {
                        InterstitialAdManager.getInstance().showInterstitial(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                onExtractDone(intent);
                            }
                        });
                    } else {
                        onExtractDone(intent);
                    }
                    break;
                case "extract_cancel":
                    duplicateHandled = false;
                    // A cancelled extraction closes the dialog, stops the service and opens the
                    // extract dialog again in retry mode, with the password field shown and
                    // lastExtracted as the archive list.
                    progressDialog.dismiss();
                    progressDialog.setProgress(0);
                    Toast.makeText(getActivity(), intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                    refreshList();
                    getActivity().stopService(extractIntent);
                    // The one-element array lets the destination picker inside showExtractDialog
                    // store the folder the user picks.
                    Uri[] treeUri = {null};
                    showExtractDialog(treeUri, true);
                    break;
                case "overridepopup":
                    // The file name sent by the service is shown at the end of the question.
                    String currentFile = intent.getStringExtra("file_name");
                final AlertDialog.Builder builder = AppHelper.INSTANCE.createDialogBuilder(getContext());
                    // Only the first duplicate of an extraction asks. Both buttons set
                    // userDecided; only skip & rename also sets renameChosen and duplicateHandled,
                    // so override leaves renameChosen as it was.
                    if (!duplicateHandled) {
                        builder.setTitle("Duplicate Check");
                        builder.setMessage("File with the same name already exists. Do you want to override the Existing file?\n\n" + currentFile);
                        builder.setNegativeButton("skip & rename", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                duplicateHandled = true;
                                FileUtils.ExtractArchiveTask.renameChosen = true;
                                FileUtils.ExtractArchiveTask.userDecided = true;
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setPositiveButton("override", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                FileUtils.ExtractArchiveTask.userDecided = true;
                                dialogInterface.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                        tintPositiveButton(alertDialog);
                    } else {
                        // After skip & rename was chosen once, each later duplicate is answered
                        // with rename straight away.
                        FileUtils.ExtractArchiveTask.renameChosen = true;
                        FileUtils.ExtractArchiveTask.userDecided = true;
                    }
                    break;
                case "merge_file":
                // The merge question is asked every time: skip & rename sets both static flags,
                // override sets only userDecided, and duplicateHandled is not touched.
                final AlertDialog.Builder check = AppHelper.INSTANCE.createDialogBuilder(getContext());
                    check.setTitle("Duplicate Check");
                    check.setMessage("File with the same name already exists. Do you want to Merge the Existing file?");
                    check.setNegativeButton("skip & rename", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            FileUtils.ExtractArchiveTask.userDecided = true;
                            FileUtils.ExtractArchiveTask.renameChosen = true;
                            dialogInterface.dismiss();
                        }
                    });
                    check.setPositiveButton("override", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            FileUtils.ExtractArchiveTask.userDecided = true;
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = check.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    tintPositiveButton(alertDialog);
                    break;
            }
        }
    }
    /**
     * Shows the done toast, opens the folder named by the "docid" and "path" extras of the finish
     * broadcast without the delayed reopen, clears the selection, resets the dialog and stops the
     * service.
     */
    private void onCompressDone(Context context,Intent intent){
        Toast.makeText(context, getActivity().getString(R.string.complete), Toast.LENGTH_SHORT).show();
        openDirectory(intent.getStringExtra("docid"), intent.getStringExtra("path"), false);
        selectedFiles.clear();
        progressDialog.dismiss();
        progressDialog.setProgress(0);
        getActivity().stopService(compressIntent);
    }
    /**
     * Resets the selection and the dialog, then opens the output folder from the "docid" and
     * "path" extras with isReloadDelay true, so openDirectory reopens the new last crumb once its
     * listing arrives, and finally stops the service.
     */
    private void onExtractDone(Intent intent) {
        selectedFiles.clear();
        progressDialog.dismiss();
        progressDialog.setProgress(0);
        refreshList();
        String path = intent.getStringExtra("path");
        openDirectory(intent.getStringExtra("docid"), path, true);

        getActivity().stopService(extractIntent);
        Toast.makeText(getActivity(), getActivity().getString(R.string.complete), Toast.LENGTH_SHORT).show();
        Log.e("endLoad", "end load");
    }


    /**
     * Colours the positive button to match the theme of MainActivity: 1 uses the dark accent, 2
     * the light accent, and any other value the default accent. getButton only finds the button
     * once the dialog has been created, which show() does, so callers run this after show().
     */
    private void tintPositiveButton(AlertDialog alertDialog) {
        switch (((MainActivity) getActivity()).theme) {
            case 1:
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccentDarkTheme));
                break;
            case 2:
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccentLightTheme));
                break;
            default:
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                break;
        }
    }

    /**
     * Builds a new FileListAdapter over currentFiles with the given layout manager and type (0
     * grid, 1 list) and wires its click, tick, archive-open and long-press listeners. It runs on
     * the first load, on a view switch and when leaving an archive, so the archive adapter is
     * replaced and the old listeners are dropped.
     */
    private void setupFileList(RecyclerView.LayoutManager layoutManager, int type) {
        fileList.setLayoutManager(layoutManager);
        fileAdapter = new FileListAdapter(getActivity(), currentFiles, type);
        if (activityCallback != null) {
            fileAdapter.setCustomAdapterListener(activityCallback);
        }
        fileAdapter.setClickListener(new FileClickListener() {
            /*** open the sd card root, asking for access first if needed*/
            @TargetApi(21)
            private void loadStorageRoot() {
                // The loading cover is shown and the list emptied before the grant check, so with
                // no grant the list stays empty until onActivityResult fills it.
                loadingLayout.setVisibility(View.VISIBLE);
                currentFiles.clear();
                fileAdapter.setItems(currentFiles);
                final ContentResolver contentResolver = getActivity().getContentResolver();
                // With no persisted grant the user is sent to pick a tree; request code 96 brings
                // the answer to onActivityResult, which loads the card there.
                if (contentResolver.getPersistedUriPermissions().size() == 0) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    startActivityForResult(intent, 96);
                    return;
                }
                // The first persisted grant is taken as the card tree.
                Uri treeUri = contentResolver.getPersistedUriPermissions().get(0).getUri();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final String id = DocumentsContract.getTreeDocumentId(treeUri);
                    new DocumentFiles.DocumentListTask(getActivity(), contentResolver, id, null, new ListCallback() {
                        @Override
                        public void onItemsLoaded(List<FileItem> items) {
                            super.onItemsLoaded(items);
                            // storageRoots.get(1) is the card path; the breadcrumb item built from
                            // it carries the tree documentId, so clicks below it later take the
                            // document branch.
                            File file = new File(storageRoots.get(1));
                            FileItem fake = new FileItem(file.getName(), file.getPath(), id, new Date(file.lastModified()), file.listFiles() != null ? file.listFiles().length : 0, file.isHidden());
                            currentFiles.addAll(items);
                            sortFiles(sortBy, sortOrder);
                            fileAdapter.setItems(currentFiles);
                            pathStack.clear();
                            // pushPathWithParents adds the card's parent folders and then the card
                            // itself, so the trail ends at the card root.
                            pushPathWithParents(fake);
                            pathAdapter.notifyDataSetChanged();
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            // Single entry point for taps in the file list. When goBack is true the toolbar
            // returns to normal and the open methods pop a crumb instead of pushing one. Folders
            // go to openDocumentFolder, loadStorageRoot or openFolder; files are handed to another
            // app through a chooser.
            @Override
            @TargetApi(21)
            public void onFileClicked(FileItem fileItem, Boolean goBack) {
                isBusy = false;
                /*** onBackPressed*/
                if (goBack) {
                    showNormalToolbar();
                    if (!copyPasteMode) {
                        fabMenu.setVisibility(View.VISIBLE);
                        bottomNav.setVisibility(View.GONE);
                    }
                }
                /*** folder*/
                if (fileItem.isDirectory) {
                    /*** document folder*/
                    if (fileItem.documentId != null) {
                        // A documentId means the folder sits in the card tree and must be listed
                        // through the document provider.
                        openDocumentFolder(fileItem, goBack, foldersOnly);
                        /*** sd card root*/
                    } else {
                        // A plain folder whose name equals the card name is the card root itself,
                        // which needs the tree grant first.
                        if (StorageVolumes.getSdCardName(getActivity()) != null && fileItem.name.equals(StorageVolumes.getSdCardName(getActivity()))) {
                            loadStorageRoot();
                            /*** normal folder*/
                        } else {
                            openFolder(fileItem, goBack, foldersOnly);
                        }
                    }
                    /*** open file*/
                } else {
                    try {
                        /*** document file with uri else with file path*/
                        Uri uri;
                        // Card files are reached through the first persisted tree. Other files go
                        // through FileProvider, whose authority is the package name plus a fixed
                        // suffix and has to match the provider declared for the app.
                        if (fileItem.documentId != null) {
                            Uri tree = getActivity().getContentResolver().getPersistedUriPermissions().get(0).getUri();
                            uri = DocumentsContract.buildDocumentUriUsingTree(tree, fileItem.documentId);
                        } else {
                            File file = new File(fileItem.path);
                            uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext()
                                    .getPackageName() + ".my.package.name.provider", file);
                        }

                        Intent intentOpen = new Intent(Intent.ACTION_VIEW);
                        String type;

                        // Types are chosen by substring, not by the final extension, and the first
                        // test that matches wins. For example "notes.pdf.txt" contains ".pdf" and
                        // opens as application/pdf, and "setup.docs" contains ".doc" and opens as
                        // msword; ".docx" names are already caught by the ".doc" test.
                        if (fileItem.name.contains(".doc") || fileItem.name.contains(".docx")) {
                            // Word document
                            type = "application/msword";
                        } else if (fileItem.name.contains(".pdf")) {
                            // PDF file
                            type = "application/pdf";
                        } else if (fileItem.name.contains(".ppt") || fileItem.name.contains(".pptx")) {
                            // Powerpoint file
                            type = "application/vnd.ms-powerpoint";
                        } else if (fileItem.name.contains(".xls") || fileItem.name.contains(".xlsx")) {
                            // Excel file
                            type = "application/vnd.ms-excel";
                        } else if (fileItem.name.contains(".rtf")) {
                            // RTF file
                            type = "application/rtf";
                        } else if (fileItem.name.contains(".wav") || fileItem.name.contains(".mp3")) {
                            // Audio files
                            type = "audio/*";
                        } else if (fileItem.name.contains(".gif")) {
                            // GIF file
                            type = "image/gif";
                        } else if (fileItem.name.contains(".jpg") || fileItem.name.contains(".jpeg") || fileItem.name.contains(".png")) {
                            // JPG and PNG files
                            type = "image/jpeg";
                        } else if (fileItem.name.contains(".txt")) {
                            // Text file
                            type = "text/plain";
                        } else if (fileItem.name.contains(".3gp") || fileItem.name.contains(".mpg") ||
                                fileItem.name.contains(".mpeg") || fileItem.name.contains(".mpe") || fileItem.name.contains(".mp4") || fileItem.name.contains(".avi")) {
                            // Video files
                            type = "video/*";
                        } else {
                            type = "*/*";
                        }
                        intentOpen.setDataAndType(uri, type);
                        // NO_HISTORY keeps the viewer out of the back stack, and the read grant
                        // lets it open the content URI built above.
                        intentOpen.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intentOpen.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // ActivityNotFoundException is caught and only printed, so a failed launch
                        // shows nothing to the user.
                        Intent intent = Intent.createChooser(intentOpen, "Open File");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {

                        // Any other failure while building the URI or the intent is shown as a
                        // toast with the exception message.
                        Toast.makeText(getActivity(), getString(R.string.erro) + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Mirrors the adapter's ticks into selectedFiles.
        fileAdapter.setCheckListener(new SelectionListener() {
            @Override
            public void onSelectionChanged(FileItem fileItem, boolean selected) {
                Log.d("kana", "selectItem: " + fileItem.name);
                if (selected) {
                    // Adding does not check for an existing entry, so each tick is expected to be
                    // reported once.
                    selectedFiles.add(fileItem);
                } else {
                    // Search results may hold same-named files from other folders: the path tells them apart.
                    for (int i = 0; i < selectedFiles.size(); i++) {
                        if (selectedFiles.get(i).path.equals(fileItem.path)) {
                            selectedFiles.remove(i);
                            break;
                        }
                    }
                }
            }
        });

        // Fired after the adapter has read an archive's entries into list; fileItem is the archive
        // file.
        fileAdapter.setArchiveOpenListener(new ArchiveOpenListener() {
            @Override
            public void onArchiveOpened(List<FileItem> list, FileItem fileItem) {


                isBusy = true;
                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    // The name of the last crumb decides whether this tap came from a search
                    // result.
                    String currentFolder = pathStack.get(pathStack.size() - 1).name;
                    if (mainActivity.searchLayout.getVisibility() == View.VISIBLE) {
                        mainActivity.closeSearch(true);
                    }
                    // From a search result the trail is rebuilt from the archive's real path;
                    // otherwise the archive is pushed on top. openArchive reads the crumb before
                    // the archive as its parent, so this has to run first.
                    if (currentFolder.contains(getString(R.string.search_result))) {
                        replaceCurrentPath(fileItem);
                    } else {
                        pushPath(fileItem);
                    }
                }
                // Resets the bar, drops the selection and switches to the archive buttons before
                // the list changes.
                showDefaultButtons();
                showNormalToolbar();
                selectedFiles.clear();
                showArchiveButtons();
                openArchive(list, fileItem);
            }
        });
        /*** long click item*/
        fileAdapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClicked() {
                // A long press switches to the selection toolbar.
                showSelectionToolbar();
            }
        });
        fileList.setAdapter(fileAdapter);
    }
    /*** fill the property dialog*/
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private void bindFileItem(View view, FileItem tag) {
        // Size shows bytes divided by 1,000,000 with two decimals, so 2,500,000 bytes reads 2.50;
        // folders use FileUtils.folderSize of the directory. The folder shown is the parent of
        // tag.path, so the item needs a parent.
        TextView name, path, modifiedDate, size, type, attributes;
        ImageView icon;
        name = (TextView) view.findViewById(R.id.fileName);
        path = (TextView) view.findViewById(R.id.filePath);
        modifiedDate = (TextView) view.findViewById(R.id.modified);
        type = (TextView) view.findViewById(R.id.type);
        size = (TextView) view.findViewById(R.id.size);
        attributes = (TextView) view.findViewById(R.id.attributes);
        icon = (ImageView) view.findViewById(R.id.iconFile);

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        File file = new File(tag.path);
        if (tag.isDirectory) {
            icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_list_dir));
            size.setText(String.valueOf(decimalFormat.format((float) FileUtils.folderSize(file) / 1000000)) + " " + getString(R.string.megabytes));

        } else {
            icon.setImageDrawable(getActivity().getResources().getDrawable(FileUtils.iconForExtension(tag.name)));
            size.setText(String.valueOf(decimalFormat.format((float) tag.size / 1000000)) + " " + getString(R.string.megabytes));
        }
        name.setText(tag.name);
        path.setText(file.getParentFile().getPath());
        // The pattern prints day-month-year, then the AM/PM marker and the 12-hour time with
        // seconds.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy aa hh:mm:ss");
        modifiedDate.setText(df.format(tag.modifiedDate));

        // lastIndexOf must be above 0, so a name whose only dot is its first character, such as
        // ".nomedia", has no extension, and "a.tar.gz" shows "gz". An empty extension is labelled
        // as a folder, also for a plain file without one.
        String ext = "";
        if (tag.name.lastIndexOf(".") > 0) {
            ext = tag.name.substring(tag.name.lastIndexOf(".") + 1);
        }
        type.setText(ext.equals("") ? getString(R.string.folder) : ext);

        // The separator follows Read whenever Read is present, so a readable file that cannot be
        // written shows the Read label followed by ", ".
        String attrText = "";
        if (file.canRead()) {
            attrText += getString(R.string.read);
        }
        if (attrText.length() > 0) {
            attrText += ", ";
        }
        if (file.canWrite()) {
            attrText += getString(R.string.write);
        }
        attributes.setText(attrText);
    }

    /**
     * Creates a folder named by the text field inside the card folder on screen, through the first
     * persisted tree, and returns whether the provider gave back a new URI. The folder is listed
     * again in both cases; below Lollipop it only warns and returns false.
     */
    private boolean createDocumentFolder(EditText textView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String sourceDocumentId = pathStack.get(pathStack.size() - 1).documentId;
            ContentResolver resolver = getActivity().getContentResolver();
            Uri uri = getActivity().getContentResolver().getPersistedUriPermissions().get(0).getUri();
            Uri newDirUri = DocumentsContract.buildDocumentUriUsingTree(uri, sourceDocumentId);

            boolean created = false;
            try {
                // A null result or a thrown FileNotFoundException both leave created false.
                created = DocumentsContract.createDocument(resolver, newDirUri, DocumentsContract.Document.MIME_TYPE_DIR, textView.getText().toString()) != null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            reloadDocumentFolder(pathStack.get(pathStack.size() - 1).documentId);
            return created;
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.noti_kitkat), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    /*** top Nav*/
    private void openPathItem(FileItem fileItem, int position) {
        // Handles a tap on a breadcrumb at the given position: leaves selection mode, opens what
        // the crumb stands for and drops every crumb after it. With five crumbs, a tap at position
        // 2 removes the last two and leaves three. A crumb carrying the search-result suffix is
        // ignored.
        if (fileAdapter.isSelectionMode()) {
            showNormalToolbar();
            fileAdapter.disableSelection();
            selectedFiles.clear();
        }
        if (!copyPasteMode) {
            bottomNav.setVisibility(View.GONE);
            fabMenu.setVisibility(View.VISIBLE);
        }
        if (!fileItem.name.contains(getString(R.string.search_result))) {
            /*** open folder inside archive*/
            if (fileItem.archiveDepth > -1) {
                archiveAdapter.openFolder(fileItem.name, fileItem.archiveDepth);
            } else if (isArchiveFile(fileItem)) {
                archiveAdapter.openFolder("", -1);
            } else {
                // Leaving an archive: a fresh FileListAdapter in the current view type replaces
                // the ExplorerAdapter before the folder is listed.
                if (inArchive) {
                    switch (viewType) {
                        case 0:
                            setupFileList(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false), 0);
                            break;
                        case 1:
                            setupFileList(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), 1);
                            break;
                    }
                }
                  showNewFolderButtons();
                mainListLayout.setPadding(0, 0, 0, 0);
                inArchive = false;
                currentPath = "";
                File file = new File(fileItem.path);
                currentFiles.clear();
                fileAdapter.setItems(currentFiles);

                /*** document file*/
                if (fileItem.documentId != null) {
                    // The parent documentId comes from the crumb before the last one, read before
                    // the trail is trimmed, and only when more than two crumbs exist.
                    String parentId = null;
                    if (pathStack.size() > 2) {
                        parentId = pathStack.get(pathStack.size() - 2).documentId;
                    }
                    new DocumentFiles.DocumentListTask(getActivity(), getActivity().getContentResolver(), fileItem.documentId, parentId, new ListCallback() {
                        @Override
                        public void onItemsLoaded(List<FileItem> items) {
                            super.onItemsLoaded(items);
                            currentFiles.addAll(items);
                            sortFiles(sortBy, sortOrder);
                            fileAdapter.setItems(currentFiles);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    /*** normal file*/
                    new FileUtils.ListFilesTask(getActivity(), file, foldersOnly, new ListCallback() {
                        @Override
                        public void onItemsLoaded(List<FileItem> items) {
                            super.onItemsLoaded(items);
                            currentFiles.addAll(items);
                            sortFiles(sortBy, sortOrder);
                            fileAdapter.setItems(currentFiles);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            // Removes from the end down to the tapped position; a tap on the last crumb removes
            // nothing.
            for (int i = pathStack.size() - 1; i > position; i--) {
                pathStack.remove(pathStack.size() - 1);
            }
            pathAdapter.notifyDataSetChanged();
        }
    }
    /*** add file or folder to archive*/
    private void addPickedFiles(List<String> pathList) {
        // Adds picked files into the archive on screen. On the card the document URI of the
        // current crumb fills both URI slots of the task; otherwise the archive is the file at
        // currentPath and the target is the path of the current crumb, which inside an archive is
        // the entry name. archiveAdapter.depth is passed along in both cases.
        List<File> files = new ArrayList<>();
        for (String s : pathList) {
            files.add(new File(s));
        }
        ArchiveUpdateTask updateTask;
        if (pathStack.get(pathStack.size() - 1).documentId != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = getActivity().getContentResolver().getPersistedUriPermissions().get(0).getUri();
                Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, pathStack.get(pathStack.size() - 1).documentId);
                updateTask = new ArchiveUpdateTask(getActivity(), documentUri, files, documentUri, archiveAdapter.depth, new ListCallback() {
                    @Override
                    public void onItemsLoaded(List<FileItem> items) {
                        super.onItemsLoaded(items);
                        archiveAdapter.updateItems(items, sortBy, sortOrder);
                    }
                });
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.noti_kitkat), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            File currentArchiveFile = new File(currentPath);
            updateTask = new ArchiveUpdateTask(getActivity(), currentArchiveFile, files, pathStack.get(pathStack.size() - 1).path, archiveAdapter.depth, new ListCallback() {
                @Override
                public void onItemsLoaded(List<FileItem> items) {
                    super.onItemsLoaded(items);
                    // An empty result is reported with the erro_pass string instead of updating
                    // the list.
                    if(items.size()!=0) {
                        archiveAdapter.updateItems(items, sortBy, sortOrder);
                    } else
                    {
                        Toast.makeText(getActivity(), getString(R.string.erro_pass), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /*** open archive file*/
    private void openArchive(List<FileItem> items, FileItem archive) {
        // Switches the list to an ExplorerAdapter over the archive's entries. pathStack.size() - 2
        // must be the folder holding the archive, so the archive crumb has to be on the trail
        // already; the adapter's callbacks keep the trail in step while the user moves inside it.
        inArchive = true;
        currentPath = archive.path;
        archiveAdapter = new ExplorerAdapter(getActivity(), items, pathStack.get(pathStack.size() - 2), viewType, sortBy, sortOrder);
        archiveAdapter.setListener(new ItemActionListener() {
            @Override
            public void onNavigatedAboveRoot(final FileItem fileItem) {
                if (inArchive) {
                    switch (viewType) {
                        case 0:
                            setupFileList(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false), 0);
                            break;
                        case 1:
                            setupFileList(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), 1);
                            break;
                    }
                }
                  showNewFolderButtons();
                inArchive = false;
                isBusy = false;
                currentPath = "";
                File file = new File(fileItem.path);
                currentFiles.clear();
                fileAdapter.setItems(currentFiles);
                /*** document file*/
                if (fileItem.documentId != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String parentId = null;
                        if (pathStack.size() > 2) {
                            parentId = pathStack.get(pathStack.size() - 2).documentId;
                        }
                        new DocumentFiles.DocumentListTask(getActivity(), getActivity().getContentResolver(), fileItem.documentId, parentId, new ListCallback() {
                            @Override
                            public void onItemsLoaded(List<FileItem> items) {
                                super.onItemsLoaded(items);
                                currentFiles.addAll(items);
                                sortFiles(sortBy, sortOrder);
                                fileAdapter.setItems(currentFiles);
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    /*** normal file*/
                } else {
                    new FileUtils.ListFilesTask(getActivity(), file, foldersOnly, new ListCallback() {
                        @Override
                        public void onItemsLoaded(List<FileItem> items) {
                            super.onItemsLoaded(items);
                            currentFiles.clear();
                            currentFiles.addAll(items);
                            sortFiles(sortBy, sortOrder);
                            fileAdapter.setItems(currentFiles);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // Removes the archive crumb so the folder above it is last again.
                pathStack.remove(pathStack.size() - 1);
                pathAdapter.notifyDataSetChanged();
                mainListLayout.setPadding(0, 0, 0, 0);
            }

            @Override
            @TargetApi(21)
            public void onItemClicked(final FileItem fileItem, boolean up) {
                Log.e("onBack", "onClickFileInZip: " + fileItem.path);
                String currentFolder = pathStack.get(pathStack.size() - 1).name;
                if (fileItem.isDirectory) {
                    try {
                        if (up) {
                            if (!copyPasteMode) {
                                fabMenu.setVisibility(View.VISIBLE);
                                bottomNav.setVisibility(View.GONE);
                            }
                            popPath();
                            showNormalToolbar();
                            selectedFiles.clear();
                        } else if (currentFolder.contains(getString(R.string.search_result))) {
                            ((MainActivity) getActivity()).closeSearch(true);
                            // The adapter supplies the crumbs from the archive root down to the
                            // hit, and they are appended to the trail.
                            List<FileItem> breadcrumbs = archiveAdapter.getBreadcrumbs(fileItem);
                            pathStack.addAll(breadcrumbs);
                            pathAdapter.notifyDataSetChanged();
                            pathList.scrollToPosition(pathAdapter.getItemCount() - 1);
                        } else {
                            pushPath(fileItem);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "erro : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.e("erro  :", "open file " + e.getMessage());
                    }
                } else {
                    if (currentFolder.contains(getString(R.string.search_result))) {
                        ((MainActivity) getActivity()).closeSearch(true);
                    }
                    // The first archive crumb on the trail is the archive that holds the tapped
                    // entry.
                    FileItem parentArchive = null;
                    for (FileItem item : pathStack) {
                        if (isArchiveFile(item)) {
                            parentArchive = item;
                            break;
                        }
                    }
                    final FileItem finalParentArchive = parentArchive;
                    /*****choose Uri to unzip*/
                    final Uri[] pathOutput = {null};
                    dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_extract, null);
                    pathText = (TextView) dialogView.findViewById(R.id.pathSelected);
                    Uri treeUri = null;
                    // On the card the default destination is the root of the first tree; elsewhere
                    // it is AppConstants.DEFAULT_EXTRACT_PATH.
                    if (pathStack.get(pathStack.size() - 1).documentId != null) {

                        Uri uri = getActivity().getContentResolver().getPersistedUriPermissions().get(0).getUri();
                        treeUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(getActivity().getContentResolver().getPersistedUriPermissions().get(0).getUri()));
                        pathText.setText(FileUtils.getPathFromUri(getActivity(), treeUri));
                    } else {
                        pathText.setText(AppConstants.DEFAULT_EXTRACT_PATH);
                    }
                    final Uri uriRef = treeUri;
                    pathText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            OpenPicker.startFolderPicker(getActivity(), AppConstants.ROOT_PATH, new PickerCallback() {
                                @Override
                                public void onResult(List<String> pathList, Uri extraData) {
                                    super.onResult(pathList, extraData);
                                    Log.d("Success Picker", "onSuccess: " + pathList.toString());
                                    pathText.setText(pathList.get(0));
                                    pathOutput[0] = extraData;
                                }

                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                }
                            });
                        }
                    });
                    final List<FileItem> fileItems = new ArrayList<>();
                    fileItems.add(fileItem);
                    AlertDialog.Builder dialog = AppHelper.INSTANCE.createDialogBuilder(getContext());
                    dialog.setView(dialogView);
                    dialog.setNegativeButton(getActivity().getString(R.string.cancel), null);
                    dialog.setPositiveButton(getActivity().getString(R.string.extract), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String uri = pathText.getText().toString();
                            vibrate();
                            FileUtils.ExtractTask extractTask;


                            // Three routes: on the card to the picked folder, on the card to the
                            // tree root, or off the card to the path text shown in the dialog.
                            if (uriRef != null) {
                                if (pathOutput[0] != null) {


                                    extractTask = new FileUtils.ExtractTask(getActivity(), fileItems, finalParentArchive, pathOutput[0], new TaskCallback() {

                                        @Override
                                        public void onSuccess() {
                                            super.onSuccess();
                                            Toast.makeText(getActivity(), getActivity().getString(R.string.extract_complete2) + AppConstants.DEFAULT_EXTRACT_PATH, Toast.LENGTH_SHORT).show();
                                            refreshList();
                                        }

                                        @Override
                                        public void onError(String msg) {
                                            super.onError(msg);
                                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                } else {

                                    extractTask = new FileUtils.ExtractTask(getActivity(), fileItems, finalParentArchive, uriRef, new TaskCallback() {

                                        @Override
                                        public void onSuccess() {
                                            super.onSuccess();
                                            Toast.makeText(getActivity(), getActivity().getString(R.string.extract_complete2) + AppConstants.DEFAULT_EXTRACT_PATH, Toast.LENGTH_SHORT).show();
                                            refreshList();
                                        }

                                        @Override
                                        public void onError(String msg) {
                                            super.onError(msg);
                                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }


                            } else {


                                extractTask = new FileUtils.ExtractTask(getActivity(), fileItems, finalParentArchive, uri, new TaskCallback() {

                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();
                                        Toast.makeText(getActivity(), getActivity().getString(R.string.extract_complete2) + AppConstants.DEFAULT_EXTRACT_PATH, Toast.LENGTH_SHORT).show();
                                        refreshList();
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        super.onError(msg);
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }


                            extractTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onFolderOpened(final FileItem fileItem) {
                /*** open folder*/
                fileItem.path = fileItem.name;
                // The path was just replaced by the entry name, so the crumb path of a folder
                // inside an archive is its name; addPickedFiles passes that on to the update task.
                pushPath(fileItem);
            }
        });
        fileList.setAdapter(archiveAdapter);
    }
    /*** check isRunning of service*/
    private boolean isServiceRunning(Class<?> serviceClass) {
        // Asks ActivityManager for the running services and compares fully qualified class names,
        // returning true on the first match. The same check gates each new job, so only one
        // compression and one extraction can be started at a time from this screen.
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /*** reload a folder with the loading indicator and scroll to the top*/
    private void loadFolder(String folderPath) {
        // Lists a folder on disk with the loading cover shown, replaces currentFiles, sorts it and
        // scrolls to the top. foldersOnly is passed as false here whatever the field holds.
        loadingLayout.setVisibility(View.VISIBLE);
        try {
            new FileUtils.ListFilesTask(getActivity(), new File(folderPath), false, new ListCallback() {
                @Override
                public void onItemsLoaded(List<FileItem> items) {
                    super.onItemsLoaded(items);
                    currentFiles.clear();
                    currentFiles.addAll(items);
                    sortFiles(sortBy, sortOrder);
                    fileAdapter.setItems(currentFiles);
                    fileList.scrollToPosition(0);
                    loadingLayout.setVisibility(View.GONE);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /*** reload a folder in place*/
    private void refreshFolder(String folderPath) {
        // Same listing as loadFolder but without the loading cover or the scroll, so the list
        // stays where the user left it.
        try {
            new FileUtils.ListFilesTask(getActivity(), new File(folderPath), false, new ListCallback() {
                @Override
                public void onItemsLoaded(List<FileItem> items) {
                    super.onItemsLoaded(items);
                    currentFiles.clear();
                    currentFiles.addAll(items);
                    sortFiles(sortBy, sortOrder);
                    fileAdapter.setItems(currentFiles);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /*** paste fileItem to current path*/
    private void pasteFiles(boolean move) {
        // Copies or moves every clipboard file into the path of the last crumb. Success reloads
        // that folder; success and failure both empty the selection and the clipboard and restore
        // the default buttons.
        List<File> sourceFiles = new ArrayList<>();
        for (FileItem fileItem : clipboard) {
            sourceFiles.add(new File(fileItem.path));
        }
        if (move) {
            new FileUtils.MoveTask(getActivity(), sourceFiles, pathStack.get(pathStack.size() - 1).path, new TaskCallback() {
                @Override
                public void onSuccess() {
                    showDefaultButtons();
                    loadFolder(pathStack.get(pathStack.size() - 1).path);
                    super.onSuccess();
                    // moveMode is reset only after a successful move; a failed one keeps it.
                    moveMode = false;
                    selectedFiles.clear();
                    clipboard.clear();
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    selectedFiles.clear();
                    clipboard.clear();
                    showDefaultButtons();
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new FileUtils.CopyTask(getActivity(), sourceFiles, pathStack.get(pathStack.size() - 1).path, new TaskCallback() {
                @Override
                public void onSuccess() {
                    showDefaultButtons();
                    loadFolder(pathStack.get(pathStack.size() - 1).path);

                    moveMode = false;
                    super.onSuccess();
                    selectedFiles.clear();
                    clipboard.clear();
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    selectedFiles.clear();
                    clipboard.clear();
                    showDefaultButtons();
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /*****reload document folder after creating a folder or renaming*/
    private void reloadDocumentFolder(String documentId) {
        // Lists a card folder again after a change; the parent documentId comes from the crumb
        // before the last when more than two crumbs exist.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                String parentId = null;
                if (pathStack.size() > 2) {
                    parentId = pathStack.get(pathStack.size() - 2).documentId;
                }
                new DocumentFiles.DocumentListTask(getActivity(), getActivity().getContentResolver(), documentId, parentId, new ListCallback() {
                    @Override
                    public void onItemsLoaded(List<FileItem> items) {
                        super.onItemsLoaded(items);
                        currentFiles.clear();
                        currentFiles.addAll(items);
                        sortFiles(sortBy, sortOrder);
                        fileAdapter.setItems(currentFiles);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds every view and wires the buttons. The FAB and the bottom bar swap with each other, and
     * most buttons end with showFab to close the bar again.
     */
    private void bindViews(View view) {
        /*** Storage menu*/
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutExplorer);
        internalButton = (LinearLayout) view.findViewById(R.id.internalButton);
        externalButton = (LinearLayout) view.findViewById(R.id.externalButton);
        volumeLayout = (RelativeLayout) view.findViewById(R.id.layoutSelectVolume);
        chooseRootButton = (LinearLayout) view.findViewById(R.id.btnChooseRoot);
        /*** File list*/
        loadingLayout = (RelativeLayout) view.findViewById(R.id.explorerLoadingLayout);
        /*** Top nav*/
        deselectAllButton = (LinearLayout) view.findViewById(R.id.buttonDeselectAll);
        selectAllButton = (LinearLayout) view.findViewById(R.id.buttonSelectAll);
        pathList = (RecyclerView) view.findViewById(R.id.rvDir);
        fileList = (RecyclerView) view.findViewById(R.id.main_Explorer_ListView);
        /*** Bottom nav buttons*/
        selectedButtons = (LinearLayout) view.findViewById(R.id.buttonSelected);
        viewButton = (LinearLayout) view.findViewById(R.id.buttonView);
        pasteButton = (LinearLayout) view.findViewById(R.id.buttonPaste);
        cancelPasteButton = (LinearLayout) view.findViewById(R.id.buttonCancelCopyPaste);
        addFileButton = (LinearLayout) view.findViewById(R.id.buttonAddFile);
        extractButton = (LinearLayout) view.findViewById(R.id.buttonExtract);
        newDirButton = (LinearLayout) view.findViewById(R.id.buttonNewDir);
        cancelSelectedButton = (LinearLayout) view.findViewById(R.id.cancelSelected);
        archiveButton = (LinearLayout) view.findViewById(R.id.buttonArchive);
        menuButton = (LinearLayout) view.findViewById(R.id.buttonMenu);
        /*** Base layout*/
        topNavLayout = (RelativeLayout) view.findViewById(R.id.icTopNavExplorer);
        bottomNav = (RelativeLayout) view.findViewById(R.id.icBottomNav);
        unselectedMenu = (LinearLayout) view.findViewById(R.id.menuUnselected);
        selectedMenu = (LinearLayout) view.findViewById(R.id.menuSelected);
        refreshButton = (LinearLayout) view.findViewById(R.id.buttonRefresh);
        fabMenu = (FloatingActionButton) view.findViewById(R.id.fabMenu);
        /**************ad_mob*/
        adLayout = (FrameLayout) view.findViewById(R.id.fragment_bottom_ad);
        mainListLayout=(LinearLayout)view.findViewById(R.id.frame_mainrecycleview);
        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FAB opens the bottom bar in its place.
                fabMenu.setVisibility(View.GONE);
                bottomNav.setVisibility(View.VISIBLE);
            }
        });
        // An empty listener makes the bar clickable, so taps on it stop there instead of reaching
        // the list below.
        bottomNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Same for the loading cover: taps on the list are swallowed while a load is running.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        newDirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                showNewFolderDialog();
                showFab();

            }
        });
        selectedButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns on ticking in the adapter and shows the selection toolbar.
                vibrate();
                startSelection();
                showSelectionToolbar();
                showFab();

            }
        });
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                showDisplayMenu(v);
            }
        });
        cancelSelectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                cancelSelection();
                showFab();

            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                // Select all and Deselect all swap places on each tap.
                selectAllButton.setVisibility(View.GONE);
                deselectAllButton.setVisibility(View.VISIBLE);
                selectAll();
            }
        });
        deselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                selectAllButton.setVisibility(View.VISIBLE);
                deselectAllButton.setVisibility(View.GONE);
                deselectAll();
            }
        });
        archiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                showArchiveMenu(v);
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                showPopupMenu(v);
            }
        });
        /**************paste files buttons*/
        cancelPasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                // Cancelling a paste drops the selection and the clipboard and leaves copy mode.
                selectedFiles.clear();
                clipboard.clear();
                showDefaultButtons();
                showFab();
                copyPasteMode = false;
            }
        });
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(21)
            @Override
            public void onClick(View v) {
                vibrate();
                // moveMode, set when Copy or Move filled the clipboard, decides the task.
                onPasteClicked(moveMode);
                showFab();
                mainListLayout.setPadding(0, 0, 0, 0);
            }
        });
        addFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                showAddFilesMenu(v);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh empties the selection and the clipboard as well, then lists the last
                // crumb's path again.
                currentFiles.clear();
                selectedFiles.clear();
                clipboard.clear();
                fileAdapter.setItems(currentFiles);
                vibrate();
                showFab();
                refreshCurrentFolder();
                showNormalToolbar();

            }
        });


        /**************extract button*/
        extractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The archive's own extract button: it extracts the whole archive on the trail,
                // with an optional password and a chosen destination.
                showFab();
                vibrate();
                final Uri[] pathOutput = {null};
                dialogView = (getActivity().getLayoutInflater()).inflate(R.layout.layout_extract, null);
                pathText = (TextView) dialogView.findViewById(R.id.pathSelected);
                final TextInputEditText passwordEdit = (TextInputEditText) dialogView.findViewById(R.id.passWord);
                final TextInputLayout textInputLayout = (TextInputLayout) dialogView.findViewById(R.id.passWordlayout);
                /***************checkBox show password*/
                CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkboxShowPass);
                // The checkbox only shows or hides the password field; the field's text is sent
                // either way.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (((CheckBox) view).isChecked()) {
                            textInputLayout.setVisibility(View.VISIBLE);

                        } else {
                            textInputLayout.setVisibility(View.GONE);

                        }
                    }
                });

                Uri treeUri = null;
                // On the card the destination defaults to the root of the first tree and the
                // picker opens in card mode.
                if (pathStack.get(pathStack.size() - 1).documentId != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Uri fileUri = getActivity().getContentResolver().getPersistedUriPermissions().get(0).getUri();
                        treeUri = DocumentsContract.buildDocumentUriUsingTree(fileUri,
                                DocumentsContract.getTreeDocumentId(getActivity().getContentResolver().getPersistedUriPermissions().get(0).getUri()));
                        pathText.setText(FileUtils.getPathFromUri(getActivity(), treeUri));
                    }

                } else {
                    pathText.setText(AppConstants.DEFAULT_EXTRACT_PATH);
                }
                final Uri cardTreeUri = treeUri;
                pathText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (cardTreeUri == null) {

                            // The third argument tells the picker whether to browse the card; the
                            // URI of the chosen folder is kept in pathOutput.
                            OpenPicker.startSdCardFolderPicker(getActivity(), AppConstants.ROOT_PATH, false, new PickerCallback() {
                                @Override
                                public void onResult(List<String> pathList, Uri extraData) {
                                    super.onResult(pathList, extraData);
                                    Log.d("Success Picker", "onSuccess: " + pathList.toString());
                                    pathText.setText(pathList.get(0));
                                    pathOutput[0] = extraData;
                                }

                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                }
                            });


                        } else {

                            OpenPicker.startSdCardFolderPicker(getActivity(), AppConstants.ROOT_PATH, true, new PickerCallback() {
                                @Override
                                public void onResult(List<String> pathList, Uri extraData) {
                                    super.onResult(pathList, extraData);
                                    Log.d("Success Picker", "onSuccess: " + pathList.toString());
                                    pathText.setText(pathList.get(0));
                                    pathOutput[0] = extraData;
                                }

                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                }
                            });

                        }
                    }
                });

                AlertDialog.Builder dialog = AppHelper.INSTANCE.createDialogBuilder(getContext());
                dialog.setView(dialogView);
                dialog.setNegativeButton(getActivity().getString(R.string.cancel), null);
                dialog.setPositiveButton(getActivity().getString(R.string.extract), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        vibrate();
                        // While an extraction runs, a second one is refused with a toast.
                        if (!isServiceRunning(ExtractService.class)) {
                            List<FileItem> fileItems = new ArrayList<>();
                            // The archive itself, also when a folder inside it is open.
                            for (FileItem item : pathStack) {
                                if (isArchiveFile(item)) {
                                    fileItems.add(item);
                                    break;
                                }
                            }
                            // A copy kept so that a retry after extract_cancel offers the same
                            // archive.
                            lastExtracted = new ArrayList<>(fileItems);
                            progressDialog.setMessage(getActivity().getString(R.string.extractting));
                            progressDialog.show();
                            extractIntent = new Intent(getActivity(), ExtractService.class);
                            // Extras for ExtractService: docid_sdcard is the tree root documentId
                            // or "", docid_output the picked folder's documentId or "", then the
                            // archive list, the password and the destination text.
                            if (cardTreeUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                extractIntent.putExtra("docid_sdcard", DocumentsContract.getTreeDocumentId(cardTreeUri));
                            } else {
                                extractIntent.putExtra("docid_sdcard", "");
                            }
                            if (pathOutput[0] != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                extractIntent.putExtra("docid_output", DocumentsContract.getDocumentId(pathOutput[0]));
                            } else {
                                extractIntent.putExtra("docid_output", "");
                            }
                            extractIntent.putExtra("list_files", (Serializable) fileItems);
                            extractIntent.putExtra("password", passwordEdit.getText().toString());
                            extractIntent.putExtra("path_output", pathText.getText().toString());
                            getActivity().startService(extractIntent);
                            selectedFiles.clear();
                            fileItems.clear();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.noti_waiting), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                dialog.show();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                /***************refresh fileItem folder*/
                swipeRefresh.setRefreshing(false);
                // Pull-to-refresh stops its spinner at once and does nothing while a search is
                // open or a paste is pending, so neither loses its state.
                if (((MainActivity) getActivity()).searchLayout.getVisibility() != View.VISIBLE && pasteButton.getVisibility() != View.VISIBLE) {
                    currentFiles.clear();
                    selectedFiles.clear();
                    clipboard.clear();
                    fileAdapter.setItems(currentFiles);
                    vibrate();
                    refreshCurrentFolder();
                    showNormalToolbar();
                }
            }
        });
    }

    /*** file operations menu*/
    private void showFileMenu(View view) {
        // Builds the file menu for the current selection: Delete, Copy, Move, Rename and
        // Properties. Every action except Properties checks isSafeDestination first, and the
        // listener always returns false.
        PopupMenu popupMenu = MenuHelper.createPopupMenu(getActivity(), view, R.menu.popupmenu);
        MenuHelper.showMenuIcons(getActivity(), (MenuBuilder) popupMenu.getMenu(), view);
        popupMenu.getMenu().findItem(R.id.mniRename);
        /*** copy and move are not offered on the sd card*/
        if (pathStack.get(pathStack.size() - 1).documentId != null) {
            MenuItem copyItem = popupMenu.getMenu().findItem(R.id.mniCopy);
            MenuItem moveItem = popupMenu.getMenu().findItem(R.id.mniMove);
            copyItem.setVisible(false);
            moveItem.setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog.Builder dialog = AppHelper.INSTANCE.createDialogBuilder(getContext());
                if (item.getItemId() == R.id.mniDelete) {
                    if (isSafeDestination()) {
                        try {
                            vibrate();
                            View deleteView = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_layout, null);
                            dialog.setNegativeButton(getActivity().getString(R.string.cancel), null);
                            dialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    /*** keep files that are being compressed*/
                                    if (isServiceRunning(CompressService.class)) {
                                        Log.e("allListCompress", "" + deleteList.size());
                                        Log.e("allListDeleteOld", "" + selectedFiles.size());
                                        // Each item handed to the running compression is removed
                                        // from the selection by path. index starts past the end
                                        // and becomes the position of the first path match; with
                                        // three selected items and a match at position 1, item 1
                                        // is removed.
                                        for (FileItem compressed : deleteList) {
                                            int index = selectedFiles.size() + 1;
                                            for (int pos = 0; pos <= selectedFiles.size() - 1; pos++) {
                                                if (compressed.path.equals(selectedFiles.get(pos).path)) {
                                                    index = pos;
                                                    break;
                                                }
                                            }
                                            if (selectedFiles.size() != 0 && selectedFiles.size() > index) {
                                                selectedFiles.remove(index);
                                            }
                                        }
                                        Log.e("allListDeleteNew", "" + selectedFiles.size());
                                    }
                                    // When the task succeeds, the deleted items are taken out of
                                    // currentFiles by path, so the list changes without listing
                                    // the folder again.
                                    new FileUtils.DeleteTask(getActivity(), selectedFiles, new TaskCallback() {
                                        @Override
                                        public void onSuccess() {
                                            super.onSuccess();
                                            int index = currentFiles.size() + 1;
                                            for (FileItem deleted : selectedFiles) {
                                                for (int pos = 0; pos <= currentFiles.size() - 1; pos++) {
                                                    if (deleted.path.equals(currentFiles.get(pos).path)) {
                                                        index = pos;
                                                        break;
                                                    }
                                                }
                                                if (currentFiles.size() != 0 && currentFiles.size() > index) {
                                                    currentFiles.remove(index);
                                                }
                                            }
                                            RecentFragment.sendReloadBroadcast(getContext());
                                            fileAdapter.disableSelection();
                                            fileAdapter.setItems(currentFiles);
                                            selectedFiles.clear();
                                            refreshList();
                                        }

                                        @Override
                                        public void onError(String msg) {
                                            super.onError(msg);
                                            selectedFiles.clear();
                                            refreshList();
                                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                            dialog.setView(deleteView);
                            dialog.show();
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.noti_delete_here), Toast.LENGTH_SHORT).show();
                    }
                    // Whatever the outcome, Delete closes the bar, shows the FAB and leaves copy
                    // mode.
                    copyPasteMode = false;
                    bottomNav.setVisibility(View.GONE);
                    fabMenu.setVisibility(View.VISIBLE);
                    mainListLayout.setPadding(0, 0, 0, 0);
                    return false;
                } else if (item.getItemId() == R.id.mniCopy) {
                    if (isSafeDestination()) {
                        // Pull-to-refresh is switched off and the refresh button hidden, so
                        // neither can clear the clipboard while the paste bar is up.
                        swipeRefresh.setEnabled(false);
                        vibrate();
                        // With nothing selected, Copy only restores the default buttons.
                        if (selectedFiles.size() > 0) {
                            clipboard.addAll(selectedFiles);
                            copySourcePath = pathStack.get(pathStack.size() - 1).documentId;
                            showPasteButtons();
                            moveMode = false;
                            copyPasteMode = true;
                            refreshButton.setVisibility(View.GONE);
                        } else {
                            swipeRefresh.setEnabled(true);
                            showDefaultButtons();
                            copyPasteMode = false;
                        }
                        refreshList();
                        fileAdapter.disableSelection();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.noti_copy_here), Toast.LENGTH_SHORT).show();
                    }
                } else if (item.getItemId() == R.id.mniMove) {
                    if (isSafeDestination()) {
                        vibrate();
                        // Move fills the clipboard like Copy but leaves pull-to-refresh and the
                        // refresh button as they were.
                        if (selectedFiles.size() > 0) {
                            clipboard.addAll(selectedFiles);
                            copySourcePath = pathStack.get(pathStack.size() - 1).documentId;
                            showPasteButtons();
                            moveMode = true;
                            copyPasteMode = true;
                        } else {
                            showDefaultButtons();
                            copyPasteMode = false;
                        }
                        refreshList();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.noti_move_here), Toast.LENGTH_SHORT).show();
                    }
                } else if (item.getItemId() == R.id.mniRename) {
                    // Rename needs exactly one selected item.
                    if (selectedFiles.size() != 1) {
                        Toast.makeText(getActivity(), "" + getString(R.string.selectonefile), Toast.LENGTH_SHORT).show();
                    } else if (isSafeDestination()) {
                        vibrate();
                        AlertDialog.Builder renameDialog = AppHelper.INSTANCE.createDialogBuilder(getContext());
                        View renameView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rename_layout, null);
                        final EditText nameEdit = (EditText) renameView.findViewById(R.id.editTextNameDir);
                        nameEdit.setMaxLines(5);
                        new File(selectedFiles.get(0).name);
                        String extension = "";
                        String[] nameParts;
                        try {
                            // The name splits at its last dot and only the stem is edited:
                            // "photo.jpg" shows "photo" and keeps ".jpg". With no dot, lastIndexOf
                            // gives -1, substring throws, and the whole name is edited with an
                            // empty extension.
                            extension = selectedFiles.get(0).name.substring(selectedFiles.get(0).name.lastIndexOf("."));
                            nameParts = new String[]{selectedFiles.get(0).name.substring(0, selectedFiles.get(0).name.lastIndexOf("."))};
                        } catch (Exception e) {
                            nameParts = new String[]{selectedFiles.get(0).name};
                        }
                        nameEdit.setText(nameParts[0]);
                        renameDialog.setNegativeButton(getActivity().getString(R.string.cancel), null);
                        final String finalExtension = extension;
                        renameDialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String newName = nameEdit.getText().toString() + finalExtension;
                                // The limit counts the extension too: "photo" plus ".jpg" is 9
                                // characters, and up to 30 are accepted.
                                if (newName.length() <= 30) {
                                    FileItem fileItem = selectedFiles.get(0);
                                    if (fileItem.documentId != null) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            Uri uri = DocumentsContract.buildDocumentUriUsingTree(getActivity().getContentResolver().getPersistedUriPermissions().get(0).getUri(), fileItem.documentId);
                                            try {
                                                // A null result shows an error toast, but the media
                                                // scan broadcast and the reload still run.
                                                if (DocumentsContract.renameDocument(getActivity().getContentResolver(), uri, newName) == null)
                                                    Toast.makeText(getActivity(), getString(R.string.erro) + newName, Toast.LENGTH_SHORT).show();
                                                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                                reloadDocumentFolder(pathStack.get(pathStack.size() - 1).documentId);
                                                refreshList();
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                                Toast.makeText(getActivity(), getString(R.string.erro) + e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), getActivity().getString(R.string.noti_kitkat), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // Plain files are renamed inside their own parent folder,
                                        // and the media scan broadcast then points at the new
                                        // name.
                                        File file = new File(fileItem.path);
                                        File renamed = new File(file.getParentFile().getPath(), newName);
                                        file.renameTo(renamed);
                                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(renamed)));
                                        refreshList();
                                        refreshFolder(pathStack.get(pathStack.size() - 1).path);
                                    }
                                    refreshList();
                                    selectedFiles.clear();
                                } else {
                                    Toast.makeText(getActivity(), "" + getString(R.string.renamelengh), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        copyPasteMode = false;
                        bottomNav.setVisibility(View.GONE);
                        fabMenu.setVisibility(View.VISIBLE);
                        mainListLayout.setPadding(0, 0, 0, 0);
                        renameDialog.setView(renameView);
                        renameDialog.show();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.noti_rename_here), Toast.LENGTH_SHORT).show();
                    }
                } else if (item.getItemId() == R.id.mniProperty) {
                    vibrate();
                    AlertDialog.Builder propertyDialog = AppHelper.INSTANCE.createDialogBuilder(getContext());
                    View propertyView = getActivity().getLayoutInflater().inflate(R.layout.dialog_property_layout, null);
                    // Shows the first selected item; with nothing selected the menu just closes.
                    if (selectedFiles.size() == 0) {
                        return false;
                    }
                    bindFileItem(propertyView, selectedFiles.get(0));
                    propertyDialog.setPositiveButton(getActivity().getString(R.string.ok), null);
                    propertyDialog.setView(propertyView);
                    propertyDialog.show();
                }
                return false;
            }
        });
    }

    /*******************vibrate on click when enabled in settings*/
    private void vibrate() {
        // Vibrates for 100 ms only when the pref_vibrate setting is on; it defaults to off.
        if (AppHelper.INSTANCE.getBoolean("pref_vibrate", false)) {
            assert vibrator != null;
            vibrator.vibrate(100L);
        }
    }

    /*******************ad mob adLayout*/
    private void loadBannerAd() {
        // Loads the banner into the ad frame found in bindViews.
        InterstitialAdManager.loadBanner(getContext(), adLayout);
    }
    /*******************disappear button enter and visible fab*/

    private void showFab() {
        // Closes the bottom bar, shows the FAB and leaves copy mode; the FAB icon is reset only
        // when nothing is selected.
        if (selectedFiles.size() == 0) {
            fabMenu.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fab_add));
        }
        fabMenu.setVisibility(View.VISIBLE);
        bottomNav.setVisibility(View.GONE);
        copyPasteMode = false;
    }

    /**************create and load root directory*/
    private void setupStorageButtons() {

        // Fills storageRoots, internal root first and card path second when found, then wires the
        // storage chooser. The card button's branches read storageRoots.get(1).
        String sdcardPath = StorageVolumes.getSdCardPath(getActivity());
        storageRoots.add(AppConstants.ROOT_PATH);
        if (sdcardPath != null) {
            storageRoots.add(sdcardPath);
        }
        /***************choose Root button*/
        chooseRootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                // The chooser toggles open and closed; with only one root the card button is
                // hidden.
                if (volumeLayout.getVisibility() == View.VISIBLE) {
                    volumeLayout.setVisibility(View.GONE);
                } else {
                    volumeLayout.setVisibility(View.VISIBLE);
                }
                if (storageRoots.size() < 2) {
                    externalButton.setVisibility(View.GONE);
                }
            }
        });
        volumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                volumeLayout.setVisibility(View.GONE);
            }
        });

        /*** root menu*/
        internalButton.setOnClickListener(new View.OnClickListener() {
            // Internal root: from inside an archive the list is rebuilt and the root listed
            // directly; otherwise openFolder does it. Either way the trail is then rebuilt from
            // the root's parents, replacing whatever openFolder pushed.
            @Override
            public void onClick(View v) {
                refreshList();
                selectedFiles.clear();
                if (inArchive) {
                    switch (viewType) {
                        case 0:
                            setupFileList(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false), 0);
                            break;
                        case 1:
                            setupFileList(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), 1);
                            break;
                    }
                       showNewFolderButtons();
                    inArchive = false;
                    currentPath = "";
                    File file = new File(AppConstants.ROOT_PATH);
                    currentFiles.clear();
                    fileAdapter.setItems(currentFiles);
                    new FileUtils.ListFilesTask(getActivity(), file, foldersOnly, new ListCallback() {
                        @Override
                        public void onItemsLoaded(List<FileItem> items) {
                            super.onItemsLoaded(items);
                            currentFiles.addAll(items);
                            sortFiles(sortBy, sortOrder);
                            fileAdapter.setItems(currentFiles);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    pathStack.clear();
                    pushParentPaths(file);
                    pathAdapter.notifyDataSetChanged();
                    volumeLayout.setVisibility(View.GONE);
                } else {
                    vibrate();

                    File file = new File(storageRoots.get(0));
                    FileItem fake = new FileItem(file.getName(), file.getPath(), new Date(file.lastModified()), file.listFiles() != null ? file.listFiles().length : 0, file.isHidden());
                    openFolder(fake, false, false);
                    volumeLayout.setVisibility(View.GONE);
                    pathStack.clear();
                    pushParentPaths(file);
                    pathAdapter.notifyDataSetChanged();
                }
            }
        });
        externalButton.setOnClickListener(new View.OnClickListener() {
            // Card button. On Lollipop and later it needs a persisted grant on the card's root;
            // with none, or with a grant on another tree, the user is asked to pick the tree
            // again. Older versions open the card path as a plain folder.
            @Override
            public void onClick(View v) {
                refreshList();
                selectedFiles.clear();
                vibrate();
                if (storageRoots.size() > 1) {
                    volumeLayout.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        final ContentResolver contentResolver = getActivity().getContentResolver();
                        final AlertDialog.Builder builder;
                        if (contentResolver.getPersistedUriPermissions().size() == 0) {
                            builder = AppHelper.INSTANCE.createDialogBuilder(getContext());
                            builder.setTitle(getActivity().getString(R.string.warning));
                            builder.setMessage(getString(R.string.noti_access_storage));
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                    startActivityForResult(intent, 96);
                                    dialogInterface.dismiss();
                                }
                            });
                        } else {
                            loadingLayout.setVisibility(View.VISIBLE);
                            final String id = DocumentsContract.getTreeDocumentId(contentResolver.getPersistedUriPermissions().get(0).getUri());
                            // A tree id for a volume root is the card name followed by a colon
                            // with nothing after it, so a grant on a subfolder fails this test.
                            if (id.equals(StorageVolumes.getSdCardName(getActivity()) + ":")) {
                                if (inArchive) {
                                    switch (viewType) {
                                        case 0:
                                            setupFileList(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false), 0);
                                            break;
                                        case 1:
                                            setupFileList(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), 1);
                                            break;
                                    }
                                    showNewFolderButtons();
                                    inArchive = false;
                                    currentPath = "";
                                    currentFiles.clear();
                                    fileAdapter.setItems(currentFiles);
                                }
                                new DocumentFiles.DocumentListTask(getActivity(), contentResolver, id, null, new ListCallback() {
                                    @Override
                                    public void onItemsLoaded(List<FileItem> items) {
                                        super.onItemsLoaded(items);
                                        currentFiles.clear();
                                        fileAdapter.setItems(currentFiles);
                                        File file = new File(storageRoots.get(1));
                                        FileItem fake = new FileItem(file.getName(), file.getPath(), id, new Date(file.lastModified()), file.listFiles() != null ? file.listFiles().length : 0, file.isHidden());
                                        currentFiles.addAll(items);
                                        sortFiles(sortBy, sortOrder);
                                        fileAdapter.setItems(currentFiles);
                                        pathStack.clear();
                                        pushPathWithParents(fake);
                                        pathAdapter.notifyDataSetChanged();
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                // Returns so the shared dialog code below runs only on the
                                // branches that built a dialog; it is also what lets builder count
                                // as assigned there.
                                return;
                            } else {
                                loadingLayout.setVisibility(View.GONE);
                                builder = AppHelper.INSTANCE.createDialogBuilder(getContext());
                                builder.setTitle(getActivity().getString(R.string.warning));
                                builder.setMessage(getString(R.string.noti_access_storage));
                                builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                        startActivityForResult(intent, 96);
                                        dialogInterface.cancel();
                                    }
                                });
                            }
                        }
                        builder.setNegativeButton(getActivity().getString(R.string.cancel), null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        tintPositiveButton(alertDialog);
                    } else {
                        File file = new File(StorageVolumes.getSdCardPath(getActivity()));
                        FileItem fake = new FileItem(file.getName(), file.getPath(), new Date(file.lastModified()));
                        openFolder(fake, false, false);
                        pathStack.clear();
                        pushPathWithParents(fake);
                        pathAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /*******************Recycler file list*/
    private void setupFileRecycler() {
        // List view with dividers; the divider is kept in a field so the view menu can remove it
        // and add it again.
        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        fileList.addItemDecoration(dividerDecoration);
        setupFileList(layoutManager, 1);
    }

    /**********************path stack recyclerView*/
    private void setupPathRecycler() {
        // The first trail is ROOT_PATH with its parent folders; taps on crumbs go to openPathItem.
        pathAdapter = new TopNavAdapter(getActivity(), pathStack);
        File rootPath = new File(AppConstants.ROOT_PATH);
        pushParentPaths(rootPath);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        pathList.setLayoutManager(layoutManager);
        pathList.setAdapter(pathAdapter);

        pathAdapter.setListener(new PathClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onPathClicked(FileItem fileItem, int position) {
                openPathItem(fileItem, position);
            }
        });
    }

    /*** false when the current folder is one of the parents of the storage root*/
    private boolean isSafeDestination() {
        // Returns false when the last crumb's folder name equals the name of any parent of
        // AppConstants.ROOT_PATH, the filesystem root included. Only names are compared: with a
        // root of /a/b/c, a crumb named "b" or "a" anywhere is refused, and so is the System Root
        // crumb, since "/" has an empty name like the topmost parent.
        boolean pastable = true;
        File currentPaste = new File(pathStack.get(pathStack.size() - 1).path);
        File rootPaste = new File(AppConstants.ROOT_PATH);
        while (rootPaste.getParentFile() != null) {
            rootPaste = rootPaste.getParentFile();
            if (rootPaste.getName().equals(currentPaste.getName())) {
                pastable = false;
            }
        }
        return pastable;
    }

    /**
     * Only resets the toolbar and leaves selection mode; nothing is listed again.
     */
    private void refreshList() {
        showNormalToolbar();
        fileAdapter.disableSelection();
    }

    /**
     * First load: lists rootPath, makes that result currentFiles, then builds the file and
     * breadcrumb lists. It has to run after bindViews.
     */
    public void loadRootFiles() {
        loadingLayout.setVisibility(View.VISIBLE);
        File rootDir = new File(rootPath);
        new FileUtils.ListFilesTask(getActivity(), new File(rootDir.getPath()), foldersOnly, new ListCallback() {
            @Override
            public void onItemsLoaded(List<FileItem> items) {
                super.onItemsLoaded(items);
                currentFiles = items;
                setupFileRecycler();
                setupPathRecycler();
                loadingLayout.setVisibility(View.GONE);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the sort settings and rebuilds currentFiles as one "..." row followed by folders and
     * files, each sorted. Existing "..." rows are dropped and a new one is made from the first
     * entry, so for sort types 1 and 2 currentFiles must hold at least one entry. Ascending gives
     * "...", folders A-Z, files A-Z; descending gives "...", files Z-A, folders Z-A.
     */
    public void sortFiles(int sortType, final int order) {
        sortBy = sortType;
        sortOrder = order;
        final List<FileItem> others = new ArrayList<>();
        final List<FileItem> dirs = new ArrayList<>();
        for (FileItem fileItem : currentFiles) {
            if (fileItem.name.equals("...")) {
                continue;
            }
            if (fileItem.isDirectory) {
                dirs.add(fileItem);
            } else {
                others.add(fileItem);
            }
        }
        switch (sortType) {
            case 2:
                Collections.sort(dirs, new Comparator<FileItem>() {
                    public int compareByDate(FileItem o1, FileItem o2) {
                        // Dates compare oldest first when order is 1 and newest first otherwise.
                        return (order == 1) ? (o1.modifiedDate.compareTo(o2.modifiedDate)) : (o2.modifiedDate.compareTo(o1.modifiedDate));
                    }

                    @Override
                    public int compare(FileItem o1, FileItem o2) {
                        return compareByDate(o1, o2);
                    }
                });

                Collections.sort(others, new Comparator<FileItem>() {
                    public int compareByDate(FileItem o1, FileItem o2) {
                        return (order == 1) ? (o1.modifiedDate.compareTo(o2.modifiedDate)) : (o2.modifiedDate.compareTo(o1.modifiedDate));
                    }

                    @Override
                    public int compare(FileItem o1, FileItem o2) {
                        return compareByDate(o1, o2);
                    }
                });

                // The row copies the path and date of the current first entry, read before the
                // list is cleared.
                FileItem dirUp = new FileItem("...", currentFiles.get(0).path, currentFiles.get(0).modifiedDate);
                // On the card the up row leads by its document id.
                dirUp.documentId = currentFiles.get(0).documentId;
                currentFiles.clear();
                // The adapter gets the emptied list before it is refilled; the final setItems
                // below shows the result.
                fileAdapter.setItems(currentFiles);
                currentFiles.add(dirUp);
                if (order == 1) {
                    currentFiles.addAll(dirs);
                    currentFiles.addAll(others);
                } else {
                    currentFiles.addAll(others);
                    currentFiles.addAll(dirs);
                }
                break;
            case 1:
                Collections.sort(dirs, new Comparator<FileItem>() {
                    public int compareByName(FileItem o1, FileItem o2) {
                        // Lower-casing makes the order ignore case, so "apple", "Banana", "cherry"
                        // stay in that order.
                        return (order == 1) ? (o1.name.toLowerCase().compareTo(o2.name.toLowerCase())) : (o2.name.toLowerCase().compareTo(o1.name.toLowerCase()));
                    }

                    @Override
                    public int compare(FileItem o1, FileItem o2) {
                        return compareByName(o1, o2);
                    }
                });

                Collections.sort(others, new Comparator<FileItem>() {
                    public int compareByName(FileItem o1, FileItem o2) {
                        return (order == 1) ? (o1.name.toLowerCase().compareTo(o2.name.toLowerCase())) : (o2.name.toLowerCase().compareTo(o1.name.toLowerCase()));
                    }

                    @Override
                    public int compare(FileItem o1, FileItem o2) {
                        return compareByName(o1, o2);
                    }
                });

                FileItem dirUpp = new FileItem("...", currentFiles.get(0).path, currentFiles.get(0).modifiedDate);
                // On the card the up row leads by its document id.
                dirUpp.documentId = currentFiles.get(0).documentId;
                currentFiles.clear();
                fileAdapter.setItems(currentFiles);
                currentFiles.add(dirUpp);
                if (order == 1) {
                    currentFiles.addAll(dirs);
                    currentFiles.addAll(others);
                } else {
                    currentFiles.addAll(others);
                    currentFiles.addAll(dirs);
                }
                break;
        }
        // Sort types other than 1 and 2 reach here with the list unchanged.
        fileAdapter.setItems(currentFiles);
    }
/************************Up Menu*/
    public void showDisplayMenu(View view) {
        // Switches between list and grid. Outside an archive a new FileListAdapter is built;
        // inside one the layout manager is swapped and openArchive runs again on the adapter's
        // sourceItems, with the archive crumb found by matching currentPath.
        FileItem archive = null;
        if (inArchive) {
            for (FileItem item : pathStack) {
                if (item.path.equals(currentPath)) {
                    archive = item;
                    break;
                }
            }
        }
        final FileItem finalArchive = archive;
        PopupMenu popupMenu = MenuHelper.createPopupMenu(new ContextThemeWrapper(getActivity(), R.style.PoPtyle), view, R.menu.popupdisplaytype);
        MenuHelper.showMenuIcons(getActivity(), (MenuBuilder) popupMenu.getMenu(), view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.mniDetails) {
                    vibrate();
                    if (viewType != 1) {
                        if (!inArchive) {
                            LinearLayoutManager orientation = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            setupFileList(orientation, 1);
                            fileList.addItemDecoration(dividerDecoration);
                            viewType = 1;
                        } else {
                            if (((MainActivity) getActivity()).searchLayout.getVisibility() == View.VISIBLE) {
                                ((MainActivity) getActivity()).closeSearch(true);
                            }
                            viewType = 1;
                            fileList.addItemDecoration(dividerDecoration);
                            // viewType was set just above, so this switch always takes the
                            // matching branch.
                            switch (viewType) {
                                case 0:
                                    fileList.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
                                    break;
                                case 1:
                                    fileList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                    break;
                            }
                            openArchive(archiveAdapter.sourceItems, finalArchive);
                        }
                    }
                } else if (item.getItemId() == R.id.mniGridview) {
                    vibrate();
                    if (viewType != 0) {
                        if (!inArchive) {
                            GridLayoutManager orientation = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
                            setupFileList(orientation, 0);
                            fileList.removeItemDecoration(dividerDecoration);
                            viewType = 0;
                        } else {
                            if (((MainActivity) getActivity()).searchLayout.getVisibility() == View.VISIBLE) {
                                ((MainActivity) getActivity()).closeSearch(true);
                            }
                            viewType = 0;
                            fileList.removeItemDecoration(dividerDecoration);
                            switch (viewType) {
                                case 0:
                                    fileList.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
                                    break;
                                case 1:
                                    fileList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                    break;
                            }
                            openArchive(archiveAdapter.sourceItems, finalArchive);
                        }
                    }
                }
                showFab();
                return false;
            }
        });
    }

    /**
     * Appends a crumb after removing the System Root crumb that popPath adds when the trail
     * empties, then scrolls the trail to its end.
     */
    public void pushPath(FileItem fileItem) {
        for (int i = 0; i < pathStack.size(); i++) {
            if (pathStack.get(i).name.equals("System Root")) {
                pathStack.remove(i);
            }
        }
        pathStack.add(fileItem);
        pathAdapter.notifyDataSetChanged();
        pathList.scrollToPosition(pathAdapter.getItemCount() - 1);
    }

    /**
     * Opens a plain folder: going back pops a crumb, otherwise the folder is pushed or, from a
     * search result, the trail is rebuilt. The list empties at once and fills when the task calls
     * back; the task is kept in listTask so back can cancel it.
     */
    public void openFolder(FileItem fileItem, Boolean goingBack, Boolean foldersOnly) {
        loadingLayout.setVisibility(View.VISIBLE);
        String currentFolder = pathStack.get(pathStack.size() - 1).name;
        /*** if Searching, exit search mode*/
        if (((MainActivity) getActivity()).searchLayout.getVisibility() == View.VISIBLE) {
            ((MainActivity) getActivity()).closeSearch(true);
        }
        if (goingBack) {
            popPath();
            refreshList();
            selectedFiles.clear();

            if (!copyPasteMode) {
                fabMenu.setVisibility(View.VISIBLE);
                bottomNav.setVisibility(View.GONE);
            }
        } else {
            if (currentFolder.contains(getString(R.string.search_result))) {
                replaceCurrentPath(fileItem);
            } else {
                pushPath(fileItem);
            }
        }
        currentFiles.clear();
        fileAdapter.setItems(currentFiles);
        /*** not in Archive*/
        listTask = new FileUtils.ListFilesTask(getActivity(), new File(fileItem.path), foldersOnly, new ListCallback() {
            @Override
            public void onItemsLoaded(List<FileItem> items) {
                super.onItemsLoaded(items);
                pathAdapter.notifyDataSetChanged();
                pathList.scrollToPosition(pathAdapter.getItemCount() - 1);
                currentFiles.addAll(items);
                sortFiles(sortBy, sortOrder);
                fileAdapter.setItems(currentFiles);
                fileList.scrollToPosition(0);
                loadingLayout.setVisibility(View.GONE);
            }
        });
        listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Appends crumbs from the topmost folder below "/" down to currentDir, which is included; "/"
     * itself gets no crumb. For /a/b it appends "a" then "b".
     */
    public void pushParentPaths(File currentDir) {
        List<FileItem> fakeItems = new ArrayList<>();
        File parentDir = currentDir;
        while (parentDir.getParentFile() != null) {
            FileItem fake = new FileItem(parentDir.getName(), parentDir.getPath(), new Date(parentDir.lastModified()));
            fakeItems.add(fake);
            parentDir = parentDir.getParentFile();
        }
        for (int i = fakeItems.size() - 1; i >= 0; i--) {
            pathStack.add(fakeItems.get(i));
        }
    }
    /*** search file or folder*/
    public void searchFiles(final String query) {
        // Searches below the current folder unless its name equals the name of a parent of
        // ROOT_PATH; unlike isSafeDestination, "/" itself is not compared, and ROOT_PATH must have
        // at least one parent. Inside an archive the adapter filters its entries; otherwise a task
        // searches the card tree or the disk, and the last crumb gets the search-result suffix
        // once.
        boolean canSearch;
        File parentDir = new File(pathStack.get(pathStack.size() - 1).path);
        File rootDir = new File(AppConstants.ROOT_PATH);
        while (true) {
            // For a root of /a/b/c the loop checks "b" and "a", then reaches "/" and allows the
            // search.
            rootDir = rootDir.getParentFile();
            if (rootDir.getParentFile() == null) {
                canSearch = true;
                break;
            }
            if (rootDir.getName().equals(parentDir.getName())) {
                canSearch = false;
                break;
            }
        }
        if (canSearch) {
            refreshList();
            showDefaultButtons();
            showNewFolderButtons();
            selectedFiles.clear();
            clipboard.clear();
            if (inArchive) {
                archiveAdapter.search(query);
                if (!pathStack.get(pathStack.size() - 1).name.contains(getString(R.string.search_result))) {
                    // The suffix is a space plus the search_result string; exitSearch cuts exactly
                    // that many characters.
                    pathStack.get(pathStack.size() - 1).name += " " + getString(R.string.search_result);
                    pathAdapter.notifyDataSetChanged();
                }
                pathList.scrollToPosition(pathAdapter.getItemCount() - 1);
            } else {
                if (pathStack.get(pathStack.size() - 1).documentId != null) {
                    // Card folders are searched through the document provider, others on disk.
                    new FileUtils.SearchSafTask(getActivity(), pathStack.get(pathStack.size() - 1), query, new ListCallback() {
                        @Override
                        public void onItemsLoaded(List<FileItem> items) {
                            super.onItemsLoaded(items);
                            // No hits still marks the crumb as a search result and shows an empty
                            // list with a toast.
                            if (items.size() == 0) {
                                currentFiles.clear();
                                fileAdapter.setItems(currentFiles);
                                if (!pathStack.get(pathStack.size() - 1).name.contains(getString(R.string.search_result))) {
                                    pathStack.get(pathStack.size() - 1).name += " " + getString(R.string.search_result);
                                    pathAdapter.notifyDataSetChanged();
                                }
                                Toast.makeText(getActivity(), getActivity().getString(R.string.noti_search_empty), Toast.LENGTH_SHORT).show();
                            } else {
                                currentFiles.clear();
                                currentFiles.addAll(items);
                                // The query goes to the adapter together with the hits.
                                fileAdapter.searchQuery = query;
                                fileAdapter.setItems(currentFiles);
                                if (!pathStack.get(pathStack.size() - 1).name.contains(getString(R.string.search_result))) {
                                    pathStack.get(pathStack.size() - 1).name += " " + getString(R.string.search_result);
                                    pathAdapter.notifyDataSetChanged();
                                }
                                pathList.scrollToPosition(pathAdapter.getItemCount() - 1);
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new FileUtils.SearchTask(getActivity(), new File(pathStack.get(pathStack.size() - 1).path), query, new ListCallback() {
                        @Override
                        public void onItemsLoaded(List<FileItem> items) {
                            super.onItemsLoaded(items);
                            if (items.size() == 0) {
                                currentFiles.clear();
                                fileAdapter.setItems(currentFiles);
                                if (!pathStack.get(pathStack.size() - 1).name.contains(getString(R.string.search_result))) {
                                    pathStack.get(pathStack.size() - 1).name += " " + getString(R.string.search_result);
                                    pathAdapter.notifyDataSetChanged();
                                }
                                Toast.makeText(getActivity(), getActivity().getString(R.string.noti_search_empty), Toast.LENGTH_SHORT).show();
                            } else {
                                currentFiles.clear();
                                currentFiles.addAll(items);
                                fileAdapter.searchQuery = query;
                                fileAdapter.setItems(currentFiles);
                                if (!pathStack.get(pathStack.size() - 1).name.contains(getString(R.string.search_result))) {
                                    pathStack.get(pathStack.size() - 1).name += " " + getString(R.string.search_result);
                                    pathAdapter.notifyDataSetChanged();
                                }
                                pathList.scrollToPosition(pathAdapter.getItemCount() - 1);
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            ((MainActivity) getActivity()).closeSearch(false);
            // A refused search closes the search bar without reloading and explains why.
            Toast.makeText(getActivity(), getActivity().getString(R.string.notisearch), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a folder given by a document id or a path, as sent by a finished job, and rebuilds the
     * trail to it. With a document id on Lollipop or later it lists through the first tree and
     * appends the folder's crumb; otherwise it lists the path, trims the trail back to the
     * ROOT_PATH crumb and appends the folders in between. isReloadDelay makes it reopen the new
     * last crumb through openPathItem once loaded.
     */
    public void openDirectory(final String docId, String path, final boolean isReloadDelay) {
        loadingLayout.setVisibility(View.VISIBLE);
        currentFiles.clear();
        if (fileAdapter != null) {
            fileAdapter.setItems(currentFiles);
        } else {
            // Creates an adapter when this runs before the first listing; it is not attached to
            // the list here.
            fileAdapter = new FileListAdapter(getActivity(), currentFiles, viewType);
        }
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && docId != null) {
            Uri uri = getActivity().getContentResolver().getPersistedUriPermissions().get(0).getUri();
            fileUri = DocumentsContract.buildDocumentUriUsingTree(uri, docId);
        }
        File dirFile;

        // path wins over docId; with no path, the folder's path is worked out from the document
        // URI, which then must not be null.
        if (path != null) {
            dirFile = new File(path);
        } else {
            dirFile = new File(FileUtils.getPathFromUri(getActivity(), fileUri));
        }
        final FileItem itemRef = new FileItem(dirFile.getName(), dirFile.getPath(), new Date(dirFile.lastModified()), dirFile.listFiles() != null ? dirFile.listFiles().length : 0, dirFile.isHidden());
        // The crumb carries docId, so later taps below it take the document branch.
        itemRef.documentId = docId;

        if (fileUri != null) {
            /*** document folder*/
            try {
                currentFiles.clear();
                fileAdapter.setItems(currentFiles);

                // The current last crumb serves as the parent documentId.
                documentTask = new DocumentFiles.DocumentListTask(getActivity(), getActivity().getContentResolver(), itemRef.documentId, pathStack.get(pathStack.size() - 1).documentId, new ListCallback() {
                    @Override
                    public void onItemsLoaded(List<FileItem> items) {
                        super.onItemsLoaded(items);
                        currentFiles.addAll(items);
                        sortFiles(sortBy, sortOrder);
                        // The crumb is appended only once the listing arrives, so the trail and
                        // the list change together.
                        pathStack.add(itemRef);
                        pathAdapter.notifyDataSetChanged();
                        pathList.scrollToPosition(pathAdapter.getItemCount() - 1);
                        loadingLayout.setVisibility(View.GONE);
                        refreshList();
                        selectedFiles.clear();
                        if (isReloadDelay) {
                            openPathItem(pathStack.get(pathStack.size() - 1), pathStack.size() - 1);
                            Log.e("reloadDelay", "reloadDelay");
                        }
                    }
                });
                documentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            /*** normal folder*/
            currentFiles.clear();
            fileAdapter.setItems(currentFiles);
            listTask = new FileUtils.ListFilesTask(getActivity(), new File(itemRef.path), false, new ListCallback() {
                @Override
                public void onItemsLoaded(List<FileItem> items) {
                    super.onItemsLoaded(items);
                    // Drops crumbs from the end until one whose path is ROOT_PATH is found.
                    for (int i = pathStack.size() - 1; i >= 0; i--) {
                        if (pathStack.get(i).path.equals(AppConstants.ROOT_PATH)) {
                            break;
                        } else {
                            pathStack.remove(i);
                        }
                    }
                    // With no internal root on the breadcrumb, as on the card, it starts again from that root.
                    if (pathStack.size() == 0)
                        pushParentPaths(new File(AppConstants.ROOT_PATH));
                    File current;
                    current = new File(itemRef.path);
                    if (pathStack.size() != 0) {
                        File last = new File(pathStack.get(pathStack.size() - 1).path);
                        Log.e("histories", pathStack.size() + "");
                        Log.e("histories", pathStack.get(pathStack.size() - 1).path + "");
                        List<FileItem> fakeItems = new ArrayList<>();
                        // Walks up from the target until a folder has the same name as the last
                        // crumb, collecting the folders in between, so the target must lie below
                        // that crumb. For a root crumb /a/b/c and a target /a/b/c/d/e, the crumbs
                        // "d" and "e" are appended.
                        while (!current.getName().equals(last.getName())) {
                            FileItem fake = new FileItem(current.getName(), current.getPath(), new Date(current.lastModified()), current.listFiles() != null ? current.listFiles().length : 0, current.isHidden());
                            fakeItems.add(fake);
                            current = current.getParentFile();

                        }

                        for (int i = fakeItems.size() - 1; i >= 0; i--) {
                            pathStack.add(fakeItems.get(i));
                        }
                        pathAdapter.notifyDataSetChanged();
                        pathList.scrollToPosition(pathAdapter.getItemCount() - 1);
                        currentFiles.addAll(items);
                        sortFiles(sortBy, sortOrder);
                        loadingLayout.setVisibility(View.GONE);
                        refreshList();
                        selectedFiles.clear();
                        for (FileItem fileItem : pathStack) {
                            Log.e("history", fileItem.path + "");
                        }
                        if (isReloadDelay) {
                            // Reopening the last crumb lists the folder once more after the trail
                            // is complete.
                            openPathItem(pathStack.get(pathStack.size() - 1), pathStack.size() - 1);
                            Log.e("reloadDelay", "reloadDelay");
                        }
                    }

                }
            });
            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /*** cancel search*/
    public void exitSearch(boolean refresh) {
        /*** if in Archive, clear search result*/
        String currentFragment = pathStack.get(pathStack.size() - 1).name;
        // Ends a search: in an archive the adapter drops its filter; elsewhere the folder is
        // listed again unless refresh is true, and the adapter forgets the query. The suffix that
        // searchFiles added is then cut from the crumb name.
        if (inArchive) {
            archiveAdapter.clearSearch();
        } else {
            /*** if not in archive, reload the list*/
            if (!refresh) {
                loadFolder(pathStack.get(pathStack.size() - 1).path);
            }
            fileAdapter.searchQuery = "";
        }
        if (currentFragment.contains(getString(R.string.search_result))) {
            // The cut is the suffix length plus one for the space, so "Download" plus " " plus the
            // suffix goes back to "Download".
            pathStack.get(pathStack.size() - 1).name = pathStack.get(pathStack.size() - 1).name.substring(0,
                    pathStack.get(pathStack.size() - 1).name.length() - (getString(R.string.search_result).length() + 1));
            pathAdapter.notifyDataSetChanged();
            pathList.scrollToPosition(pathAdapter.getItemCount() - 1);
        }
        refreshList();
    }
    /** The archives of the last extraction started, offered again after it failed. */
    private List<FileItem> lastExtracted = new ArrayList<>();
    /*** extract the selected archives*/
    public void showExtractDialog(final Uri[] uri, final boolean isExtractAgain) {
        // Asks for a destination and an optional password and starts ExtractService for the
        // selected archives, or for lastExtracted when isExtractAgain is true, in which case the
        // password field shows at once. uri[0] carries the destination document URI between the
        // picker callbacks and the extract button.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_extract, null);
        pathText = (TextView) dialogView.findViewById(R.id.pathSelected);
        final TextInputEditText passwordEdit = (TextInputEditText) dialogView.findViewById(R.id.passWord);
        final TextInputLayout textInputLayout = (TextInputLayout) dialogView.findViewById(R.id.passWordlayout);
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkboxShowPass);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    textInputLayout.setVisibility(View.VISIBLE);

                } else {
                    textInputLayout.setVisibility(View.GONE);

                }
            }
        });
        if (isExtractAgain) {
            textInputLayout.setVisibility(View.VISIBLE);
            checkBox.setChecked(true);
        }
        Uri treeUri = null;
        if (pathStack.get(pathStack.size() - 1).documentId != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri fileUri = getActivity().getContentResolver().getPersistedUriPermissions().get(0).getUri();
                // On the card the default destination is the folder stored under extract_docid,
                // falling back to the tree root.
                treeUri = DocumentsContract.buildDocumentUriUsingTree(fileUri,
                        AppHelper.INSTANCE.getString("extract_docid", DocumentsContract.getTreeDocumentId(fileUri)));
                pathText.setText(FileUtils.getPathFromUri(getActivity(), treeUri));
            }
        } else {
            pathText.setText(AppConstants.DEFAULT_EXTRACT_PATH);
        }
        uri[0] = treeUri;

        final Uri uriRef = treeUri;
        pathText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (uriRef != null) {
                    // The picker starts at the folder shown and runs in card mode when a card tree
                    // is in use.
                    OpenPicker.startSdCardFolderPicker(getActivity(), pathText.getText().toString(), true, new PickerCallback() {
                        @Override
                        public void onResult(List<String> pathList, Uri extraData) {
                            super.onResult(pathList, extraData);
                            uri[0] = extraData;
                            Log.d("Success Picker", "onSuccess: " + pathList.toString());
                            pathText.setText(pathList.get(0));
                            pathText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();
                        }
                    });
                } else {
                    OpenPicker.startSdCardFolderPicker(getActivity(), pathText.getText().toString(), false, new PickerCallback() {
                        @Override
                        public void onResult(List<String> pathList, Uri extraData) {
                            super.onResult(pathList, extraData);
                            uri[0] = extraData;
                            Log.d("Success Picker", "onSuccess: " + pathList.toString());
                            pathText.setText(pathList.get(0));
                            pathText.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();
                        }
                    });
                }
            }
        });

        if ((treeUri != null) && uri[0] == null) {
            uri[0] = treeUri;
        }
        AlertDialog.Builder dialog = AppHelper.INSTANCE.createDialogBuilder(getContext());
        dialog.setView(dialogView);
        dialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                vibrate();
            }
        });
        dialog.setPositiveButton(getActivity().getString(R.string.extract), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                vibrate();
                if (!isServiceRunning(ExtractService.class)) {
                    try {
                        // The list is copied before it is sent and saved as lastExtracted, so a
                        // retry after a cancel uses the same archives even if the selection has
                        // changed.
                        List<FileItem> fileItems = new ArrayList<>(isExtractAgain ? lastExtracted : selectedFiles);
                        lastExtracted = fileItems;
                        progressDialog.setMessage(getActivity().getString(R.string.extractting));
                        progressDialog.show();
                        extractIntent = new Intent(getActivity(), ExtractService.class);
                        if (uriRef != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // docid_sdcard sends the stored extract_docid on the card and ""
                            // elsewhere.
                            extractIntent.putExtra("docid_sdcard", AppHelper.INSTANCE.getString("extract_docid", ""));
                        } else {
                            extractIntent.putExtra("docid_sdcard", "");
                        }
                        if (uri[0] != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            extractIntent.putExtra("docid_output", DocumentsContract.getDocumentId(uri[0]));
                        } else {
                            extractIntent.putExtra("docid_output", "");
                        }
                        extractIntent.putExtra("list_files", (Serializable) fileItems);
                        extractIntent.putExtra("password", passwordEdit.getText().toString());
                        extractIntent.putExtra("path_output", pathText.getText().toString());
                        getActivity().startService(extractIntent);
                        dialog.dismiss();
                    } catch (Exception e) {
                        // Any failure while building the job is reported with the erro_pass
                        // string.
                        Toast.makeText(getActivity(), getString(R.string.erro_pass), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.noti_waiting), Toast.LENGTH_SHORT).show();
                }
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        tintPositiveButton(alertDialog);
    }



    /**
     * Drops the last crumb; when none is left a System Root crumb for "/" is added, so the trail
     * is never empty after this.
     */
    public void popPath() {
        pathStack.remove(pathStack.size() - 1);
        if (pathStack.size() == 0) {
            FileItem fake = new FileItem("System Root", "/", null);
            pathStack.add(fake);
        }
        pathAdapter.notifyDataSetChanged();
        pathList.scrollToPosition(pathAdapter.getItemCount() - 1);
    }

    /**
     * Re-sorts the archive list with the new settings, passing no new items; it does nothing when
     * no archive has been opened.
     */
    public void refreshArchiveSort(int sortType, int order) {
        if (archiveAdapter != null) {
            List<FileItem> others = new ArrayList<>();
            archiveAdapter.updateItems(null, sortType, order);
        }

    }

    /**
     * Builds the archive menu from the selection: Extract stays enabled only when every selected
     * item is an archive file, and with nothing selected Extract and Compress are both disabled.
     * Each action then checks where the user is before opening its dialog.
     */
    public void showArchiveMenu(View view) {
        PopupMenu popupMenu = MenuHelper.createPopupMenu(getActivity(), view, R.menu.popuparchive);
        MenuHelper.showMenuIcons(getActivity(), (MenuBuilder) popupMenu.getMenu(), view);
        MenuItem extract = popupMenu.getMenu().findItem(R.id.mniExtract);
        MenuItem compress = popupMenu.getMenu().findItem(R.id.mniCompress);

        if (selectedFiles.size() != 0) {
            // Extract is only offered when every selected item is an archive file
            for (FileItem fileItem : selectedFiles) {
                if (!fileItem.isDirectory && isArchiveFile(fileItem)) {
                    continue;
                }
                extract.setEnabled(false);
                break;
            }
        } else {
            extract.setEnabled(false);
            compress.setEnabled(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final Uri[] uri = {null};
                if (item.getItemId() == R.id.mniCompress) {
                    vibrate();
                    // From Lollipop on, compression is allowed in card folders or where
                    // isSafeDestination agrees; before Lollipop any path containing the card path
                    // is refused.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (pathStack.get(pathStack.size() - 1).documentId != null || isSafeDestination()) {
                            runCompress();
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.noti_compress_here), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (StorageVolumes.getSdCardPath(getActivity()) != null) {
                            if (pathStack.get(pathStack.size() - 1).path.contains(StorageVolumes.getSdCardPath(getActivity()))) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.noti_kitkat), Toast.LENGTH_SHORT).show();
                            } else {
                                if (isSafeDestination()) {
                                    runCompress();

                                } else {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.noti_compress_here), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (isSafeDestination()) {
                                runCompress();
                            } else {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.noti_compress_here), Toast.LENGTH_SHORT).show();
                            }
                        }


                    }
                    mainListLayout.setPadding(0, 0, 0, 0);
                } else if (item.getItemId() == R.id.mniExtract) {
                    vibrate();
                    // From Lollipop on the extract dialog opens anywhere; before it, paths
                    // containing the card path are refused.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        showExtractDialog(uri, false);
                    } else {
                        if (StorageVolumes.getSdCardPath(getActivity()) != null) {
                            if (pathStack.get(pathStack.size() - 1).path.contains(StorageVolumes.getSdCardPath(getActivity()))) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.noti_kitkat), Toast.LENGTH_SHORT).show();
                            } else {
                                showExtractDialog(uri, false);
                            }
                        } else {
                            showExtractDialog(uri, false);
                        }
                    }
                }
                showFab();
                return false;
            }

            // Takes over the selection, records it in deleteList and asks for a name, a type and
            // whether to delete the sources. The default name is the archive string for several
            // items, else the single name without its last extension: "report.pdf" gives "report",
            // "a.b.c" gives "a.b", and ".hidden" gives an empty name.
            private void runCompress() {
               final List<FileItem> fileItems = new ArrayList<>(selectedFiles);
                deleteList = new ArrayList<>();
                deleteList.addAll(fileItems);
                selectedFiles.clear();

                new ArrayList<>();
                String folder = pathStack.get(pathStack.size() - 1).documentId;
                final String[] type = new String[1];
                dialogView = (getActivity().getLayoutInflater()).inflate(R.layout.compress_dialog, null);
                final Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinerFileType);
                final EditText pathName = (EditText) dialogView.findViewById(R.id.compressFileName);
                final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkboxDeleteFilesCompress);
                // Fixed output folder under ROOT_PATH, always sent as pathout.
                final String outputPath = AppConstants.ROOT_PATH + "/EZOutput/Compress";
                final String uriout = AppHelper.INSTANCE.getString("compress_docid", "");
                String initialName = pathName.getText().toString();
                if (initialName.equals("")) {
                    if (fileItems.size() > 1) {
                        initialName = getString(R.string.archive);
                    } else {
                        if (fileItems.get(0).name.contains(".")) {
                            initialName = fileItems.get(0).name.substring(0, fileItems.get(0).name.lastIndexOf("."));
                        } else {
                            initialName = fileItems.get(0).name;
                        }
                    }
                }
                pathName.setText(initialName);
                final List<String> list = Arrays.asList(getResources().getStringArray(R.array.compresstype));
                spinner.setAdapter(new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_spinner_dropdown_item, list));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // type[0] follows the spinner and holds the chosen entry of the
                        // compresstype array.
                        type[0] = list.get(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                final AlertDialog.Builder dialog = AppHelper.INSTANCE.createDialogBuilder(getContext());
                dialog.setView(dialogView);
                dialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        vibrate();
                        dialogInterface.dismiss();
                        refreshList();
                       fileItems.clear();
                    }
                });
                dialog.setPositiveButton(getActivity().getString(R.string.compress), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        vibrate();
                        dialogInterface.dismiss();
                        refreshList();
                        // A second compression is refused while one runs.
                        if (!isServiceRunning(CompressService.class)) {
                            compressIntent = new Intent(getActivity(), CompressService.class);
                            compressIntent.putExtra("listfile", (Serializable) fileItems);
                            compressIntent.putExtra("namezip", pathName.getText().toString());
                            // uriout carries the compress_docid setting only when the current
                            // crumb is on the card, and "" otherwise.
                            if (pathStack.get(pathStack.size() - 1).documentId != null) {
                                compressIntent.putExtra("uriout", uriout);
                            } else {
                                compressIntent.putExtra("uriout", "");
                            }
                            compressIntent.putExtra("pathout", outputPath);
                            compressIntent.putExtra("type", type[0]);
                            compressIntent.putExtra("isdelete", checkBox.isChecked());

                            getActivity().startService(compressIntent);
                            progressDialog.setMessage(getActivity().getString(R.string.compressing) + "...");
                            progressDialog.show();
                        } else {

                            Toast.makeText(getActivity(), getActivity().getString(R.string.noti_waiting), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
                tintPositiveButton(alertDialog);
            }

        });
    }

    /**
     * Appends crumbs for every folder from the topmost one below "/" down to fileItem, which is
     * kept as the last crumb so its documentId survives. For /a/b it appends "a" then the given
     * item. The path needs at least one parent, because the walk starts at getParentFile.
     */
    public void pushPathWithParents(FileItem fileItem) {
        File fileDir = new File(fileItem.path);
        List<FileItem> fakeItems = new ArrayList<>();
        fakeItems.add(fileItem);
        File parentDir = fileDir.getParentFile();
        while (parentDir.getParentFile() != null) {
            FileItem fake = new FileItem(parentDir.getName(), parentDir.getPath(), new Date(parentDir.lastModified()));
            fakeItems.add(fake);
            parentDir = parentDir.getParentFile();
        }
        for (int i = fakeItems.size() - 1; i >= 0; i--) {
            pathStack.add(fakeItems.get(i));
        }
    }
    /*** open document folder and reload new file list*/
    public void openDocumentFolder(final FileItem fileItem, Boolean goingBack, Boolean foldersOnly) {
        /*** if support Lollipop*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Opens a card folder: going back pops a crumb, otherwise the folder is pushed, and
            // its parent documentId comes from the crumb before it. Below Lollipop nothing
            // happens.
            loadingLayout.setVisibility(View.VISIBLE);
            String currentFolder = pathStack.get(pathStack.size() - 1).name;
            /*** if Searching, exit search mode*/
            if (((MainActivity) getActivity()).searchLayout.getVisibility() == View.VISIBLE) {
                ((MainActivity) getActivity()).closeSearch(true);
            }
            if (goingBack) {
                popPath();
                refreshList();
                selectedFiles.clear();
                if (!copyPasteMode) {
                    bottomNav.setVisibility(View.GONE);
                    fabMenu.setVisibility(View.VISIBLE);
                }
            } else {
                if (currentFolder.contains(getString(R.string.search_result))) {
                    pushPath(fileItem);
                } else {
                    pushPath(fileItem);
                }
            }
            currentFiles.clear();
            fileAdapter.setItems(currentFiles);
            String parentId = null;
            // After the push the crumb before the last is the folder's parent; this check needs
            // more than one crumb, where other card loaders need more than two.
            if (pathStack.size() > 1) {
                parentId = pathStack.get(pathStack.size() - 2).documentId;
            }
            /*** document file*/
            documentTask = new DocumentFiles.DocumentListTask(getActivity(), getActivity().getContentResolver(), fileItem.documentId, parentId, new ListCallback() {
                @Override
                public void onItemsLoaded(List<FileItem> items) {
                    super.onItemsLoaded(items);
                    currentFiles.addAll(items);
                    sortFiles(sortBy, sortOrder);
                    fileAdapter.setItems(currentFiles);
                    fileList.scrollToPosition(0);
                    loadingLayout.setVisibility(View.GONE);

                }
            });
            documentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Pastes only into plain folders that pass isSafeDestination and are not under the card path.
     * Card document folders are refused; below Lollipop that also empties the selection and the
     * clipboard.
     */
    public void onPasteClicked(boolean move) {
        if (isSafeDestination()) {
            if (pathStack.get(pathStack.size() - 1).documentId != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.noti_paste_here), Toast.LENGTH_SHORT).show();
                    showDefaultButtons();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.noti_kitkat), Toast.LENGTH_SHORT).show();
                    selectedFiles.clear();
                    clipboard.clear();
                }
            } else {
                if (StorageVolumes.getSdCardPath(getActivity()) != null) {
                    // A contains test, so any path holding the card path as a substring counts as
                    // the card.
                    if (pathStack.get(pathStack.size() - 1).path.contains(StorageVolumes.getSdCardPath(getActivity()))) {
                        showDefaultButtons();
                        Toast.makeText(getActivity(), getActivity().getString(R.string.noti_kitkat), Toast.LENGTH_SHORT).show();
                    } else {
                        pasteFiles(move);
                    }
                } else {
                    pasteFiles(move);
                }
            }
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.noti_paste_here), Toast.LENGTH_SHORT).show();
        }
    }

    public void startSelection() {
        // Turns on ticking in the adapter and starts from an empty selection.
        fileAdapter.enableSelection();
        selectedFiles.clear();
    }

    public void setSortOptions(int orderType, int order) {
        // Stores the settings only; the list is re-sorted at the next sortFiles call.
        sortBy = orderType;
        this.sortOrder = order;
    }

    public void showPopupMenu(View view) {
        showFileMenu(view);
    }

    /**
     * Swaps the last crumb, a search-result crumb, for the folders leading from the new last crumb
     * down to fileItem, which is included. With crumbs ending "p" and "x" plus the suffix, and
     * fileItem /p/x/a/b, the trail ends p, x, a, b. The walk stops at the first folder named like
     * the new last crumb, so fileItem must lie below it.
     */
    public void replaceCurrentPath(FileItem fileItem) {
        pathStack.remove(pathStack.size() - 1);
        File current = new File(fileItem.path);
        File root = new File(pathStack.get(pathStack.size() - 1).path);
        List<FileItem> fakeItems = new ArrayList<>();
        while (!current.getName().equals(root.getName())) {
            FileItem fake = new FileItem(current.getName(), current.getPath(), new Date(current.lastModified()), current.listFiles() != null ? current.listFiles().length : 0, current.isHidden());
            fakeItems.add(fake);
            current = current.getParentFile();
        }
        for (int i = fakeItems.size() - 1; i >= 0; i--) {
            pathStack.add(fakeItems.get(i));
        }
        pathAdapter.notifyDataSetChanged();
        pathList.scrollToPosition(pathAdapter.getItemCount() - 1);
    }
    /*************************dialog New folder*/
    public void showNewFolderDialog() {
        // Creates a folder named in the dialog inside the current folder, if isSafeDestination
        // agrees and the name has 1 to 30 characters. Card folders go through
        // createDocumentFolder; others through FileUtils.createDir and a reload.
        View dialogView;
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        dialogView = (layoutInflater).inflate(R.layout.dialog_newdir, null);
        final EditText name = (EditText) dialogView.findViewById(R.id.etname);
        name.setMaxLines(5);

        final AlertDialog.Builder dialog = AppHelper.INSTANCE.createDialogBuilder(getContext());
        dialog.setMessage(getActivity().getString(R.string.enter_name));
        dialog.setView(dialogView);
        dialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                vibrate();
            }
        });
        dialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                vibrate();
                if (isSafeDestination()) {
                    if (name.getText().toString().length() > 0) {
                        if (name.getText().toString().length() > 30) {
                            Toast.makeText(getActivity(), getString(R.string.renamelengh), Toast.LENGTH_SHORT).show();
                        } else {
                            File file = new File(pathStack.get(pathStack.size() - 1).path, name.getText().toString());
                            final String doc = pathStack.get(pathStack.size() - 1).documentId;
                            if (doc != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Toast.makeText(getActivity(), getActivity().getString(createDocumentFolder(name) ? R.string.noti_success_new_folder : R.string.noti_fail_new_folder), Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.noti_kitkat), Toast.LENGTH_SHORT).show();
                            } else {
                                // Create new directory
                                FileUtils.createDir(file);
                                // Reload current path
                                loadFolder(pathStack.get(pathStack.size() - 1).path);
                                // Inform user
                                Toast.makeText(getActivity(), getActivity().getString(R.string.noti_success_new_folder), Toast.LENGTH_SHORT).show();
                                Toast.makeText(getActivity(), getActivity().getString(R.string.noti_success_new_folder), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Inform user
                        Toast.makeText(getActivity(), getActivity().getString(R.string.noti_fail_new_folder), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.noti_folder_here), Toast.LENGTH_SHORT).show();
                }
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        tintPositiveButton(alertDialog);
    }

    public void showAddFilesMenu(View view) {
        // Each picker's result is added to the open archive through addPickedFiles; the file
        // picker returns one path, which is wrapped in a list.
        final PopupMenu popupMenu = MenuHelper.createPopupMenu(getActivity(), view, R.menu.popupaddfiles);
        MenuHelper.showMenuIcons(getActivity(), (MenuBuilder) popupMenu.getMenu(), view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.mniPicture) {
                    OpenPicker.startPicturePicker(getActivity(), new PickerCallback() {
                        @Override
                        public void onResult(List<String> pathList, Uri extraData) {
                            super.onResult(pathList, extraData);
                            addPickedFiles(pathList);
                        }
                    });
                } else if (item.getItemId() == R.id.mniVideo) {
                    OpenPicker.startVideoPicker(getActivity(), new PickerCallback() {
                        @Override
                        public void onResult(List<String> pathList, Uri extraData) {
                            super.onResult(pathList, extraData);
                            addPickedFiles(pathList);
                        }
                    });
                } else if (item.getItemId() == R.id.mniMusic) {
                    OpenPicker.startMusicPicker(getActivity(), new PickerCallback() {
                        @Override
                        public void onResult(List<String> pathList, Uri extraData) {
                            super.onResult(pathList, extraData);
                            addPickedFiles(pathList);
                        }
                    });
                } else if (item.getItemId() == R.id.mniAllFile) {
                    OpenPicker.startFilePicker(getActivity(), AppConstants.ROOT_PATH, new FileCallback() {
                        @Override
                        public void onPathSelected(String path) {
                            super.onPathSelected(path);
                            List<String> paths = new ArrayList<>();
                            paths.add(path);
                            addPickedFiles(paths);
                        }
                    });
                }
                showFab();
                return false;
            }
        });
    }
    /*** check is archive fileItem or not*/
    boolean isArchiveFile(FileItem fileItem) {
        // Compares endings exactly and with case, so "a.ZIP" and "a.tar.gz" are not treated as
        // archives.
        return fileItem.name.endsWith(".zip") ||
                fileItem.name.endsWith(".7z") ||
                fileItem.name.endsWith(".tar") ||
                fileItem.name.endsWith(".bzip2") ||
                fileItem.name.endsWith(".rar");
    }
    /*** refresh current folder*/
    public void refreshCurrentFolder() {
        // Lists the last crumb's path again with the loading cover.
        loadFolder(pathStack.get(pathStack.size() - 1).path);
    }
    /***selected toolbar method*/
    public void selectAll() {
        // Ticks everything in the adapter but copies from index 1, skipping the "..." row that
        // sortFiles keeps at index 0.
        fileAdapter.selectAll();
        selectedFiles.clear();
        for (int i = 1; i < currentFiles.size(); i++) {
            selectedFiles.add(currentFiles.get(i));
        }
    }

    public void deselectAll() {
        fileAdapter.deselectAll();
        selectedFiles.clear();
    }

    public void cancelSelection() {
        // Leaves selection mode and drops any pending copy as well.
        fileAdapter.disableSelection();
        showNormalToolbar();
        selectedFiles.clear();
        clipboard.clear();
    }
    /***on back button stuff*/
    public void onBackPressed() {
        // Back takes the first matching step: close the storage chooser; if the FAB shows or a
        // paste is pending, cancel unfinished loads, then close the search, leave selection mode,
        // go up in the archive, go up a card folder, go up a plain folder, or ask to exit at the
        // top; if the bottom bar is open, only close it.
        if (volumeLayout.getVisibility() == View.VISIBLE) {
            volumeLayout.setVisibility(View.GONE);

        } else if (copyPasteMode || fabMenu.getVisibility() != View.GONE) {
            // With a pending paste the bar stays, so Paste remains reachable.
            if (clipboard.size() == 0) {
                bottomNav.setVisibility(View.GONE);
                fabMenu.setVisibility(View.VISIBLE);
            }
            // Unfinished loads are cancelled before a new step starts another one.
            if (listTask != null && listTask.getStatus() != AsyncTask.Status.FINISHED) {
                listTask.cancel(true);
            }
            if (documentTask != null && documentTask.getStatus() != AsyncTask.Status.FINISHED) {
                documentTask.cancel(true);
            }
            if (((MainActivity) getActivity()).searchLayout.getVisibility() == View.VISIBLE) {
                ((MainActivity) getActivity()).closeSearch(false);
                 /*** normal toolbar*/
            } else if (fileAdapter.isSelectionMode()) {
                // Cancel selection
               showNormalToolbar();
                fileAdapter.disableSelection();
                selectedFiles.clear();
            } else if (pathStack.size() > 0) {
        /*** if archive opened:*/
                if (inArchive) {
                    // Navigate up in archive
                    archiveAdapter.navigateUp();
                } else if (pathStack.get(pathStack.size() - 1).documentId != null && pathStack.size() > 2) {
                    // Card folders go up only while more than two crumbs remain: the folder before
                    // the last is listed with the grandparent as its parent id, and the crumb is
                    // popped once the list arrives.
                    currentFiles.clear();
                    fileAdapter.setItems(currentFiles);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String grandParent = null;
                        if (pathStack.size() > 3) {
                            grandParent = pathStack.get(pathStack.size() - 3).documentId;
                        }
                        new DocumentFiles.DocumentListTask(getActivity(), getActivity().getContentResolver(), pathStack.get(pathStack.size() - 2).documentId, grandParent,
                                new ListCallback() {
                                    @Override
                                    public void onItemsLoaded(List<FileItem> items) {
                                        super.onItemsLoaded(items);
                                        currentFiles.addAll(items);
                                        sortFiles(sortBy, sortOrder);
                                        fileAdapter.setItems(currentFiles);
                                        popPath();
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
            /*** if current is root, exit app*/
                    File currentDir = new File(pathStack.get(pathStack.size() - 1).path);
                    // For a plain folder the parent on disk is listed and the crumb popped when it
                    // arrives; at "/" there is no parent and the exit dialog is shown.
                    File parentDir = currentDir.getParentFile();
                    if (parentDir != null) {
                        currentFiles.clear();
                        fileAdapter.setItems(currentFiles);
                        new FileUtils.ListFilesTask(getActivity(), parentDir, foldersOnly, new ListCallback() {
                            @Override
                            public void onItemsLoaded(List<FileItem> items) {
                                super.onItemsLoaded(items);
                                currentFiles.addAll(items);
                                sortFiles(sortBy, sortOrder);
                                fileAdapter.setItems(currentFiles);
                                popPath();
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (getActivity() != null) {
                        ((MainActivity) getActivity()).showExitDialog();
                        // Returns early, so the loading cover below is left as it is.
                        return;
                    }
                }
            } else if (getActivity() != null) {
                ((MainActivity) getActivity()).showExitDialog();
                return;
            }
        } else {
            // With the bottom bar open and no paste pending, back only closes the bar.
            bottomNav.setVisibility(View.GONE);
            fabMenu.setVisibility(View.VISIBLE);
            mainListLayout.setPadding(0, 0, 0, 0);
        }
        loadingLayout.setVisibility(View.GONE);
    }
    /***************************bottom Nav*/
/********************Layout unselected*/
    public void showNormalToolbar() {
        // Normal toolbar: pull-to-refresh on, the unticked menu shown, Select all offered and the
        // list padding removed.
        swipeRefresh.setEnabled(true);
        unselectedMenu.setVisibility(View.VISIBLE);
        selectedMenu.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.VISIBLE);
        deselectAllButton.setVisibility(View.GONE);
        mainListLayout.setPadding(0, 0, 0, 0);
    }
    /*******************Layout selected*/
    public void showSelectionToolbar() {
        // Selection toolbar: pads the list by the bar height, opens the bar with the default
        // buttons and turns pull-to-refresh off.
        mainListLayout.setPadding(0, 0, 0, bottomNavHeight);
        showDefaultButtons();
        showNewFolderButtons();
        swipeRefresh.setEnabled(false);
        bottomNav.setVisibility(View.VISIBLE);
        fabMenu.setVisibility(View.GONE);
        selectedMenu.setVisibility(View.VISIBLE);
        unselectedMenu.setVisibility(View.GONE);
        fabMenu.setEnabled(true);
        }
    /*********************Bottom Navigation*/
    public void showDefaultButtons() {
        // Default bar: selection, refresh and view buttons, no paste buttons and no padding.
        selectedButtons.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        viewButton.setVisibility(View.VISIBLE);
        pasteButton.setVisibility(View.GONE);
        cancelPasteButton.setVisibility(View.GONE);
        mainListLayout.setPadding(0, 0, 0, 0);
    }
    /*****************Bottom Paste button*/
    public void showPasteButtons() {
        // Paste bar: only Paste and Cancel, with the list padded by the bar height.
        selectedButtons.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        viewButton.setVisibility(View.GONE);
        pasteButton.setVisibility(View.VISIBLE);
        cancelPasteButton.setVisibility(View.VISIBLE);
        mainListLayout.setPadding(0, 0, 0, bottomNavHeight);

    }
    /*****************Layout zip file*/
    public void showArchiveButtons() {
        // Archive bar: add file and extract replace selection, refresh and new folder; the view
        // button stays as it was.
        selectedButtons.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        newDirButton.setVisibility(View.GONE);
        addFileButton.setVisibility(View.VISIBLE);
        extractButton.setVisibility(View.VISIBLE);
    }
    /*****************Layout not in archiver*/
    public void showNewFolderButtons() {
        // Folder bar: refresh, new folder and selection shown, archive buttons hidden and the list
        // padded.
        refreshButton.setVisibility(View.VISIBLE);
        newDirButton.setVisibility(View.VISIBLE);
        addFileButton.setVisibility(View.GONE);
        extractButton.setVisibility(View.GONE);
        selectedButtons.setVisibility(View.VISIBLE);

        mainListLayout.setPadding(0, 0, 0, bottomNavHeight);
    }

    /**
     * Receives the tree picker's answer for request code 96. The grant is made persistent and
     * MainActivity makes its output folders; a tree whose id ends at its first colon is a volume
     * root and is listed as the card, while any other tree has its grant released and the user is
     * asked again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        switch (requestCode) {
            case 96:
                if (resultCode == Activity.RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final ContentResolver contentResolver = getActivity().getContentResolver();
                    Uri treeUri = resultData.getData();
                    contentResolver.takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The URI is read back from the persisted grants, so this code uses the same
                    // first entry as the rest of the card code.
                    treeUri = contentResolver.getPersistedUriPermissions().get(0).getUri();
                    ((MainActivity) getActivity()).ensureOutputFolders();
                    final String id = DocumentsContract.getTreeDocumentId(treeUri);
                    // "X:" passes because the colon is its last character, while "X:Music" fails.
                    if (id.indexOf(":") + 1 == id.length()) {

                        new DocumentFiles.DocumentListTask(getActivity(), contentResolver, id, null, new ListCallback() {
                            @Override
                            public void onItemsLoaded(List<FileItem> items) {
                                super.onItemsLoaded(items);
                                currentFiles.clear();
                                fileAdapter.setItems(currentFiles);
                                // The breadcrumb item for the card root is built from
                                // storageRoots.get(1) and carries the tree id.
                                File file = new File(storageRoots.get(1));
                                FileItem fake = new FileItem(file.getName(), file.getPath(), id, new Date(file.lastModified()), file.listFiles() != null ? file.listFiles().length : 0, file.isHidden());
                                currentFiles.addAll(items);
                                sortFiles(sortBy, sortOrder);
                                fileAdapter.setItems(currentFiles);
                                pathStack.clear();
                                pushPathWithParents(fake);
                                pathAdapter.notifyDataSetChanged();
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        contentResolver.releasePersistableUriPermission(treeUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        loadingLayout.setVisibility(View.GONE);
                        final AlertDialog.Builder builder = AppHelper.INSTANCE.createDialogBuilder(getContext());
                        builder.setTitle(getActivity().getString(R.string.warning));
                        builder.setMessage(getString(R.string.noti_access_storage));
                        builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                startActivityForResult(intent, 96);
                                dialogInterface.cancel();
                            }
                        });
                        builder.setNegativeButton(getActivity().getString(R.string.cancel), null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        tintPositiveButton(alertDialog);
                    }

                }
                break;
        }
    }

}
