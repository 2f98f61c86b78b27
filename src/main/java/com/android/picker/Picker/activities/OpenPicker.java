/*
 * Hosts a file-explorer fragment for choosing music, pictures, videos, a folder or a file, and
 * hands the outcome back through static callbacks. A static start method stores the caller's
 * callback and launches this activity with a "data" bundle. onCreate reads that bundle, adjusts
 * the toolbar and installs a FileExplorerFragment. The click handlers then read and change that
 * fragment's path stack, item lists and adapter directly. OK and Cancel report through
 * resultCallback, and through fileCallback in file mode, while onPathPicked forwards one path to
 * fileCallback and the search box runs FileSearchTask in the background.
 */
package com.android.picker.Picker.activities;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.picker.Picker.FileCallback;
import com.android.picker.Picker.FileSearchTask;
import com.android.picker.Picker.StorageConstants;
import com.android.picker.Picker.listener.SelectedPathsProvider;
import com.android.picker.Picker.listener.PathProvider;
import com.android.picker.Picker.explorer.FileExplorerFragment;
import com.android.picker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenPicker extends AppCompatActivity {

    /** Data param for the kind of item to pick, such as "choose_folder" */
    String pickMode;

    /**
     * Passed to the fragment; the folder start methods set it true and the others set it false.
     */
    boolean isFolderPicker;

    /**
     * Only startSdCardFolderPicker can set this true; when the key is absent it defaults to false.
     */
    boolean isSdCard;

    /** Data param for file type to choose */
    String fileType;

    /** Data param for directory to show first time picker opened */
    String homeDir;

    // Callback for picking music, pictures, videos, folders,...
    public static PickerCallback resultCallback;

    /**
     * Set only by startFilePicker; onPathPicked and the file-mode branch of clickButtonCancel call
     * it.
     */
    public static FileCallback fileCallback;
    // The callbacks set when this screen was started.
    private final PickerCallback startResultCallback = resultCallback;
    private final FileCallback startFileCallback = fileCallback;

    /**
     * The explorer fragment seen as a PathProvider; it is assigned only when OK is pressed in
     * folder mode.
     */
    PathProvider controller;

    /**
     * The explorer fragment seen as a SelectedPathsProvider; it is assigned only when OK is
     * pressed in a media mode.
     */
    SelectedPathsProvider pickerFragment;

    FileExplorerFragment fragment;

    TextView titleView;

    Button addDirButton;

    /**
     * Shown in place of titleView and searchButtonLayout while searching; clickSearch and
     * clickHideLayoutSearchPicker swap them back and forth.
     */
    LinearLayout searchLayout;

    LinearLayout searchButtonLayout;

    EditText searchEditText;


    /**
     * The callback goes into the static before the activity starts, so the new instance captures
     * it in startResultCallback when it is constructed.
     */
    public static void startMusicPicker(final Context context, final PickerCallback callback){
        Intent i = new Intent(context, OpenPicker.class);
        Bundle b = new Bundle();

        b.putBoolean("isfolderpicker", false);
        b.putString("request_code", "choose_music");
        i.putExtra("data", b);
        resultCallback = callback;
        context.startActivity(i);
    }



    // Start Picker Activity to pick folder
    public static void startFolderPicker(final Context context, final String homeDir, final PickerCallback callback){
        Intent i = new Intent(context, OpenPicker.class);
        Bundle b = new Bundle();

        b.putBoolean("isfolderpicker", true);
        b.putString("homedir", homeDir);
        b.putString("request_code", "choose_folder");
        i.putExtra("data", b);
        resultCallback = callback;

        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }



    // Start Picker Activity to pick file
    public static void startFilePicker(final Context context, final String homeDir, final FileCallback callback){
        Intent i = new Intent(context, OpenPicker.class);
        Bundle b = new Bundle();

        b.putBoolean("isfolderpicker", false);
        b.putString("filetype", "");
        b.putString("request_code", "choose_file");
        b.putString("homedir", homeDir);
        i.putExtra("data", b);

        // Only fileCallback is set here; resultCallback keeps whatever value it already had, and
        // OK and Cancel still call it when it is non-null.
        fileCallback = callback;
        context.startActivity(i);


    }



    // Start Picker Activity to pick SDCard folder
    public static void startSdCardFolderPicker(final Context context, final String homeDir, boolean isSdCard,
                                               final PickerCallback callback){
        Intent i = new Intent(context, OpenPicker.class);
        Bundle b = new Bundle();

        b.putBoolean("isfolderpicker", true);
        b.putString("homedir", homeDir);
        b.putString("request_code", "choose_folder");
        // This is the only start method that writes the "issdcard" key.
        b.putBoolean("issdcard", isSdCard);
        i.putExtra("data", b);
        resultCallback = callback;

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }



    // Start Picker Activity to pick a picture
    public static void startPicturePicker(final Context context, final PickerCallback callback){
        Intent i = new Intent(context, OpenPicker.class);
        Bundle b = new Bundle();

        b.putBoolean("isfolderpicker", false);
        b.putString("request_code", "choose_picture");
        i.putExtra("data", b);
        resultCallback = callback;
        context.startActivity(i);
    }



    // Start Picker Activity to pick a video
    public static void startVideoPicker(final Context context, final PickerCallback callback){
        Intent i = new Intent(context, OpenPicker.class);
        Bundle b = new Bundle();

        b.putBoolean("isfolderpicker", false);
        b.putString("request_code", "choose_video");
        i.putExtra("data", b);
        resultCallback = callback;
        context.startActivity(i);
    }


    /**
     * Requires fileCallback to have been set by startFilePicker; the path is passed through
     * unchanged before the screen closes.
     */
    public void onPathPicked(String path){
        fileCallback.onPathSelected(path);
        finish();
    }



    // Cancel picking file, folder,.., and finish self
    public void clickButtonCancel(View v){
        // The two checks are independent, so in file mode with a leftover resultCallback both
        // onCancel and onComplete run.
        if(resultCallback != null){
            resultCallback.onCancel();
            finish();
        }
        if(pickMode.equals("choose_file")) {
            fileCallback.onComplete();
            finish();
        }
    }



    // Action for selecting file, folder,.. and return value to callback
    public void clickButtonOK(View v){
        // The list stays empty for modes the switch does not handle, such as "choose_file", which
        // report an empty list and a null Uri.
        List<String> result = new ArrayList<>();
        Uri dir = null;

        if(resultCallback != null){
            switch (pickMode){
                case "choose_picture" :
                case "choose_video" :
                case "choose_music" :
                    // The same fragment object serves as the selection source for the media modes
                    // and as the path source for folder mode.
                    pickerFragment = fragment;
                    result = pickerFragment.getSelectedPaths();
                    break;
                case "choose_folder" : {
                    controller = fragment;
                    // If the current path entry is a document, a document Uri is built from the
                    // first persisted tree permission. At least one such permission must exist.
                    // Below Lollipop the switch ends here, so the result stays empty.
                    if(fragment.pathStack.get(fragment.pathStack.size() - 1).documentId != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            break;
                        }
                        dir = DocumentsContract.buildDocumentUriUsingTree(
                                getApplicationContext().getContentResolver().getPersistedUriPermissions().get(0).getUri(),
                                controller.getCurrentName());
                    }
                    // The plain current path is always added in folder mode, even when a document
                    // Uri was built as well.
                    result.add(controller.getCurrentPath());
                }
                break;
            }
            // dir is non-null only when the top path entry has a documentId and the device runs
            // Lollipop or later.
            resultCallback.onResult(result, dir);
        }
        finish();
    }



    // Click back button at search layout, hide it and back to current dir
    public void clickHideLayoutSearchPicker(View v){
        // Clearing the text goes through the search TextWatcher in onCreate like any other edit.
        searchEditText.setText("");
        searchLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        searchButtonLayout.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        // The loop walks up from the parent of externalStoragePath. If an ancestor's name equals
        // the current directory's name, isRoot is false; reaching the child of the filesystem root
        // makes it true. Example: with "/storage/emulated/0", browsing
        // "/storage/emulated/0/Download" compares "emulated" and "storage", matches neither, and
        // gives true; browsing "/storage/emulated" gives false.
        File check = new File(fragment.pathStack.get(fragment.pathStack.size() - 1).path);
        File curDir = new File(StorageConstants.externalStoragePath);
        boolean isRoot = false;
        while (true){
            curDir = curDir.getParentFile();
            if(curDir.getParentFile() == null) {
                isRoot = true;
                break;
            }
            if(curDir.getName().equals(check.getName())) {
                isRoot = false;
                break;
            }
        }
        // When the check passes, the history is reduced to one entry holding visibleItems and the
        // shown items are reset to visibleItems. The adapter filter is emptied so that no names
        // stay highlighted.
        if(isRoot){
            fragment.navigationHistory.clear();
            fragment.navigationHistory.add(fragment.visibleItems);
            fragment.items.clear();
            fragment.items.addAll(fragment.visibleItems);
            fragment.fileAdapter.searchFilter = "";
            fragment.fileAdapter.notifyDataSetChanged();
        }
    }



    // Click create dir button and show dialog UI
    public void clickNewDir(View v){
        fragment.showNewFolderDialog();
    }



    // Click search text button and show search text input UI
    public void clickSearch(View v){
        // This is the reverse of clickHideLayoutSearchPicker: the search row replaces the title
        // and buttons, and the keyboard is requested for the edit box.
        searchLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        searchButtonLayout.setVisibility(View.GONE);
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }



    /**
     * Calling super.onBackPressed skips this class's override, so the default back handling closes
     * the activity instead of switching on pickMode again.
     */
    public void cancelAndFinish(){
        if(resultCallback != null)
            resultCallback.onCancel();
        super.onBackPressed();
    }



    @Override
    public void onBackPressed() {
        // In the media modes, back cancels and closes the screen; in folder and file modes it is
        // handed to the fragment, and this screen does not cancel by itself.
        switch (pickMode){
            case "choose_music" :
            case "choose_video" :
            case "choose_picture" :
                cancelAndFinish();
                break;
            case "choose_folder":
            case "choose_file" :
                fragment.handleBackPress();
                break;
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);

        addDirButton = (Button) findViewById(R.id.toolbar_AddDir_button);
        searchLayout = (LinearLayout) findViewById(R.id.layoutSearch);
        titleView = (TextView) findViewById(R.id.toolbar_Tittle);
        searchButtonLayout = (LinearLayout) findViewById(R.id.buttonSearch);
        searchEditText = (EditText) findViewById(R.id.editTextSearch);

        // The keys match those written by the start methods; any absent key falls back to a
        // default, so a missing "request_code" means "choose_file".
        Bundle b = getIntent().getBundleExtra("data");
        if(b != null){

            // Getting home directory. If no param homedir, default is getExternalStorageDirectory()
            homeDir = b.getString("homedir", Environment.getExternalStorageDirectory().getPath());

            // Getting file type
            fileType = b.getString("filetype", "");

            // Getting action type
            pickMode = b.getString("request_code", "choose_file");

            // Getting whether a folder is picked
            isFolderPicker = b.getBoolean("isfolderpicker", false);

            // Getting sd card selection is enable or not
            isSdCard = b.getBoolean("issdcard", false);
        }

        // The add-folder button is shown only in the default branch, which covers "choose_folder";
        // file mode also hides the compress button.
        switch (pickMode){
            case "choose_picture" :
            case "choose_video" :
            case "choose_music" :
                addDirButton.setVisibility(View.GONE);
                break;
            case "choose_file" :
                addDirButton.setVisibility(View.GONE);
                findViewById(R.id.buttonCompress).setVisibility(View.GONE);
                break;
            default:
                addDirButton.setVisibility(View.VISIBLE);
                break;
        }

        FragmentTransaction trans;

        // The fragment is built from the values just read from the bundle and then placed into
        // R.id.frame.
        fragment = new FileExplorerFragment(isFolderPicker, pickMode, homeDir, fileType, isSdCard);
        trans =  getFragmentManager().beginTransaction();
        trans.replace(R.id.frame, fragment);
        trans.commit();

        searchEditText.addTextChangedListener(new TextWatcher() {
            String previousText = "";

            // This first task is never executed; it only gives the status check below a non-null
            // task to inspect.
            FileSearchTask searchTask = new FileSearchTask(
                    fragment, fragment.visibleItems,
                    fragment.navigationHistory,
                    searchEditText.getText().toString());

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = searchEditText.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This is the same ancestor-name check as in clickHideLayoutSearchPicker; a search
                // runs only when it yields true.
                File check = new File(fragment.pathStack.get(fragment.pathStack.size() - 1).path);
                File curDir = new File(StorageConstants.externalStoragePath);
                boolean isRoot = false;
                while (true){
                    curDir = curDir.getParentFile();
                    if(curDir.getParentFile() == null) {
                        isRoot = true;
                        break;
                    }
                    if(curDir.getName().equals(check.getName())) {
                        isRoot = false;
                        break;
                    }
                }
                if(isRoot){
                    // A search that has not finished yet is cancelled, with interruption allowed,
                    // before a search for the new text starts.
                    if(searchTask==null || searchTask.getStatus()== AsyncTask.Status.FINISHED){
                    }else {
                        searchTask.cancel(true);
                        Log.d("picker", "Cancel");
                    }
                    // An AsyncTask can be executed only once, so each edit gets a new task built
                    // with the current text.
                    searchTask = new FileSearchTask(
                            fragment, fragment.visibleItems,
                            fragment.navigationHistory,
                            searchEditText.getText().toString());
                    // THREAD_POOL_EXECUTOR keeps the search from waiting behind other AsyncTasks
                    // on the default serial executor.
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Otherwise the list is left unchanged and the user only sees a short notice.
                    Toast.makeText(getBaseContext(), getString(R.string.notisearch), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics keeps the caller's callback from outliving this screen. A screen
        // that is only recreated, or whose callback a later picker has replaced, leaves them.
        if (isFinishing()) {
            if (resultCallback == startResultCallback)
                resultCallback = null;
            if (fileCallback == startFileCallback)
                fileCallback = null;
        }
    }


}
