/*
 * Lists the entries of an archive passed in the launching Intent and lets the user extract a
 * single chosen file to a folder. onCreate applies the stored theme, reads the FileItem under
 * "zipfile" and starts a listing task on the thread pool. When that task delivers items,
 * showEntries builds an ExplorerAdapter, attaches the click listener and fills the RecyclerView,
 * and the loading overlay is hidden. Clicking a file that is not a folder opens a dialog with a
 * default destination, which a folder picker can replace. Confirming runs an extract task on the
 * thread pool and reports the outcome in a toast.
 */
package com.fenrevik.unrarunzip.extractfile.activities;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.picker.Picker.activities.OpenPicker;
import com.android.picker.Picker.activities.PickerCallback;
import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.adapters.ExplorerAdapter;
import com.fenrevik.unrarunzip.extractfile.callback.ListCallback;
import com.fenrevik.unrarunzip.extractfile.callback.TaskCallback;
import com.fenrevik.unrarunzip.extractfile.listeners.ItemActionListener;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.task.ArchiveBrowser;
import com.fenrevik.unrarunzip.extractfile.task.FileUtils;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppConstants;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class PreviewZipActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Keeps a copy of every item the listing task delivered. showEntries is handed the callback's
     * own list, not this one.
     */
    List<FileItem> entries = new ArrayList();
    ExplorerAdapter adapter;
    /**
     * The archive being browsed, taken from the "zipfile" extra. It is also passed as the source
     * to every extract task.
     */
    FileItem zipFile;
    RelativeLayout loadingLayout;
    TextView titleView;
    /**
     * Passed to ExplorerAdapter as its view mode; nothing in this class changes it.
     */
    int viewMode = 1;

    public void clickBack(View view){
        finish();
    }

    /**
     * Called from the listing callback. It builds a fresh adapter over mediaFiles and attaches the
     * click listener. It then sets the divider, layout manager and adapter on recyclerView, which
     * onCreate assigns before the listing task starts.
     */
    private void showEntries(List<FileItem> mediaFiles, final FileItem selectedItem) {
        adapter = new ExplorerAdapter(this, mediaFiles, zipFile, viewMode, 1, 1);

        adapter.setListener(new ItemActionListener() {
            @Override
            public void onNavigatedAboveRoot(FileItem file) {
                finish();
            }

            @Override
            public void onItemClicked(FileItem selectedItem, boolean up) {
                // This parameter shadows the outer selectedItem. Folders open no
                // dialog.
                if (!selectedItem.isDirectory) {

                    // A one-slot array lets the picker callback, an inner class, store the picked
                    // Uri. The slot stays null until a folder is picked through the picker.
                    final Uri[] uriSelected = {null};
                    LayoutInflater inflater = getLayoutInflater();
                    View view = inflater.inflate(R.layout.layout_extract, null);
                    final TextView textView = view.findViewById(R.id.pathSelected);
                    // The dialog starts at the default extraction path. The text is read back when
                    // Extract is pressed, so whatever the picker last wrote here becomes the
                    // destination.
                    textView.setText(AppConstants.DEFAULT_EXTRACT_PATH);

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picker opens at the app's start path. On a result, only the
                            // first returned path is shown and its Uri kept, replacing any earlier
                            // pick.
                            OpenPicker.startSdCardFolderPicker(getBaseContext(), AppConstants.PICKER_START_PATH, false, new PickerCallback() {
                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                }

                                @Override
                                public void onResult(List<String> paths, Uri uri) {
                                    super.onResult(paths, uri);
                                    Log.d("Success Picker", "onSuccess: " + paths.toString());
                                    textView.setText(paths.get(0));
                                    uriSelected[0] = uri;
                                }
                            });
                        }
                    });

                    // Only the clicked entry is extracted, wrapped in a one-item list.
                    final List<FileItem> list_files = new ArrayList<>();
                    list_files.add(selectedItem);

                    AlertDialog.Builder builder = new AlertDialog.Builder(PreviewZipActivity.this);

                    builder.setView(view);

                    // A null listener simply lets the button dismiss the dialog.
                    builder.setNegativeButton("Cancel", null);

                    builder.setPositiveButton("Extract", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String dest_path = textView.getText().toString();
                            // A folder picked through the document tree is written through its Uri.
                            Uri sdcardUri = uriSelected[0];

                            // If a Uri was picked, the task writes through that Uri; otherwise it
                            // writes to the path shown in the text view. Example: with no pick,
                            // uriSelected[0] stays null and the task targets DEFAULT_EXTRACT_PATH.
                            FileUtils.ExtractTask extractTask = sdcardUri != null ? uriSelected[0] != null ? new FileUtils.ExtractTask(PreviewZipActivity.this, list_files, zipFile, uriSelected[0], new TaskCallback() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    // Both outcomes show a short toast; the error text is shown
                                    // exactly as the task reports it.
                                    Toast.makeText(getBaseContext(), getString(R.string.complete), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(String value) {
                                    super.onError(value);
                                    Toast.makeText(getBaseContext(), value, Toast.LENGTH_SHORT).show();
                                }
                            }) : new FileUtils.ExtractTask(PreviewZipActivity.this, list_files, zipFile, dest_path, new TaskCallback() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    Toast.makeText(getBaseContext(), getString(R.string.complete), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(String value) {
                                    super.onError(value);
                                    Toast.makeText(getBaseContext(), value, Toast.LENGTH_SHORT).show();
                                }
                            }) : new FileUtils.ExtractTask(PreviewZipActivity.this, list_files, zipFile, dest_path, new TaskCallback() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    Toast.makeText(getBaseContext(), getString(R.string.complete), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(String value) {
                                    super.onError(value);
                                    Toast.makeText(getBaseContext(), value, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Uses the shared thread pool instead of the serial default executor,
                            // so extraction does not queue behind other AsyncTasks such as the
                            // listing task.
                            extractTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    builder.show();

                }

            }

            @Override
            public void onFolderOpened(FileItem selectedItem) {
            }

        });

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getBaseContext(), DividerItemDecoration.VERTICAL);

        recyclerView.addItemDecoration(dividerItemDecoration);
        // A vertical list, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }


    private void bindViews() {
        titleView = findViewById(R.id.toolbar_Tittle_Preview);
        loadingLayout = findViewById(R.id.loadingLayout_Preview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Preferences are initialised and the theme is set before super.onCreate, so the layout
        // inflated below uses the chosen style. The mapping is 1 dark, 2 light, and anything else
        // AppTheme.
        AppHelper.INSTANCE.init(getBaseContext());
        int theme = AppHelper.INSTANCE.getInt("pref_theme", 0);
        int style = 0;
        switch (theme) {
            default:
                style = R.style.AppTheme;
                break;
            case 1:
                style = R.style.DarkThemeSetting;
                break;
            case 2:
                style = R.style.LightTheme;
                break;
        }
        this.setTheme(style);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_zip);
        // bindViews must run after setContentView, and titleView must be bound before the archive
        // name is written into it.
        bindViews();
        // Expects a serialized FileItem under "zipfile"; its name becomes the toolbar title.
        zipFile = (FileItem) this.getIntent().getSerializableExtra("zipfile");
        titleView.setText(zipFile.name);
        titleView.setSelected(true);
        // Assigned before the listing task starts, because showEntries uses it from the task's
        // callback.
        recyclerView = findViewById(R.id.listviewPreview);

        ArchiveBrowser.ListArchiveTask listArchiveTask = new ArchiveBrowser.ListArchiveTask(this, zipFile, new ListCallback() {
            @Override
            public void onEmpty() {
                super.onEmpty();
                // An empty result only shows a toast.
                Toast.makeText(getBaseContext(), "Cancelled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemsLoaded(List<FileItem> itemList) {
                super.onItemsLoaded(itemList);
                // Items are first copied into entries, then displayed, and then the loading
                // overlay is hidden.
                entries.addAll(itemList);
                showEntries(itemList, zipFile);
                loadingLayout.setVisibility(View.GONE);
            }
        });
        listArchiveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
