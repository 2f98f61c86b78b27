/*
 * Drives the picker activity under Robolectric through its static start methods. setUp builds a
 * small folder tree and clears the media rows. Each test starts a picker mode, builds the activity
 * from the started intent, taps rows by name, and compares the listing and the callback events.
 * Media modes list whatever MediaProvider's ROWS hold.
 */
package com.android.picker.Picker;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.picker.Picker.activities.OpenPicker;
import com.android.picker.Picker.activities.PickerCallback;
import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenrevik.unrarunzip.extractfile.TestSupport.idle;
import static com.fenrevik.unrarunzip.extractfile.TestSupport.names;
import static com.fenrevik.unrarunzip.extractfile.TestSupport.row;
import static com.fenrevik.unrarunzip.extractfile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    private OpenPicker picker;
    private RecyclerView list;
    /**
     * Every callback event appends here in order, so one assertEquals checks the paths, the
     * trailing Uri marker and any cancel together.
     */
    private final List<String> results = new ArrayList<>();

    /** Stands in for Android's media store: rows of the folders a test fills, by media type. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each row is {media type segment, file path, IS_MUSIC flag}; the list is static so a test
         * fills it before the picker queries, and setUp clears it.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String type = uri.getPathSegments().get(1);
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.IS_MUSIC});
            for (String[] row : ROWS) {
                // Any flag but "0" counts as music, and a non-null selection keeps only music
                // rows; this is why ring.mp3, flagged "0", is expected to be missing from the
                // music list.
                boolean music = !"0".equals(row[2]);
                if (row[0].equals(type) && (selection == null || music)) {
                    // The columns are filled as the path, a fixed bucket name, the file name as
                    // title, and the flag unchanged.
                    cursor.addRow(new Object[]{row[1], "bucket", new File(row[1]).getName(), row[2]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * On a result it records the paths and then "uri=" plus the directory Uri; on a cancel it
     * records "cancel".
     */
    private final PickerCallback callback = new PickerCallback() {
        @Override
        public void onResult(List<String> paths, Uri directory) {
            super.onResult(paths, directory);
            results.addAll(paths);
            results.add("uri=" + directory);
        }

        @Override
        public void onCancel() {
            super.onCancel();
            results.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        root = TestSupport.storage();
        new File(root, "a/a1").mkdirs();
        new File(root, "b").mkdirs();
        TestSupport.write(new File(root, "f.txt"), "f");
        MediaProvider.ROWS.clear();
        // Registers MediaProvider at MediaStore.AUTHORITY so the picker's media store queries
        // reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Must follow a start method, since it builds the activity from the intent that call left on
     * the shadow application.
     */
    private void open() {
        Intent started = shadowOf(app).getNextStartedActivity();
        picker = Robolectric.buildActivity(OpenPicker.class, started).setup().get();
        list = picker.findViewById(R.id.main_Explorer_ListView);
    }

    private void expect(String... names) {
        TestSupport.expect(list, names);
    }

    private void tap(String name) {
        TestSupport.tap(list, name);
    }

    @Test
    public void folderPickerBrowsesFoldersMakesOneAndReturnsTheCurrentFolder() {
        OpenPicker.startFolderPicker(app, root.getPath(), callback);
        open();
        // The folder picker shows the "..." row and folders only, so f.txt at the root is expected
        // to be absent.
        expect("...", "a", "b");
        tap("a");
        expect("...", "a1");
        tap("...");
        expect("...", "a", "b");
        tap("a");
        expect("...", "a1");
        // Back from a is expected to go up one level, just like the "..." row.
        picker.onBackPressed();
        expect("...", "a", "b");
        tap("a");
        tap("a1");
        expect("...");
        // Clicking the "a" crumb in the path bar jumps from a/a1 back to a.
        row(picker.findViewById(R.id.rvDir), "a", R.id.topnav_Dir_button).findViewById(R.id.topnav_Dir_button).performClick();
        expect("...", "a1");

        // The new-folder dialog takes the typed name on OK; the list then refreshes and the folder
        // exists on disk.
        picker.clickNewDir(null);
        TestSupport.find(TestSupport.latestAlert().getWindow().getDecorView(), EditText.class).setText("made");
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        expect("...", "a1", "made");
        assertTrue(new File(root, "a/made").isDirectory());

        picker.clickButtonOK(null);
        // OK returns the folder being shown, a, rather than the start folder, with a null
        // directory Uri, and then finishes.
        assertEquals(Arrays.asList(new File(root, "a").getPath(), "uri=null"), results);
        assertTrue(picker.isFinishing());

        // Turned while open, the picker is rebuilt and still answers its caller.
        results.clear();
        OpenPicker.startFolderPicker(app, root.getPath(), callback);
        picker = Robolectric.buildActivity(OpenPicker.class, shadowOf(app).getNextStartedActivity()).setup().recreate().get();
        // Cancel must add exactly one "cancel" entry and no paths.
        picker.clickButtonCancel(null);
        assertEquals(Arrays.asList("cancel"), results);
    }

    @Test
    public void filePickerReturnsTheTappedFile() {
        final String[] picked = {null};
        OpenPicker.startFilePicker(app, root.getPath(), new FileCallback() {
            @Override
            public void onPathSelected(String path) {
                super.onPathSelected(path);
                picked[0] = path;
            }
        });
        open();
        expect("...", "a", "b", "f.txt");
        // A single tap returns the file through onPathSelected and finishes at once, without OK.
        tap("f.txt");
        assertEquals(new File(root, "f.txt").getPath(), picked[0]);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void mediaPickersListTheMediaStoreAndReturnTheTickedRows() throws Exception {
        // The files exist on disk because the provider rows carry their paths; Zing MP3/z.mp3 gets
        // no row at all.
        File one = TestSupport.write(new File(root, "DCIM/one.jpg"), "1");
        File two = TestSupport.write(new File(root, "DCIM/two.png"), "2");
        File clip = TestSupport.write(new File(root, "Movies/clip.mp4"), "3");
        File song = TestSupport.write(new File(root, "Music/song.mp3"), "4");
        File ring = TestSupport.write(new File(root, "Music/ring.mp3"), "5");
        File zing = TestSupport.write(new File(root, "Zing MP3/z.mp3"), "6");
        MediaProvider.ROWS.addAll(Arrays.asList(new String[]{"images", one.getPath(), "0"}, new String[]{"images", two.getPath(), "0"},
                new String[]{"video", clip.getPath(), "0"}, new String[]{"audio", song.getPath(), "1"}, new String[]{"audio", ring.getPath(), "0"}));

        OpenPicker.startPicturePicker(app, callback);
        open();
        // Only the images rows are listed; the video row is filtered out by type.
        expect("one.jpg", "two.png");
        tap("two.png");
        // In media modes a tap ticks the row's checkbox instead of returning.
        assertTrue(((CheckBox) row(list, "two.png").findViewById(R.id.list_view_select)).isChecked());
        picker.clickButtonOK(null);
        assertEquals(Arrays.asList(two.getPath(), "uri=null"), results);

        results.clear();
        OpenPicker.startVideoPicker(app, callback);
        open();
        expect("clip.mp4");
        tap("clip.mp4");
        picker.clickButtonOK(null);
        assertEquals(Arrays.asList(clip.getPath(), "uri=null"), results);

        results.clear();
        OpenPicker.startMusicPicker(app, callback);
        open();
        // z.mp3 has no media store row, so it comes from the Zing MP3 folder on disk; ring.mp3 is
        // left out as non-music.
        expect("song.mp3", "z.mp3");
        tap("song.mp3");
        tap("z.mp3");
        picker.clickButtonOK(null);
        // Both ticked rows come back, followed by the Uri marker.
        assertEquals(Arrays.asList(song.getPath(), zing.getPath(), "uri=null"), results);
    }

    @Test
    public void searchFiltersTheCurrentFolderOnlyAndIsRestored() {
        OpenPicker.startFolderPicker(app, root.getPath(), callback);
        open();
        expect("...", "a", "b");
        tap("a");
        expect("...", "a1");
        tap("...");
        expect("...", "a", "b");
        picker.clickSearch(null);
        ((EditText) picker.findViewById(R.id.editTextSearch)).setText("a1");
        // The test waits up to 10000 ms for the filtering, until b disappears from the list.
        waitFor("the search", () -> !names(list).contains("b"), 10000);
        // a1 lives inside a, so a search of the root finds nothing: only the current folder is
        // searched, and even "..." is hidden.
        assertEquals(Arrays.asList(), names(list));
        ((EditText) picker.findViewById(R.id.editTextSearch)).setText("b");
        expect("b");
        picker.clickHideLayoutSearchPicker(null);
        // Closing search restores the full listing, with the "..." row.
        expect("...", "a", "b");
    }
}
