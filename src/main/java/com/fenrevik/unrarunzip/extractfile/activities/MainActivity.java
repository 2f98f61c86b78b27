/*
 * Runs the app's main screen: a two-page pager with recent items at page 0 and the file explorer
 * at page 1, a toolbar with search and sort controls, a navigation drawer, the storage-permission
 * flow, output-folder setup, an interstitial ad trigger and an exit dialog. onCreate fixes the
 * call order: theme before super.onCreate, locale before setContentView, bindViews before initAds
 * and setupSortListeners, and the preferences field before checkStoragePermission. The pager
 * adapter is attached only once read access to external storage is granted, either in
 * checkStoragePermission or in onRequestPermissionsResult. Settings are read through
 * AppHelper.INSTANCE, and onResume compares theme, language and the hidden-files flag with the
 * values loaded at creation, restarting the activity when any of them changed. Toolbar actions
 * reach the page fragments by looking them up by tag each time they are needed.
 */
package com.fenrevik.unrarunzip.extractfile.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.adapters.MainPagerAdapter;
import com.fenrevik.unrarunzip.extractfile.ads2.InterstitialAdManager;
import com.fenrevik.unrarunzip.extractfile.ads2.MobVistaManager;
import com.fenrevik.unrarunzip.extractfile.antivirus.AntivirusAdDialog;
import com.fenrevik.unrarunzip.extractfile.antivirus.AntivirusUtils;
import com.fenrevik.unrarunzip.extractfile.antivirus.ExitAntivirusDialog;
import com.fenrevik.unrarunzip.extractfile.config.RemoteConfig;
import com.fenrevik.unrarunzip.extractfile.fragments.ExplorerFragment;
import com.fenrevik.unrarunzip.extractfile.fragments.RecentFragment;
import com.fenrevik.unrarunzip.extractfile.listeners.AdapterDelegate;
import com.fenrevik.unrarunzip.extractfile.task.StorageVolumes;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppConstants;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipNativeInitializationException;

