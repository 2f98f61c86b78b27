/*
 * Robolectric tests of the Browser tab outside archives: listing and navigation, refresh, the
 * hidden-files setting, list and grid views, search, opening a file, selection, delete, copy and
 * move with paste, rename, new folder and properties. setUp writes docs/inner.txt, b.txt and
 * .hidden.txt under the storage root. The expected rows put "..." first and folders before files,
 * and leave the hidden file out unless the preference is on. Each test drives the screen through
 * the BrowserTest helpers and checks both the list and the files on disk, often together with the
 * latest toast.
 */
package com.fenrevik.unrarunzip.extractfile.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.TestSupport;
import com.fenrevik.unrarunzip.extractfile.activities.MainActivity;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.fenrevik.unrarunzip.extractfile.TestSupport.idle;
import static com.fenrevik.unrarunzip.extractfile.TestSupport.names;
import static com.fenrevik.unrarunzip.extractfile.TestSupport.row;
import static com.fenrevik.unrarunzip.extractfile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExplorerTest extends BrowserTest {
    private File root;

    @Before
    public void setUp() throws Exception {
        root = TestSupport.storage();
        TestSupport.write(new File(root, "docs/inner.txt"), "inner");
        TestSupport.write(new File(root, "b.txt"), "bb");
        // Shown only when the show-hidden preference is set, as hiddenFilesFollowTheSetting
        // checks.
        TestSupport.write(new File(root, ".hidden.txt"), "h");
    }

    private void search(String text) {
        button(R.id.buttonSearch);
        EditText box = main.findViewById(R.id.editTextSearch);
        box.setText(text);
        // Submits through the editor's search action, as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Breadcrumb texts as a list string: at docs under the root it ends in "<root name>, docs]",
     * which browseOpensFoldersGoesUpAndReloads checks with endsWith.
     */
    private String crumbs() {
        return names(main.findViewById(R.id.rvDir), R.id.topnav_Dir_button).toString();
    }

    @Test
    public void browseOpensFoldersGoesUpAndReloads() throws Exception {
        start();
        expect("...", "docs", "EZOutput", "b.txt");
        // A two-byte file rounds to "0.00 MB", and a folder's detail counts its entries: docs
        // holds only inner.txt, giving "1 items".
        assertEquals("0.00 MB", ((TextView) row(list, "b.txt").findViewById(R.id.listview_Details)).getText().toString());
        assertEquals("1 items", ((TextView) row(list, "docs").findViewById(R.id.listview_Details)).getText().toString());
        tap("docs");
        expect("...", "inner.txt");
        assertTrue(crumbs().endsWith(root.getName() + ", docs]"));
        tap("...");
        expect("...", "docs", "EZOutput", "b.txt");
        tap("docs");
        expect("...", "inner.txt");
        main.onBackPressed();
        expect("...", "docs", "EZOutput", "b.txt");
        tap("docs");
        expect("...", "inner.txt");
        // The root's breadcrumb button goes straight back to the root listing.
        row(main.findViewById(R.id.rvDir), root.getName(), R.id.topnav_Dir_button).performClick();
        expect("...", "docs", "EZOutput", "b.txt");

        // c.txt is written after the listing loaded and appears only after the refresh button is
        // pressed.
        TestSupport.write(new File(root, "c.txt"), "c");
        button(R.id.buttonRefresh);
        expect("...", "docs", "EZOutput", "b.txt", "c.txt");
        TestSupport.write(new File(root, "d.txt"), "d");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayoutExplorer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        expect("...", "docs", "EZOutput", "b.txt", "c.txt", "d.txt");

        // Choosing a root shows the volume picker with only the internal entry visible; the list
        // below stays usable while it is open.
        button(R.id.btnChooseRoot);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSelectVolume).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.externalButton).getVisibility());
        tap("docs");
        expect("...", "inner.txt");
        button(R.id.internalButton);
        expect("...", "docs", "EZOutput", "b.txt", "c.txt", "d.txt");
    }

    @Test
    public void hiddenFilesFollowTheSetting() {
        // Init comes first so the preference is stored before start() builds the listing that
        // reads it.
        AppHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        AppHelper.INSTANCE.putBoolean("pref_showhiddenfiles", true);
        start();
        expect("...", "docs", "EZOutput", ".hidden.txt", "b.txt");
    }

    @Test
    public void displaySwitchesBetweenListAndFourColumnGrid() {
        start();
        button(R.id.buttonView);
        TestSupport.clickPopupItem(R.id.mniGridview);
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        expect("...", "docs", "EZOutput", "b.txt");
        button(R.id.buttonView);
        TestSupport.clickPopupItem(R.id.mniDetails);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void searchListsMatchesBelowTheFolderHighlightedAndSaysWhenEmpty() {
        start();
        search("inner");
        expect("inner.txt");
        // The match is highlighted: the name text is a Spanned rather than plain text.
        assertTrue(((TextView) row(list, "inner.txt").findViewById(R.id.listview_NameFile)).getText() instanceof Spanned);
        assertTrue(crumbs().contains(main.getString(R.string.search_result)));
        button(R.id.buttonBackSearch);
        expect("...", "docs", "EZOutput", "b.txt");
        search("nothing-like-this");
        waitFor("the empty message", () -> main.getString(R.string.noti_search_empty).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingAFileOffersItThroughTheFileProvider() {
        start();
        tap("b.txt");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The file is offered through a chooser wrapping a view intent, with the MIME type taken
        // from .txt and a content URI under the file provider's external path.
        assertEquals("content://com.fenrevik.unrarunzip.extractfile.my.package.name.provider/external/b.txt", view.getDataString());
    }

    @Test
    public void longPressSelectsAndTheBarSelectsAllOrNone() {
        start();
        // A long press on "..." starts no selection.
        row(list, "...").performLongClick();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.menuSelected).getVisibility());
        select("b.txt");
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuSelected).getVisibility());
        assertTrue(((CheckBox) row(list, "b.txt").findViewById(R.id.list_view_select)).isChecked());
        button(R.id.buttonSelectAll);
        // Select all checks every row except "...".
        assertTrue(((CheckBox) row(list, "docs").findViewById(R.id.list_view_select)).isChecked());
        assertFalse(((CheckBox) row(list, "...").findViewById(R.id.list_view_select)).isChecked());
        button(R.id.buttonDeselectAll);
        assertFalse(((CheckBox) row(list, "b.txt").findViewById(R.id.list_view_select)).isChecked());
        // Cancelling selection brings back the normal bar and hides the rows' checkboxes.
        button(R.id.cancelSelected);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuUnselected).getVisibility());
        assertEquals(View.GONE, row(list, "b.txt").findViewById(R.id.list_view_select).getVisibility());
    }

    @Test
    public void deleteRemovesTheSelectionAndReloadsTheRecentTab() {
        start();
        // docs is a non-empty folder; it is removed whole along with b.txt.
        select("docs", "b.txt");
        button(R.id.buttonMenu);
        TestSupport.clickPopupItem(R.id.mniDelete);
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        expect("...", "EZOutput");
        assertFalse(new File(root, "docs").exists());
        assertFalse(new File(root, "b.txt").exists());
        boolean reload = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            reload |= "reload_recently_tab".equals(sent.getAction());
        }
        assertTrue(reload);
    }

    @Test
    public void copyAndMovePasteIntoAnotherFolder() throws Exception {
        // A file with the same name already in docs makes the pasted copy land as b(1).txt while
        // the source stays.
        TestSupport.write(new File(root, "docs/b.txt"), "old");
        start();
        select("b.txt");
        button(R.id.buttonMenu);
        TestSupport.clickPopupItem(R.id.mniCopy);
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonPaste).getVisibility());
        tap("docs");
        expect("...", "b.txt", "inner.txt");
        button(R.id.buttonPaste);
        expect("...", "b(1).txt", "b.txt", "inner.txt");
        assertEquals("bb", TestSupport.read(new File(root, "docs/b(1).txt")));
        assertTrue(new File(root, "b.txt").exists());

        tap("...");
        expect("...", "docs", "EZOutput", "b.txt");
        select("docs");
        button(R.id.buttonMenu);
        TestSupport.clickPopupItem(R.id.mniMove);
        // Moving docs into itself is refused with the notimove toast, and its contents stay in
        // place.
        tap("docs");
        expect("...", "b(1).txt", "b.txt", "inner.txt");
        button(R.id.buttonPaste);
        waitFor("the refusal", () -> main.getString(R.string.notimove).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(root, "docs/inner.txt").exists());

        tap("...");
        expect("...", "docs", "EZOutput", "b.txt");
        select("b.txt");
        button(R.id.buttonMenu);
        TestSupport.clickPopupItem(R.id.mniMove);
        // A move pastes into EZOutput and removes the source.
        tap("EZOutput");
        expect("...", "Compress", "Extract");
        button(R.id.buttonPaste);
        expect("...", "Compress", "Extract", "b.txt");
        assertFalse(new File(root, "b.txt").exists());
        assertEquals("bb", TestSupport.read(new File(root, "EZOutput/b.txt")));
    }

    @Test
    public void aRenamedFolderCopyTakesAllItsFilesAndAFailedMoveKeepsTheOriginals() throws Exception {
        TestSupport.write(new File(root, "docs/other.txt"), "o");
        // into already holds a docs folder, so the copy becomes docs(1) with both files, and the
        // existing into/docs is left with only inner.txt rather than merged.
        TestSupport.write(new File(root, "into/docs/inner.txt"), "kept");
        TestSupport.write(new File(root, "into/inner.txt"), "top");
        start();
        select("docs");
        button(R.id.buttonMenu);
        TestSupport.clickPopupItem(R.id.mniCopy);
        tap("into");
        expect("...", "docs", "inner.txt");
        button(R.id.buttonPaste);
        expect("...", "docs", "docs(1)", "inner.txt");
        assertEquals(Arrays.asList("inner.txt"), Arrays.asList(new File(root, "into/docs").list()));
        assertEquals("o", TestSupport.read(new File(root, "into/docs(1)/other.txt")));

        // A source that cannot be read stops the move, and no original is deleted.
        java.nio.file.Files.createSymbolicLink(new File(root, "a-gone.txt").toPath(), new File(root, "missing.txt").toPath());
        tap("...");
        expect("...", "docs", "EZOutput", "into", "a-gone.txt", "b.txt");
        // The broken link is selected with a readable file; neither may be deleted when the move
        // fails.
        select("a-gone.txt", "b.txt");
        button(R.id.buttonMenu);
        TestSupport.clickPopupItem(R.id.mniMove);
        tap("EZOutput");
        expect("...", "Compress", "Extract");
        button(R.id.buttonPaste);
        // The test waits for background work to end before checking, so the assertions see the
        // move's final effect.
        TestSupport.waitForBackgroundTasks();
        assertTrue(new File(root, "b.txt").exists());
        assertTrue(java.nio.file.Files.isSymbolicLink(new File(root, "a-gone.txt").toPath()));
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesSeveralItems() throws Exception {
        // The name contains "txt" twice; only the final extension is stripped from the edit box
        // ("xtxt") and kept on rename.
        TestSupport.write(new File(root, "xtxt.txt"), "x");
        start();
        select("xtxt.txt");
        button(R.id.buttonMenu);
        TestSupport.clickPopupItem(R.id.mniRename);
        EditText name = TestSupport.latestAlert().findViewById(R.id.editTextNameDir);
        assertEquals("xtxt", name.getText().toString());
        name.setText("renamed");
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(root, "renamed.txt").exists());
        expect("...", "docs", "EZOutput", "b.txt", "renamed.txt");

        // With two rows checked, rename refuses with the selectonefile toast.
        select("b.txt", "renamed.txt");
        button(R.id.buttonMenu);
        TestSupport.clickPopupItem(R.id.mniRename);
        assertEquals(main.getString(R.string.selectonefile), ShadowToast.getTextOfLatestToast());

        // With every row unchecked again there is nothing to rename.
        ShadowToast.reset();
        // Toasts were reset just before, so the final assert sees only the toast from this attempt
        // with no rows checked.
        tap("b.txt");
        tap("renamed.txt");
        button(R.id.buttonMenu);
        TestSupport.clickPopupItem(R.id.mniRename);
        assertEquals(main.getString(R.string.selectonefile), ShadowToast.getTextOfLatestToast());
    }

    private void newFolder(String name) {
        button(R.id.buttonNewDir);
        ((EditText) TestSupport.latestAlert().findViewById(R.id.etname)).setText(name);
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newFolderIsMadeAndListedAndBadNamesAreRefused() {
        start();
        newFolder("made");
        expect("...", "docs", "EZOutput", "made", "b.txt");
        assertTrue(new File(root, "made").isDirectory());
        // An empty name is refused with noti_fail_new_folder.
        newFolder("");
        assertEquals(main.getString(R.string.noti_fail_new_folder), ShadowToast.getTextOfLatestToast());
        // This name is 32 characters; it is refused with the renamelengh toast and no folder is
        // made.
        newFolder("abcdefghijklmnopqrstuvwxyz012345");
        assertEquals(main.getString(R.string.renamelengh), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "abcdefghijklmnopqrstuvwxyz012345").exists());
    }

    @Test
    public void propertiesShowTheSelectedItem() {
        start();
        select("b.txt");
        button(R.id.buttonMenu);
        TestSupport.clickPopupItem(R.id.mniProperty);
        View dialog = TestSupport.latestAlert().getWindow().getDecorView();
        assertEquals("b.txt", ((TextView) dialog.findViewById(R.id.fileName)).getText().toString());
        // The path shown is the folder that holds the file, not the file's own path.
        assertEquals(root.getPath(), ((TextView) dialog.findViewById(R.id.filePath)).getText().toString());
        assertEquals("0.00 MB", ((TextView) dialog.findViewById(R.id.size)).getText().toString());
        assertFalse(((TextView) dialog.findViewById(R.id.modified)).getText().toString().isEmpty());
        assertFalse(((TextView) dialog.findViewById(R.id.attributes)).getText().toString().isEmpty());
    }
}
