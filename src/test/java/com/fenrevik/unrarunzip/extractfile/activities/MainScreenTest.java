/*
 * Robolectric tests of the main screen and the screens around it. They cover the splash timer,
 * tabs and output folders, storage refusal, and the toolbar's drawer, sort panel and search. They
 * also cover drawer items, settings and their effect on a restarted main screen, themed policy and
 * about screens, back handling, and the antivirus promotion and exit dialogs. Each test starts
 * from storage emptied by TestSupport.storage and checks views, values read through
 * AppHelper.INSTANCE, and the intents and dialogs Robolectric recorded. Some behaviour depends on
 * counts kept across launches or resumes, so the order of launches inside a test matters.
 */
package com.fenrevik.unrarunzip.extractfile.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.TestSupport;
import com.fenrevik.unrarunzip.extractfile.antivirus.AntivirusAdDialog;
import com.fenrevik.unrarunzip.extractfile.antivirus.ExitAntivirusDialog;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;
import com.mobvista.msdk.out.MvWallHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static com.fenrevik.unrarunzip.extractfile.TestSupport.idle;
import static com.fenrevik.unrarunzip.extractfile.TestSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private File root;

    @Before
    public void setUp() {
        // A fresh, empty app root is made before every test.
        root = TestSupport.storage();
    }

    private static Intent splashResult(int seconds) {
        // Checks that nothing has started 100 ms before the expected delay, then advances 200 ms
        // more, so the delay must lie within 100 ms of the given seconds. With seconds 2, for
        // example, nothing has started at 1900 ms, and by 2100 ms the splash is finishing and its
        // intent has been recorded.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L - 100));
        Intent early = shadowOf(splash).getNextStartedActivity();
        assertNull("Main opened too early", early);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensMainAfterTwoSecondsAndWaitsFiveOnEveryThirdLaunch() {
        // Three launches in one test expect delays of 2, 2 and 5 seconds, and afterwards the
        // stored count is back at 0.
        assertEquals(MainActivity.class.getName(), splashResult(2).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), splashResult(2).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), splashResult(5).getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(0, prefs.getInt("open_splash_key", -1));

        // Back during the delay leaves the app: the timer opens nothing later.
        Activity left = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is pressed before the two seconds are up; 2100 ms of looper time later nothing has
        // been started.
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void mainOpensTheSavedPageWithBothTabsAndMakesTheOutputFolders() {
        // The helper is initialised before the put so the stored page is there when the main
        // screen reads it. Page 0 must then be the current item.
        AppHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        AppHelper.INSTANCE.putInt("pref_mainscreen", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals("Recent", tabs.getTabAt(0).getText());
        assertEquals("Browser", tabs.getTabAt(1).getText());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // Starting the main screen creates both output folders under the app root.
        assertTrue(new File(root, "EZOutput/Compress").isDirectory());
        assertTrue(new File(root, "EZOutput/Extract").isDirectory());
        assertEquals(View.GONE, main.findViewById(R.id.button_trigger_ads).getVisibility());
    }

    @Test
    public void deniedStorageShowsASnackbarWhoseOkAsksAgain() {
        // Only read access is denied, and the app's first request must be for that permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no permission dialog, so the answer is built as the platform would
        // deliver it: names and results extras, with -1 meaning denied. Calling the hidden
        // dispatchRequestPermissionsResult by reflection with request code 1 sends it through the
        // activity's normal result path.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1});
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 1), ClassParameter.from(Intent.class, answer));
        idle();
        // Without access the pager is never given an adapter.
        assertNull(((ViewPager) main.findViewById(R.id.viewPager)).getAdapter());
        Snackbar.SnackbarLayout bar = TestSupport.find(main.getWindow().getDecorView(), Snackbar.SnackbarLayout.class);
        assertEquals(main.getString(R.string.noti_access_storage), ((TextView) bar.findViewById(R.id.snackbar_text)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        bar.findViewById(R.id.snackbar_action).performClick();
        // The snackbar's action repeats the request with request code 1.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // An interrupted request answers with empty arrays and is treated as a refusal.
        main.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(((ViewPager) main.findViewById(R.id.viewPager)).getAdapter());
    }

    @Test
    public void toolbarOpensTheDrawerTheSortPanelAndTheSearchBar() throws Exception {
        // The files are written b then a, so the order on screen comes from the chosen sort and
        // not from creation order.
        TestSupport.write(new File(root, "b.txt"), "b");
        TestSupport.write(new File(root, "a.txt"), "a");
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.buttonHome).performClick();
        // The drawer opens with a draw-driven animation, so settle is needed before its visibility
        // is checked.
        TestSupport.settle(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.START));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);

        main.findViewById(R.id.buttonSort).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSort).getVisibility());
        main.findViewById(R.id.sortByFileName).performClick();
        main.findViewById(R.id.orderBydesc).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.main_Explorer_ListView);
        // With a descending sort by file name, the "..." row stays on top, the files follow as b
        // then a, and the EZOutput folder comes last.
        assertEquals(Arrays.asList("...", "b.txt", "a.txt", "EZOutput"), names(list));
        main.findViewById(R.id.layoutSort).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layoutSort).getVisibility());

        main.findViewById(R.id.buttonSearch).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSearch).getVisibility());
        EditText search = main.findViewById(R.id.editTextSearch);
        search.setText("b.t");
        // The search results arrive after a background pass, so they are awaited rather than read
        // at once.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor("search results", () -> names(list).contains("b.txt") && !names(list).contains("a.txt"));
        main.findViewById(R.id.buttonBackSearch).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layoutSearch).getVisibility());
        // Leaving search brings back the full folder listing, again after a wait.
        TestSupport.waitFor("the folder again", () -> names(list).contains("a.txt"));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLinks() {
        MainActivity main = TestSupport.startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        String[] expected = {SettingsActivity.class.getName(), AboutActivity.class.getName(), PolicyActivity.class.getName()};
        // Each of these three items must start the activity at the same index in expected.
        int[] items = {R.id.nav_setting, R.id.nav_About, R.id.nav_policy};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(expected[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        nav.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        // Feedback and share wrap their intent in a chooser, so the real intent is read from the
        // EXTRA_INTENT extra.
        Intent feedback = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        nav.getMenu().performIdentifierAction(R.id.nav_rating, 0);
        // Rating opens the store details page for this app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + main.getPackageName()));
        nav.getMenu().performIdentifierAction(R.id.nav_ad_booster, 0);
        assertEquals("https://links.example/booster", shadowOf(main).getNextStartedActivity().getDataString());
        // The booster item must start exactly one activity.
        assertNull("the store is opened once", shadowOf(main).getNextStartedActivity());
        // Cleared first, so the check sees only the wall shown by this click, which is passed
        // colorPrimaryDark as its status colour.
        MvWallHandler.lastShown = null;
        nav.getMenu().performIdentifierAction(R.id.nav_ad_app_store, 0);
        assertEquals(R.color.colorPrimaryDark, MvWallHandler.lastShown.get("wall_status_color"));
    }

    private static void choose(int row, SettingsActivity settings, int which) {
        // Tapping a settings row opens a list dialog, and the item at position which is then
        // clicked.
        settings.findViewById(row).performClick();
        idle();
        AlertDialog dialog = TestSupport.latestAlert();
        dialog.getListView().performItemClick(null, which, 0);
        idle();
    }

    @Test
    public void settingsStoreEachChoiceAndMainRestartsWithIt() {
        // The controller is kept so the main screen can be paused and resumed after the settings
        // change.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        choose(R.id.setting_select_main_screen, settings, 0);
        assertEquals(0, AppHelper.INSTANCE.getInt("pref_mainscreen", 1));
        choose(R.id.setting_select_language, settings, 1);
        assertEquals("Tiếng Việt", AppHelper.INSTANCE.getString("pref_language", ""));
        settings.findViewById(R.id.setting_hidden_files).performClick();
        settings.findViewById(R.id.setting_vibrate).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.checkboxHiddenFiles)).isChecked());
        assertTrue(AppHelper.INSTANCE.getBoolean("pref_showhiddenfiles", false));
        assertTrue(AppHelper.INSTANCE.getBoolean("pref_vibrate", false));
        choose(R.id.setting_select_theme, settings, 1);
        assertEquals(1, AppHelper.INSTANCE.getInt("pref_theme", 0));
        // Choosing a theme finishes the settings screen.
        assertTrue(settings.isFinishing());
        // A new settings screen reads the stored values back into its checkboxes.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.checkboxVibrate)).isChecked());
        again.clickBack(null);
        assertTrue(again.isFinishing());

        // On resume the main screen sees the changed settings, finishes and starts itself again.
        // The restarted copy is built from that intent and must carry theme 1, the "vi" locale and
        // the chosen first page.
        mainController.pause().resume();
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(1, restarted.theme);
        assertEquals("vi", restarted.getResources().getConfiguration().locale.getLanguage());
        assertEquals(0, ((ViewPager) restarted.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void policyAndAboutOpenInTheChosenThemeAndGoBack() {
        AppHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        AppHelper.INSTANCE.putInt("pref_theme", 1);
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        // callGetThemeResId reports the theme set on the activity; both screens must use
        // DarkThemeSetting when pref_theme is 1.
        assertEquals(R.style.DarkThemeSetting, (int) shadowOf(policy).callGetThemeResId());
        policy.clickBackPolicy(null);
        assertTrue(policy.isFinishing());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(R.style.DarkThemeSetting, (int) shadowOf(about).callGetThemeResId());
        about.clickBack(null);
        assertTrue(about.isFinishing());
    }

    @Test
    public void backClosesDrawerThenSortPanelThenAsksToExit() {
        AppHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        AppHelper.INSTANCE.putInt("pref_mainscreen", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation; after back, settle lets the closing animation
        // finish.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        TestSupport.settle(main);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        main.findViewById(R.id.buttonSort).performClick();
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.layoutSort).getVisibility());
        // With the drawer and sort panel closed, back opens the exit dialog. Cancel only dismisses
        // it, and yes finishes the main screen.
        main.onBackPressed();
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitAntivirusDialog && exit.isShowing());
        exit.findViewById(R.id.dialog_ad_antivirus_exit_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ad_antivirus_exit_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeShowsTheAntivirusPromoOnTheCountedResumes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The first resume, inside setup, shows no promotion; the second resume shows it.
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AntivirusAdDialog);
        controller.pause().resume();
        idle();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo instanceof AntivirusAdDialog && promo.isShowing());
        // The action opens the antivirus store page and dismisses the promotion.
        promo.findViewById(R.id.dialog_ad_antivirus_action_btn).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.antivirus",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
        assertFalse(promo.isShowing());
        // Reset clears the latest dialog, so null after the third resume proves no new dialog was
        // shown.
        ShadowDialog.reset();
        controller.pause().resume();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withTheAntivirusInstalledNoPromoShowsAndTheExitDialogHidesItsLine() {
        android.content.pm.PackageInfo antivirus = new android.content.pm.PackageInfo();
        antivirus.packageName = "com.example.antivirus";
        // With a package of this name installed in the shadow package manager, the app sees the
        // antivirus as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(antivirus);
        AppHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        AppHelper.INSTANCE.putInt("pref_mainscreen", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().resume();
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AntivirusAdDialog);
        controller.get().onBackPressed();
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitAntivirusDialog && exit.isShowing());
        // The exit dialog is still shown, but its antivirus line is hidden.
        assertEquals(View.GONE, exit.findViewById(R.id.dialog_ad_antivirus_line).getVisibility());
    }
}