/**
 * Implements the drawer's item listener so that onCreate can register the activity itself on
 * navigationView.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Vibrator vibrator;
    /**
     * Page index read from pref_mainscreen with a default of 1, the explorer page.
     */
    int mainScreen;
    boolean showHiddenFiles;
    /**
     * Display name of the chosen language; onResume restarts the activity when the stored value no
     * longer equals this one.
     */
    String language;
    /**
     * Read in onCreate before super.onCreate to pick the style: 1 is dark, 2 is light, and any
     * other value uses AppTheme.
     */
    public int theme;
    boolean vibrateEnabled;
    /**
     * checkStoragePermission reads first_request from these preferences, so it must not run before
     * onCreate assigns them.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Not held from creation: findBrowseFragment and findFileListFragment refill these before each
     * use, and a lookup gives null when the pager holds no fragment under that tag.
     */
    RecentFragment browseFragment;
    ExplorerFragment fileListFragment;
    AdapterDelegate fileHandler;
    /**
     * binding views
     */
    RelativeLayout mainLayout;
    TextView toolbarTitle;
    EditText searchEditText;
    FrameLayout searchButton;
    public LinearLayout searchLayout;
    ImageView sortButton;
    public RelativeLayout sortLayout;
    public LinearLayout sortPopUp;
    RadioButton sortByFileNameButton;
    RadioButton sortByDateModifiedButton;
    RadioButton orderByAscButton;
    RadioButton orderByDescButton;
    ViewPager viewPager;
    MainPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    FrameLayout sortButtonLayout;
    LinearLayout homeButtonLayout;
    RelativeLayout toolbarIcon;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Filled once in onCreate: ROOT_PATH first, then the SD card path when StorageVolumes reports
     * one.
     */
    List<String> storageRoots = new ArrayList<>();
    String lastPath = null;
    private String languageCode = "en";
    /**
     * Animated toolbar button that is visible only while a loaded interstitial waits to be shown.
     */
    private View triggerAdsButton;
    private AnimationDrawable triggerAdsAnimation;
    private InterstitialAd interstitialAd;

    /**
     * Starts the launcher entry of packageName when it is installed, or otherwise opens storeUrl
     * with a view intent. It returns false only when no activity handles the chosen intent, and
     * the drawer callers ignore the result.
     */
    public static boolean openAppOrStore(Context context, String packageName, String storeUrl) {
        PackageManager pm = context.getPackageManager();
        try {
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                // Not installed
                try {
                    launchIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an
                    // activity.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.setData(Uri.parse(storeUrl));
                    context.startActivity(launchIntent);
                    return true;
                } catch (ActivityNotFoundException anf) {
                    return false;
                }
            }
            // The launcher category is added to the intent the package manager returned before it
            // is started.
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(launchIntent);
            return true;
        } catch (ActivityNotFoundException anf) {
            return false;
        }
    }

    /**
     * Loads the native 7-Zip-JBinding library packaged for the platform; an initialization failure
     * is only printed, and onCreate carries on.
     */
    private void initSevenZip() {
        try {
            SevenZip.initSevenZipFromPlatformJAR();
        } catch (SevenZipNativeInitializationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Snapshots the settings that onResume later compares with the stored ones; it runs after
     * applyLocale, so the R.string.english default resolves in the locale already applied.
     */
    private void loadPreferences() { //loading preferences
        mainScreen = AppHelper.INSTANCE.getInt("pref_mainscreen", 1);
        theme = AppHelper.INSTANCE.getInt("pref_theme", 0);
        language = AppHelper.INSTANCE.getString("pref_language", this.getString(R.string.english));
        showHiddenFiles = AppHelper.INSTANCE.getBoolean("pref_showhiddenfiles", false);
        vibrateEnabled = AppHelper.INSTANCE.getBoolean("pref_vibrate", false);
    }

    /**
     * Maps the stored display name to a language code, English to en and Tiếng Việt to vi. It sets
     * that locale as the JVM default and writes it into the resources' configuration, which is why
     * onCreate calls this before setContentView inflates any text. AppHelper is initialized here
     * with the activity itself.
     */
    private void applyLocale() {
        String displayLanguage;
        AppHelper.INSTANCE.init(MainActivity.this);
        displayLanguage = AppHelper.INSTANCE.getString("pref_language", "English");
        String language = null;
        if (displayLanguage.equals("English")) {
            language = "en";
        }
        if (displayLanguage.equals("Tiếng Việt")) {
            language = "vi";
        }

        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Resources res = this.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.locale = myLocale;
        res.updateConfiguration(conf, res.getDisplayMetrics()); // update locale setting
    }

    /**
     * Uses the tag the support FragmentPagerAdapter gives the fragment at position 0 of the view
     * with id viewPager.
     */
    private void findBrowseFragment() { // find browseFragment (frag of first tab in recent/explorer manager)
        browseFragment = (RecentFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
    }

    /**
     * Same tag scheme as findBrowseFragment, for the explorer fragment at position 1.
     */
    private void findFileListFragment() {
        fileListFragment = (ExplorerFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
    }

    /**
     * Reads pref_vibrate on each call, not the cached vibrateEnabled, so a changed setting applies
     * at once; the buzz lasts 100 ms.
     */
    private void vibrateIfEnabled() {
        if (AppHelper.INSTANCE.getBoolean("pref_vibrate", false)) {
            assert vibrator != null;
            vibrator.vibrate(100);
        }
    }

    /**
     * Page 1 is the explorer, and any other page is treated as Recent. Restores the toolbar that
     * clickButtonSearch hid, and the explorer's pull-to-refresh that it turned off.
     */
    public void closeSearch(boolean refresh) {
        //back buttons
        vibrateIfEnabled();
        // Both branches turn pull-to-refresh back on, because clickButtonSearch turned it off
        // whichever page was showing; the refresh flag is passed on only on the explorer page.
        if (viewPager.getCurrentItem() == 1) {
            findFileListFragment();
            fileListFragment.swipeRefresh.setEnabled(true);
            fileListFragment.exitSearch(refresh);
        } else {
            findFileListFragment();
            fileListFragment.swipeRefresh.setEnabled(true);
            findBrowseFragment();
            browseFragment.resetList();
        }
        searchButton.setVisibility(View.VISIBLE);
        toolbarTitle.setVisibility(View.VISIBLE);
        sortButtonLayout.setVisibility(View.VISIBLE);
        homeButtonLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        // Emptying the field means the next search starts with no text.
        searchEditText.setText("");
        //hide keyboard
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // The keyboard is dismissed through the search field's window token.
            inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    /**
     * Dispatches on the drawer item's id. Store, booster, cleaner, cooler, settings, feedback,
     * rating and about fall through to close the drawer, while policy, share and unknown ids
     * return early and leave it open. Every path returns false, so no item is shown as selected.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) { //navigation drawer
        String packageName = this.getPackageName();
        if (item.getItemId() == R.id.nav_ad_app_store) {
            MobVistaManager.showWall(this);
        } else if (item.getItemId() == R.id.nav_ad_booster) {
            // open or store app free app booster
            String appPackage = "com.speedbooster.ramcleaner";
            String storeUrl = "https://links.example/booster";

            // The boolean result is ignored, so when neither the app nor a store page can be
            // opened nothing visible happens.
            openAppOrStore(this, appPackage, storeUrl);
        } else if (item.getItemId() == R.id.nav_ad_cleaner) {
            // open or store app free app clear
            String appPackage = "com.phonecleaner.powerclean.boostercleaner";
            String storeUrl = "https://links.example/cleaner";

            openAppOrStore(this, appPackage, storeUrl);
        } else if (item.getItemId() == R.id.nav_ad_cooler) {
            // open or store app free app batter
            String appPackage = "com.phonecooler.cpucooler.booster";
            String storeUrl = "https://links.example/cooler";
            openAppOrStore(this, appPackage, storeUrl);
        } else if (item.getItemId() == R.id.nav_setting) {
            vibrateIfEnabled();
            Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.nav_feedback) {
            vibrateIfEnabled();
            // A chooser is always shown, so the user picks the app that sends the prefilled
            // message.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/email");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "EZ zip & Unzip Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, "Dear ...,");
            startActivity(Intent.createChooser(intent, "send feedback"));
        } else if (item.getItemId() == R.id.nav_rating) {
            vibrateIfEnabled();
            try {
                // Tries the market: scheme first; if no activity handles it, the web store page
                // for the same package id opens instead.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(rateIntent);
            }
        } else if (item.getItemId() == R.id.nav_About) {
            vibrateIfEnabled();
            Intent intent = new Intent(getBaseContext(), AboutActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.nav_policy) {
            vibrateIfEnabled();
            Intent intent = new Intent(getBaseContext(), PolicyActivity.class);
            startActivity(intent);
            // Returns before the closeDrawer call below, so the drawer stays open behind the new
            // activity.
            return false;
        } else if (item.getItemId() == R.id.nav_share) {
            vibrateIfEnabled();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareMessage = "\nLet me recommend you this application\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + packageName;
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            // The share text ends with the store link built from this app's package name.
            startActivity(Intent.createChooser(intent, "choose one"));
            return false;
        } else
            return false;
        drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * An open sort panel is closed first and its button icon set back to btnsort, then the drawer
     * opens from the start edge.
     */
    public void clickButtonHome(View v) {
        vibrateIfEnabled();
        if (sortLayout.getVisibility() == View.VISIBLE) {
            sortLayout.setVisibility(View.GONE);
            sortButton.setBackground(getResources().getDrawable(R.drawable.btnsort));
        }
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Switches the toolbar into search mode: search, title, sort and home controls are hidden and
     * the search row is shown; closeSearch reverses each of these changes.
     */
    public void clickButtonSearch(View v) {
        vibrateIfEnabled();
        searchButton.setVisibility(View.GONE);
        toolbarTitle.setVisibility(View.GONE);
        if (sortLayout.getVisibility() == View.VISIBLE) {
            sortLayout.setVisibility(View.GONE);
            sortButton.setBackground(getResources().getDrawable(R.drawable.btnsort));
        }
        findFileListFragment();
        // Pull-to-refresh on the explorer is turned off even when the Recent page is showing.
        fileListFragment.swipeRefresh.setEnabled(false);
        sortButtonLayout.setVisibility(View.GONE);
        homeButtonLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        // Focus goes to the field first, since the soft keyboard is shown for the view that has
        // focus.
        searchEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }//show keyboard
    }

    /**
     * Toggles the sort panel. The button background marks its state: action_sort_selected while
     * the panel is visible, btnsort while it is hidden, and every other path that hides the panel
     * sets btnsort again.
     */
    public void clickButtonSort(View v) {  //sortbutton listener
        vibrateIfEnabled();
        if (sortLayout.getVisibility() == View.VISIBLE) {
            sortButton.setBackground(getResources().getDrawable(R.drawable.btnsort));
            sortLayout.setVisibility(View.GONE);
        } else {
            sortButton.setBackground(getResources().getDrawable(R.drawable.action_sort_selected));
            sortLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the panel whatever its current state and resets the button icon.
     */
    public void clickHideLayoutSort(View v) {
        vibrateIfEnabled();
        sortButton.setBackground(getResources().getDrawable(R.drawable.btnsort));
        sortLayout.setVisibility(View.GONE);
    }

    public AdapterDelegate getFileHandler() {
        return fileHandler;
    }

    /**
     * Only on API 21 and later is the status bar made translucent so content can draw under it;
     * earlier versions keep the default bar.
     */
    public void setTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Through the first persisted document-tree grant, finds or creates an EZOutput folder at the
     * tree root, and inside it Compress and Extract folders. Their document ids are stored in
     * AppHelper under compress_docid and extract_docid. When EZOutput is not found it is created
     * and the method calls itself to fill in the subfolders. It expects at least one persisted
     * grant, which onCreate checks, and returns at once below API 21.
     */
    public void ensureOutputFolders() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        List<UriPermission> uris = getContentResolver().getPersistedUriPermissions();
        // Document URI of the tree root itself, built from the tree document id of the first
        // grant.
        Uri uri = DocumentsContract.buildDocumentUriUsingTree(
                uris.get(0).getUri(), DocumentsContract.getTreeDocumentId(
                        getContentResolver().getPersistedUriPermissions().get(0).getUri()));
        boolean found = false;
        // URI listing the root's children, queried below for display names and document ids.
        Uri rootUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri,
                DocumentsContract.getTreeDocumentId(getContentResolver().getPersistedUriPermissions().get(0).getUri()));

        String[] projection = {DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_DOCUMENT_ID};
        // Try-with-resources closes the cursor; a null cursor skips the loop, found stays false,
        // and EZOutput is created below.
        try (Cursor rootCursor = getContentResolver().query(rootUri, projection, null, null, null)) {
            while (rootCursor != null && rootCursor.moveToNext()) {
                String rootName = rootCursor.getString(rootCursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                if (rootName.equals("EZOutput")) {
                    String outputDocId = rootCursor.getString(rootCursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID));
                    found = true;
                    Uri rootFolderUri = DocumentsContract.buildDocumentUriUsingTree(uri, outputDocId);
                    Uri rootFolderUriChildren = DocumentsContract.buildChildDocumentsUriUsingTree(rootFolderUri, outputDocId);
                    // Counts EZOutput's entries. An empty folder clears both stored ids, so the
                    // checks below create both subfolders instead of keeping ids saved earlier.
                    int count = 0;
                    try (Cursor outputCursor = getContentResolver().query(rootFolderUriChildren, projection, null, null, null)) {
                        while (outputCursor != null && outputCursor.moveToNext()) {
                            String outputName = outputCursor.getString(rootCursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                            if (outputName.equals("Compress")) {
                                AppHelper.INSTANCE.putString("compress_docid", outputCursor.getString(outputCursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID)));
                            }
                            if (outputName.equals("Extract")) {
                                AppHelper.INSTANCE.putString("extract_docid", outputCursor.getString(outputCursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID)));

                            }
                            ++count;
                        }
                        if (count == 0) {
                            AppHelper.INSTANCE.putString("extract_docid", "");
                            AppHelper.INSTANCE.putString("compress_docid", "");
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An empty stored id, whether cleared above or never set, means Compress is
                    // created; createDocument returns the new folder's URI, and its document id is
                    // saved.
                    if (AppHelper.INSTANCE.getString("compress_docid", "").length() == 0) {
                        try {
                            Uri compressUri = DocumentsContract.createDocument(getContentResolver(), rootFolderUri, "vnd.android.document/directory", "Compress");
                            AppHelper.INSTANCE.putString("compress_docid", DocumentsContract.getDocumentId(compressUri));
                        }
                        catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Same rule for Extract: an empty id leads to creating the folder and saving
                    // its document id.
                    if (AppHelper.INSTANCE.getString("extract_docid", "").length() == 0) {
                        try {
                            Uri extractUri = DocumentsContract.createDocument(getContentResolver(), rootFolderUri, "vnd.android.document/directory", "Extract");
                            AppHelper.INSTANCE.putString("extract_docid", DocumentsContract.getDocumentId(extractUri));
                        }
                        catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stops at the first EZOutput entry, so later entries with the same name are
                    // never read.
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when querying the root threw, since found is still false then; a new
        // EZOutput is created and the recursive call repeats the lookup.
        if (!found) {
            try {
                DocumentsContract.createDocument(getContentResolver(), uri, "vnd.android.document/directory", "EZOutput");
                ensureOutputFolders();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attaches the pager adapter only when read access is already granted. Otherwise it asks for
     * read and write access with request code 1, and the answer arrives in
     * onRequestPermissionsResult. When the system reports that a rationale is due and
     * first_request is unset, the request waits until the user taps OK on an indefinite snackbar.
     */
    public void checkStoragePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (!preferences.getBoolean("first_request", false)) {
                Snackbar snackbar = Snackbar.make(mainLayout, getString(R.string.noti_access_storage), Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        1);
                            }
                        });
                snackbar.show();
            } else {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 1);
            }
        } else if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // The adapter is created only here and in onRequestPermissionsResult, so pagerAdapter
            // stays null until read access is granted.
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getBaseContext());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // Opens the page saved as pref_mainscreen, which defaults to 1, the explorer.
            viewPager.setCurrentItem(AppHelper.INSTANCE.getInt("pref_mainscreen", 1));
        } else {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1);
        }
    }

    /**
     * Created by initExitDialog, which initAds calls; showExitDialog depends on that having run.
     */
    private ExitAntivirusDialog exitDialog;

    public void showExitDialog(){
        exitDialog.show();
    }

    protected void initExitDialog(){
        exitDialog = new ExitAntivirusDialog(this);
        // The dialog's exit callback finishes this activity.
        exitDialog.setExitListener(new ExitAntivirusDialog.ExitListener(){
            @Override
            public void onExit(){
                finish();
            }
        });
    }

    /**
     * Caches the layout's views; it must run after setContentView and before initAds and
     * setupSortListeners, which use these fields.
     */
    public void bindViews() {
        this.mainLayout = findViewById(R.id.mainLayout);
        //toolbar
        this.toolbarTitle = findViewById(R.id.toolbar_Tittle);
        this.searchEditText = findViewById(R.id.editTextSearch);
        this.searchButton = findViewById(R.id.buttonSearch);
        this.searchLayout = findViewById(R.id.layoutSearch);
        this.sortButton = findViewById(R.id.toolbarSortButton);
        this.sortLayout = findViewById(R.id.layoutSort);
        this.sortPopUp = findViewById(R.id.sortPopUp);
        this.sortByFileNameButton = findViewById(R.id.sortByFileName);
        this.sortByDateModifiedButton = findViewById(R.id.sortByDateModified);
        this.orderByAscButton = findViewById(R.id.orderByAsc);
        this.orderByDescButton = findViewById(R.id.orderBydesc);

        this.viewPager = findViewById(R.id.viewPager);
        this.tabLayout = findViewById(R.id.tabLayout);
        this.sortButtonLayout = findViewById(R.id.buttonSort);
        this.homeButtonLayout = findViewById(R.id.buttonHome);
        this.toolbarIcon = findViewById(R.id.icToolbar);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.navigationView = findViewById(R.id.nav_view);

        // Ads
        triggerAdsButton = findViewById(R.id.button_trigger_ads);
        // The icon's background in the layout has to be an AnimationDrawable, or this cast throws.
        triggerAdsAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.button_trigger_ads_icon)).getBackground();

        // The search row's back button hides an open sort panel, then leaves search with refresh
        // set to false.
        findViewById(R.id.buttonBackSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Back button on search layout on Toolbar
                if (sortLayout.getVisibility() == View.VISIBLE) {
                    sortLayout.setVisibility(View.GONE);
                }
                closeSearch(false);
            }
        });
    }

    /**
     * Each pair of radio buttons is kept exclusive by hand. Every handler sets its pair's checks,
     * then recomputes both codes from the current checks: sortBy is 1 for file name and 2 for
     * date, sortOrder is 1 for ascending and 2 for descending. The explorer fragment then stores
     * the codes, re-sorts its file list and re-sorts archive entries.
     */
    void setupSortListeners() {
        // The empty listener makes the popup take its own taps, so they do not reach the view
        // behind it.
        sortPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        sortByFileNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfEnabled();
                sortByDateModifiedButton.setChecked(false);
                sortByFileNameButton.setChecked(true);
                // Example: tapping file name while descending is checked gives sortOrder 2 and
                // sortBy 1.
                int sortOrder = orderByAscButton.isChecked() ? 1 : 2;
                int sortBy = sortByFileNameButton.isChecked() ? 1 : 2;
                findFileListFragment();
                fileListFragment.setSortOptions(sortBy, sortOrder);
                fileListFragment.sortFiles(sortBy, sortOrder);
                fileListFragment.refreshArchiveSort(sortBy, sortOrder);
            }
        });

        sortByDateModifiedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfEnabled();
                sortByDateModifiedButton.setChecked(true);
                sortByFileNameButton.setChecked(false);
                int sortOrder = orderByAscButton.isChecked() ? 1 : 2;
                // Read after the checks above, so sortBy is always 2 here, while sortOrder keeps
                // whichever direction is checked.
                int sortBy = sortByFileNameButton.isChecked() ? 1 : 2;
                findFileListFragment();
                fileListFragment.setSortOptions(sortBy, sortOrder);
                fileListFragment.sortFiles(sortBy, sortOrder);
                fileListFragment.refreshArchiveSort(sortBy, sortOrder);
            }
        });

        orderByAscButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfEnabled();
                orderByAscButton.setChecked(true);
                orderByDescButton.setChecked(false);
                // Always 1 here, since ascending was just checked; sortBy keeps the field that is
                // currently checked.
                int sortOrder = orderByAscButton.isChecked() ? 1 : 2;
                int sortBy = sortByFileNameButton.isChecked() ? 1 : 2;
                findFileListFragment();
                fileListFragment.setSortOptions(sortBy, sortOrder);
                fileListFragment.sortFiles(sortBy, sortOrder);
                fileListFragment.refreshArchiveSort(sortBy, sortOrder);
            }
        });

        orderByDescButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfEnabled();
                orderByAscButton.setChecked(false);
                orderByDescButton.setChecked(true);
                int sortOrder = orderByAscButton.isChecked() ? 1 : 2;
                int sortBy = sortByFileNameButton.isChecked() ? 1 : 2;
                findFileListFragment();
                fileListFragment.setSortOptions(sortBy, sortOrder);
                fileListFragment.sortFiles(sortBy, sortOrder);
                fileListFragment.refreshArchiveSort(sortBy, sortOrder);
            }
        });
    }

    /**
     * Shows AntivirusAdDialog only when AntivirusUtils reports the antivirus as missing and says
     * the dialog is due; onResume calls this when it does not restart.
     */
    protected void showRatingIfNeeded() {
        if (AntivirusUtils.isAntivirusMissing(this)) {
            if (AntivirusUtils.shouldShowAdDialog(this)) AntivirusAdDialog.showDialog(this);
        }
    }

    /**
     * Acts only on request code 97. Results 95 and 93 start a fresh MainActivity and finish this
     * one, so onCreate runs again with current settings. Result 94 reopens SettingsActivity
     * without animation and waits for the same request code. Any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { //xử lý kết quả trả về từ Setting activity
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 97) {
            if (resultCode == 95) {
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(intent);
                finish();
            } else if (resultCode == 94) {
                Intent i = new Intent(getBaseContext(), SettingsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(i, 97);
            } else if (resultCode == 93) {
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Back handles one thing per press, in this order: an open drawer, then an open sort panel,
     * then on the explorer page the fragment's own back navigation. Only on the Recent page does
     * it show the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (sortLayout.getVisibility() == View.VISIBLE) {
            sortLayout.setVisibility(View.GONE);
            sortButton.setBackground(getResources().getDrawable(R.drawable.btnsort));
        } else if (viewPager.getCurrentItem() == 1) {
            findFileListFragment();
            fileListFragment.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    /**
     * Besides wiring the views and listeners, this creates the output folders both through the
     * persisted document tree and as plain directories, then attaches the pager once read access
     * is granted. Finally a task posted 500 ms later opens a directory passed in the launch
     * intent.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Access Stored Data
        AppHelper.INSTANCE.init(this.getBaseContext());
        this.theme = AppHelper.INSTANCE.getInt("pref_theme", 0);
        // Must happen before super.onCreate and setContentView so the inflated views use the
        // chosen style.
        switch (theme) {
            default:
                this.setTheme(R.style.AppTheme);
                break;
            case 1:
                this.setTheme(R.style.DarkTheme);
                break;
            case 2:
                this.setTheme(R.style.LightTheme);
                break;
        }
        super.onCreate(savedInstanceState);

        initSevenZip();
        setTranslucentStatusBar();
        applyLocale();
        setContentView(R.layout.activity_main);
        bindViews();

        initAds();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true); //cho phép sử dụng cả vectordrawable và drawable
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        setupSortListeners();
        loadPreferences();
        // getSdCardPath may give null, in which case ROOT_PATH is the only storage root.
        String sdCard = StorageVolumes.getSdCardPath(getBaseContext());
        storageRoots.add(AppConstants.ROOT_PATH);
        if (sdCard != null) {
            storageRoots.add(sdCard);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ensureOutputFolders reads the first persisted grant, so it runs only when at least
            // one exists.
            if (getContentResolver().getPersistedUriPermissions().size() != 0) {
                ensureOutputFolders();
            }
        }
        // The same three folders are also created as plain files under ROOT_PATH; the results of
        // mkdirs are not checked.
        File oF = new File(AppConstants.ROOT_PATH + "/EZOutput");
        if (!oF.exists()) {
            oF.mkdirs();
        }
        File cF = new File(oF.getPath() + "/Compress");
        if (!cF.exists()) {
            cF.mkdirs();
        }
        File eF = new File(oF.getPath() + "/Extract");
        if (!eF.exists()) {
            eF.mkdirs();
        }
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint keeps drawer icons in their own colors; case 1 below replaces it with white.
        navigationView.setItemIconTintList(null);
        switch (theme) {
            default:
                this.setTheme(R.style.AppTheme);
                break;
            case 1:
                this.setTheme(R.style.DarkTheme);
                navigationView.setItemIconTintList(ColorStateList.valueOf(Color.WHITE));
                break;
            case 2:
                this.setTheme(R.style.LightTheme);
                break;
        }

        //hide sort button if on Recent page
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sorting applies only to the explorer, so the sort button is hidden on page 0,
                // the Recent page.
                sortButtonLayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //Grant permission (from android 6) to access internal storage
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        this.preferencesEditor = preferences.edit();

        checkStoragePermission();

        //Searching enter event
        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // On the explorer page the query goes to searchFiles and the action counts as
                // handled. On the Recent page the list is filtered by name and false is returned,
                // leaving the action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (viewPager.getCurrentItem() == 1) {
                        findFileListFragment();
                        fileListFragment.searchFiles(searchEditText.getText().toString());
                        return true;
                    } else {
                        findBrowseFragment();
                        browseFragment.filterByName(searchEditText.getText().toString());
                    }
                }
                return false;
            }
        });
        // The 500 ms delay gives the pager time to create its fragments before the explorer is
        // asked to open a directory.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String docid = getIntent().getStringExtra("docid");
                String path = getIntent().getStringExtra("path");
                NotificationManager notificationManager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
                // Notification id 0 is cancelled on every launch, whether or not the extras below
                // are present.
                notificationManager.cancel(0);//cancel notification

                // Either extra alone switches to the explorer page; openDirectory receives both,
                // so the missing one arrives as null.
                if (docid != null || path != null) {
                    viewPager.setCurrentItem(1);
                    ExplorerFragment explorerFragment = pagerAdapter.getExplorerFragment();
                    explorerFragment.openDirectory(docid, path, true);

                }

            }
        }, 500);
    }

    /**
     * Only request code 1 is handled. Success means the first entry is READ_EXTERNAL_STORAGE and
     * was granted; the write result is not looked at. Any other outcome shows the indefinite
     * snackbar whose OK repeats the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An interrupted request delivers empty arrays and asks again like a refusal.
                if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getBaseContext());
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    viewPager.setCurrentItem(AppHelper.INSTANCE.getInt("pref_mainscreen", 1));
                } else {
                    Snackbar snackbar = Snackbar.make(mainLayout, getString(R.string.noti_access_storage), Snackbar.LENGTH_INDEFINITE)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            }, 1);
                                }
                            });
                    snackbar.show();
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Compared with the values loaded in onCreate; the language default matches
        // loadPreferences, so an unset key does not count as a change.
        int newTheme = AppHelper.INSTANCE.getInt("pref_theme", 0);
        String newLanguage = AppHelper.INSTANCE.getString("pref_language", this.getString(R.string.english));
        boolean newShowHiddenFiles = AppHelper.INSTANCE.getBoolean("pref_showhiddenfiles", false);
        // Any difference restarts the activity without animation, so the new theme, locale or file
        // listing takes effect through onCreate.
        if (theme != newTheme || !language.equals(newLanguage) || newShowHiddenFiles != showHiddenFiles) {
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            // Called after finish to suppress the closing animation as well, matching NO_ANIMATION
            // on the start.
            overridePendingTransition(0, 0);
        } else {
            showRatingIfNeeded();
        }
    }

    // Ads
    private void initAds() {
        // Also creates the exit dialog, so back on the Recent page depends on this having run. The
        // interstitial's ad unit id comes from RemoteConfig, and the final hideAdLoader call
        // starts the first load with the trigger hidden.
        InterstitialAdManager.getInstance().init(this);
        initExitDialog();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(RemoteConfig.getInstance().getString(RemoteConfig.triggerAdUnit));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The trigger button appears and animates only once an ad has loaded; closing the
                // ad hides it and requests the next one.
                triggerAdsAnimation.start();
                triggerAdsButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                hideAdLoader();
            }
        });
        hideAdLoader();
    }

    /**
     * Hides the trigger and stops its animation, then requests a new ad, so each shown ad is
     * followed by another load.
     */
    private void hideAdLoader() {
        triggerAdsButton.setVisibility(View.GONE);
        triggerAdsAnimation.stop();
        if (interstitialAd != null) {
            interstitialAd.loadAd(InterstitialAdManager.buildAdRequest());
        }
    }

    /**
     * Shows the interstitial only when one has finished loading; otherwise a tap does nothing.
     */
    public void triggerAdsClick(View view) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}
