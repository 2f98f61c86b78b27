/*
 * Drives the main screen's recent-archives list under Robolectric against a storage tree that
 * setUp builds before each test. The tests check that archives show newest first under day headers
 * with an ad row, that search filters by name and delete removes only the chosen file, and that
 * tapping a row opens an extract dialog which either extracts (asking for a password when needed)
 * or starts PreviewZipActivity, which browses and extracts a single entry. Each test calls start()
 * only after setUp has written the files. Because rows appear only after the list loads, the tests
 * poll rows() through expect() and waitFor rather than reading them once.
 */
package com.fenrevik.unrarunzip.extractfile.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.fenrevik.unrarunzip.extractfile.activities.PreviewZipActivity;
import com.fenrevik.unrarunzip.extractfile.model.FileItem;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;

import net.sf.sevenzipjbinding.ArchiveFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.fenrevik.unrarunzip.extractfile.TestSupport.idle;
import static com.fenrevik.unrarunzip.extractfile.TestSupport.names;
import static com.fenrevik.unrarunzip.extractfile.TestSupport.read;
import static com.fenrevik.unrarunzip.extractfile.TestSupport.row;
import static com.fenrevik.unrarunzip.extractfile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentTest {
    /**
     * Milliseconds in one hour (60 * 60 * 1000), used to move modification times back by whole
     * days.
     */
    private static final long HOUR = 3600000L;
    private File root;
    private File extractDir;
    private MainActivity main;
    private RecyclerView list;
    /**
     * The dd-MM-yyyy date of d.zip, ten days old, which the list shows as that archive's header
     * label instead of a relative one.
     */
    private String oldDate;

    @Before
    public void setUp() throws Exception {
        // Each test starts from this fresh storage root, and every fixture below is written under
        // it.
        root = TestSupport.storage();
        extractDir = new File(root, "EZOutput/Extract");
        long now = System.currentTimeMillis();
        // After the format and password, the arguments alternate entry name and content. a.zip is
        // stamped now and b.7z one minute earlier, so both fall under Today with a.zip first.
        TestSupport.archive(new File(root, "a.zip"), ArchiveFormat.ZIP, null, "dir/", "", "dir/x.txt", "x-text", "y.txt", "y-text")
                .setLastModified(now);
        // b.7z sits in a subfolder and needs the password "pw", which the extract-dialog test
        // types in.
        TestSupport.archive(new File(root, "sub/b.7z"), ArchiveFormat.SEVEN_ZIP, "pw", "s.txt", "s-text").setLastModified(now - 60000);
        // Set 73 hours back (3 * 24 + 1), which the expected rows label "3 days ago".
        TestSupport.archive(new File(root, "c.tar"), ArchiveFormat.TAR, null, "t.txt", "t-text").setLastModified(now - 3 * 24 * HOUR - HOUR);
        // Set 240 hours back, so its header is a plain date rather than a relative label.
        TestSupport.archive(new File(root, "d.zip"), ArchiveFormat.ZIP, null, "d.txt", "d-text").setLastModified(now - 10 * 24 * HOUR);
        // Formatted from the same now as d.zip's timestamp, so the expected header matches its
        // day.
        oldDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date(now - 10 * 24 * HOUR));
        // note.txt is not an archive, and .hidden/e.zip sits in a dot folder. Neither appears in
        // any expected row list, so the list must leave both out.
        TestSupport.write(new File(root, "note.txt"), "not an archive");
        TestSupport.archive(new File(root, ".hidden/e.zip"), ArchiveFormat.ZIP, null, "e.txt", "e");
    }

    private void start() {
        // The helper is initialised and the preference stored before the activity is built, so
        // setup() already sees the value.
        AppHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        AppHelper.INSTANCE.putInt("pref_mainscreen", 0);
        // setup() takes the activity through create, start and resume before the view lookups.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.rvRecently);
        // a.zip is the newest archive, so its row showing means the first load has reached the
        // list.
        waitFor("the recent rows", () -> rows().contains("a.zip"));
    }

    /** Each row as shown: a header's label and count, a file's name and size, or "ad". */
    private List<String> rows() {
        // Called only for its effect on the list, before the child rows are read.
        names(list, R.id.nameRecent);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.nameHeader);
            TextView name = row.findViewById(R.id.nameRecent);
            // A header row becomes its label plus count, e.g. "Today" and "2 items" give "Today (2
            // items)". A row with neither a header nor a name view is counted as an ad.
            if (header != null) {
                rows.add(header.getText() + " (" + ((TextView) row.findViewById(R.id.countItemHeader)).getText() + ")");
            } else if (name != null) {
                rows.add(name.getText().toString());
            } else {
                rows.add("ad");
            }
        }
        return rows;
    }

    /**
     * Polls until the shown rows equal the expected list exactly and in order, allowing up to
     * 10000, then asserts once more.
     */
    private void expect(String... rows) {
        List<String> expected = Arrays.asList(rows);
        waitFor("rows " + expected, () -> rows().equals(expected), 10000);
        assertEquals(expected, rows());
    }

    @Test
    public void recentListsArchivesNewestFirstGroupedByDay() throws Exception {
        start();
        // The ad row comes after the second file row of the first group, and the empty day groups
        // between produce no headers.
        expect("Today (2 items)", "a.zip", "b.7z", "ad", "3 days ago (1 items)", "c.tar", oldDate + " (1 items)", "d.zip");
        assertTrue(((TextView) row(list, "a.zip", R.id.nameRecent).findViewById(R.id.sizeRecent)).getText().toString().endsWith(" KB"));

        // 100 random UUIDs of 36 characters each give 3600 characters that barely compress. The
        // archive therefore comes out at a few kilobytes, which the later check against a "0."
        // prefix depends on.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append(java.util.UUID.randomUUID());
        }
        // f.zip is stamped at the current time, so it becomes the newest row. The ad row stays
        // after the second file row, now between a.zip and b.7z.
        TestSupport.archive(new File(root, "f.zip"), ArchiveFormat.ZIP, null, "f.txt", text.toString());
        RecentFragment.sendReloadBroadcast(main);
        expect("Today (3 items)", "f.zip", "a.zip", "ad", "b.7z", "3 days ago (1 items)", "c.tar", oldDate + " (1 items)", "d.zip");
        // A few kilobytes show in KB.
        String size = ((TextView) row(list, "f.zip", R.id.nameRecent).findViewById(R.id.sizeRecent)).getText().toString();
        assertTrue(size, size.endsWith(" KB") && !size.startsWith("0."));
        // Once f.zip is deleted, only a refresh can drop it from the list.
        new File(root, "f.zip").delete();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        expect("Today (2 items)", "a.zip", "b.7z", "ad", "3 days ago (1 items)", "c.tar", oldDate + " (1 items)", "d.zip");
    }

    /**
     * Opens the search bar, types the text and fires the keyboard's search action, then idles so
     * the filtered list can show.
     */
    private void search(String text) {
        main.findViewById(R.id.buttonSearch).performClick();
        EditText box = main.findViewById(R.id.editTextSearch);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void searchFiltersByNameAndDeleteRemovesTheRightFile() {
        start();
        // "D." in upper case matches only d.zip, so name matching ignores case. The filtered
        // result has no headers or ad row.
        search("D.");
        expect("d.zip");
        // A Spanned name shows that the matched text is styled inside the row.
        assertTrue(((TextView) row(list, "d.zip", R.id.nameRecent).findViewById(R.id.nameRecent)).getText() instanceof Spanned);
        // The row's more button opens a confirmation, and its positive button deletes the file.
        row(list, "d.zip", R.id.nameRecent).findViewById(R.id.moreRecent).performClick();
        idle();
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        // The filtered list held only d.zip, so deleting it leaves the list empty.
        waitFor("the delete", () -> !new File(root, "d.zip").exists() && rows().isEmpty());
        // Leaving search brings back the full list, which must still hold the other archives, with
        // c.tar still on disk.
        main.findViewById(R.id.buttonBackSearch).performClick();
        idle();
        assertFalse(rows().contains("d.zip"));
        assertTrue(rows().contains("c.tar"));
        assertTrue(new File(root, "c.tar").exists());
    }

    @Test
    public void aRowOpensTheExtractDialogThatExtractsOrPreviews() throws Exception {
        start();
        // The dialog's default destination is EZOutput/Extract under the storage root.
        row(list, "b.7z", R.id.nameRecent).performClick();
        idle();
        assertEquals(extractDir.getPath(), ((TextView) TestSupport.latestAlert().findViewById(R.id.pathSelected)).getText().toString());
        // Ticking the checkbox makes the password layout visible, so the field can be filled.
        TestSupport.latestAlert().findViewById(R.id.checkboxShowPass).performClick();
        assertEquals(View.VISIBLE, TestSupport.latestAlert().findViewById(R.id.passWordlayout).getVisibility());
        ((EditText) TestSupport.latestAlert().findViewById(R.id.passWord)).setText("pw");
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the end", () -> main.getString(R.string.complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("s-text", read(new File(extractDir, "s.txt")));

        // A second extraction without a password must fail with the password message, not
        // complete.
        row(list, "b.7z", R.id.nameRecent).performClick();
        idle();
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the password message", () -> main.getString(R.string.noti_password).equals(ShadowToast.getTextOfLatestToast()));

        // The negative button starts PreviewZipActivity with the archive's FileItem in the
        // "zipfile" extra.
        row(list, "a.zip", R.id.nameRecent).performClick();
        idle();
        TestSupport.pressButton(DialogInterface.BUTTON_NEGATIVE);
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewZipActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(new File(root, "a.zip").getPath(), ((FileItem) preview.getSerializableExtra("zipfile")).path);
    }

    @Test
    public void previewBrowsesTheArchiveAndExtractsOneEntry() throws Exception {
        start();
        row(list, "a.zip", R.id.nameRecent).performClick();
        idle();
        TestSupport.pressButton(DialogInterface.BUTTON_NEGATIVE);
        // The preview activity is built from the intent the main activity started, so it receives
        // the same extra.
        PreviewZipActivity preview = Robolectric.buildActivity(PreviewZipActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("a.zip", ((TextView) preview.findViewById(R.id.toolbar_Tittle_Preview)).getText().toString());
        final RecyclerView entries = preview.findViewById(R.id.listviewPreview);
        // The "..." up row comes first. The top level shows dir and y.txt, while x.txt sits inside
        // dir.
        waitFor("the entries", () -> names(entries).equals(Arrays.asList("...", "dir", "y.txt")));
        row(entries, "dir").performClick();
        waitFor("the folder", () -> names(entries).equals(Arrays.asList("...", "x.txt")));
        // Tapping an entry opens the extract dialog. Only x.txt is written, and it lands directly
        // in extractDir rather than under dir/.
        row(entries, "x.txt").performClick();
        idle();
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the end", () -> preview.getString(R.string.complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("x-text", read(new File(extractDir, "x.txt")));
        assertFalse(new File(extractDir, "y.txt").exists());
        // The up row goes back from dir to the archive's top level.
        row(entries, "...").performClick();
        waitFor("the top", () -> names(entries).equals(Arrays.asList("...", "dir", "y.txt")));
        // Pressing back at the top level finishes the preview activity.
        preview.onBackPressed();
        idle();
        assertTrue(preview.isFinishing());
    }
}
