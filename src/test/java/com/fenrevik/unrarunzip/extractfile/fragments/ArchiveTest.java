/*
 * Robolectric tests that drive the Browser tab into zip, 7z and rar archives and through its
 * extract, compress and add-file flows. Each test builds its inputs under the test storage root,
 * calls start(), then taps rows and buttons and waits with waitFor until the list, a toast or a
 * dialog reaches the expected state. Dialog confirmations that start work are followed by
 * TestSupport.runStartedService before any output is checked. Results are verified on disk, by
 * listing archive entries through SevenZip, and through the shadowed notification manager, toasts,
 * dialogs and broadcasts.
 */
package com.fenrevik.unrarunzip.extractfile.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.TestSupport;
import com.fenrevik.unrarunzip.extractfile.activities.MainActivity;
import com.fenrevik.unrarunzip.extractfile.task.FileUtils;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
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
public class ArchiveTest extends BrowserTest {
    /**
     * Storage root every test writes into; its listing is what the browser shows first.
     */
    private File root;
    private File extractDir;

    @Before
    public void setUp() throws Exception {
        root = TestSupport.storage();
        // Where extraction output is expected; the extract dialog's preset path is asserted to
        // equal it.
        extractDir = new File(root, "EZOutput/Extract");
        // Arguments after the password (null here) alternate entry path and content, with "" for a
        // folder entry, so a.zip holds dir/x.txt plus b.txt and c.txt at the top.
        TestSupport.archive(new File(root, "a.zip"), ArchiveFormat.ZIP, null,
                "dir/", "", "dir/x.txt", "x-text", "b.txt", "b-text", "c.txt", "c-text");
    }

    /**
     * Tapping only starts the open; the wait requires the archive's own row to be gone, the "..."
     * row present and the extract button shown, so later expect calls see the archive listing
     * rather than the folder that held it.
     */
    private void openArchive(String name) {
        tap(name);
        waitFor("the archive's rows", () -> !names(list).contains(name) && names(list).contains("...")
                && main.findViewById(R.id.buttonExtract).getVisibility() == View.VISIBLE);
    }

    /**
     * Passing null as the format lets the library detect the type from the content, so the same
     * helper lists both the zip and the 7z outputs; paths come back in the archive's own order.
     */
    private static List<String> entries(File archive) throws Exception {
        List<String> paths = new ArrayList<>();
        try (RandomAccessFile file = new RandomAccessFile(archive, "r")) {
            for (ISimpleInArchiveItem item : SevenZip.openInArchive(null, new net.sf.sevenzipjbinding.impl.RandomAccessFileInStream(file))
                    .getSimpleInterface().getArchiveItems()) {
                paths.add(item.getPath());
            }
        }
        return paths;
    }

    private Notification lastNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Null when nothing was posted; otherwise the last entry in the shadow's list.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void archiveOpensFoldersFirstAndIsBrowsedInside() {
        start();
        openArchive("a.zip");
        expect("...", "dir", "b.txt", "c.txt");
        tap("dir");
        expect("...", "x.txt");
        tap("...");
        expect("...", "dir", "b.txt", "c.txt");
        tap("dir");
        expect("...", "x.txt");
        main.onBackPressed();
        expect("...", "dir", "b.txt", "c.txt");
        // With descending order set, choosing sort by name again yields c, b, dir: the folder goes
        // last, so folders come first only in ascending order.
        main.findViewById(R.id.sortByDateModified).performClick();
        main.findViewById(R.id.orderBydesc).performClick();
        main.findViewById(R.id.sortByFileName).performClick();
        idle();
        expect("...", "c.txt", "b.txt", "dir");
        main.findViewById(R.id.orderByAsc).performClick();
        idle();
        expect("...", "dir", "b.txt", "c.txt");
        button(R.id.buttonView);
        TestSupport.clickPopupItem(R.id.mniGridview);
        assertEquals(4, ((android.support.v7.widget.GridLayoutManager) list.getLayoutManager()).getSpanCount());
        expect("...", "dir", "b.txt", "c.txt");
        tap("dir");
        expect("...", "x.txt");
        // The breadcrumb named after the archive returns to the archive's root from inside dir.
        row(main.findViewById(R.id.rvDir), "a.zip", R.id.topnav_Dir_button).performClick();
        expect("...", "dir", "b.txt", "c.txt");
        tap("dir");
        expect("...", "x.txt");
        main.onBackPressed();
        expect("...", "dir", "b.txt", "c.txt");

        // Search inside an archive finds x.txt in a subfolder; going back from the search restores
        // the archive root.
        main.findViewById(R.id.buttonSearch).performClick();
        EditText box = main.findViewById(R.id.editTextSearch);
        box.setText("x.t");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        expect("x.txt");
        main.findViewById(R.id.buttonBackSearch).performClick();
        expect("...", "dir", "b.txt", "c.txt");
        // Back from the archive's root leaves the archive for the folder that holds it.
        main.onBackPressed();
        expect("...", "EZOutput", "a.zip");
    }

    @Test
    public void listingKeepsLookalikeFoldersApartAndCopesWithEmptyOrDamagedArchives() throws Exception {
        TestSupport.archive(new File(root, "s.zip"), ArchiveFormat.ZIP, null,
                "dir/", "", "dir/x.txt", "x", "olddir/", "", "olddir/y.txt", "y");
        // empty.zip is written from raw bytes; the test expects it to open as an archive with no
        // entries, showing only the "..." row.
        try (java.io.FileOutputStream empty = new java.io.FileOutputStream(new File(root, "empty.zip"))) {
            empty.write(new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        TestSupport.write(new File(root, "bad.zip"), "not an archive");
        start();
        openArchive("s.zip");
        // olddir ends with "dir", so the listing inside dir must show x.txt alone and never y.txt
        // from olddir.
        expect("...", "dir", "olddir");
        tap("dir");
        expect("...", "x.txt");
        String[] rootRows = {"...", "EZOutput", "a.zip", "bad.zip", "empty.zip", "s.zip"};
        button(R.id.internalButton);
        expect(rootRows);
        openArchive("empty.zip");
        expect("...");
        button(R.id.internalButton);
        expect(rootRows);
        // A file that is not an archive is refused with a "Cancelled" toast, and the listing stays
        // on the root.
        tap("bad.zip");
        waitFor("the message", () -> "Cancelled".equals(ShadowToast.getTextOfLatestToast()));
        expect(rootRows);
    }

    private void extractFromDialog(String password) throws Exception {
        // The password field is filled only when a password is given; null leaves the dialog as it
        // opened.
        if (password != null) {
            ((EditText) TestSupport.latestAlert().findViewById(R.id.passWord)).setText(password);
        }
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.runStartedService();
    }

    @Test
    public void extractButtonExtractsTheWholeArchiveAndOpensTheOutput() throws Exception {
        start();
        openArchive("a.zip");
        tap("dir");
        expect("...", "x.txt");
        // Extract is pressed from inside dir, yet both dir/x.txt and the top-level b.txt are
        // expected, so the whole archive is extracted.
        button(R.id.buttonExtract);
        assertEquals(extractDir.getPath(), ((TextView) TestSupport.latestAlert().findViewById(R.id.pathSelected)).getText().toString());
        extractFromDialog(null);
        // After extraction the browser shows the output folder's contents.
        expect("...", "dir", "b.txt", "c.txt");
        assertEquals("x-text", read(new File(extractDir, "dir/x.txt")));
        assertEquals("b-text", read(new File(extractDir, "b.txt")));
        assertEquals(main.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        Notification done = lastNotification();
        assertEquals(main.getString(R.string.extract_complete), done.extras.getString(Notification.EXTRA_TEXT));
        // The completion notification's content intent carries the output folder in its "path"
        // extra.
        Intent tap = shadowOf(done.contentIntent).getSavedIntents()[0];
        assertEquals(extractDir.getPath(), tap.getStringExtra("path"));

        // A fresh MainActivity is built from that intent to check that it opens straight on the
        // output folder.
        main = org.robolectric.Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        list = main.findViewById(R.id.main_Explorer_ListView);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        expect("...", "dir", "b.txt", "c.txt");
    }

    @Test
    public void aMissingPasswordIsReportedAndTheDialogComesBackForIt() throws Exception {
        // locked.7z is encrypted with "secret"; the first attempt below sends no password.
        TestSupport.archive(new File(root, "locked.7z"), ArchiveFormat.SEVEN_ZIP, "secret", "s.txt", "s-text");
        start();
        // A long press selects the row, which the archive menu's extract item then acts on.
        row(list, "locked.7z").performLongClick();
        idle();
        button(R.id.buttonArchive);
        TestSupport.clickPopupItem(R.id.mniExtract);
        extractFromDialog(null);
        waitFor("the password message", () -> main.getString(R.string.noti_password).equals(ShadowToast.getTextOfLatestToast()));
        // After the password toast the dialog shows again with its password field visible, and
        // nothing has been written yet.
        assertEquals(View.VISIBLE, TestSupport.latestAlert().findViewById(R.id.passWordlayout).getVisibility());
        assertFalse(new File(extractDir, "s.txt").exists());
        extractFromDialog("secret");
        waitFor("the end", () -> main.getString(R.string.complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("s-text", read(new File(extractDir, "s.txt")));
    }

    @Test
    public void aRarArchiveIsBrowsedAndExtracted() throws Exception {
        // Same path/content pair layout as the zip and 7z builders.
        TestSupport.rar(new File(root, "r.rar"), "dir/", "", "dir/x.txt", "x-text", "b.txt", "b-text");
        start();
        openArchive("r.rar");
        expect("...", "dir", "b.txt");
        tap("dir");
        expect("...", "x.txt");
        button(R.id.buttonExtract);
        extractFromDialog(null);
        waitFor("the end", () -> main.getString(R.string.complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("x-text", read(new File(extractDir, "dir/x.txt")));
        assertEquals("b-text", read(new File(extractDir, "b.txt")));
    }

    /**
     * Waits until the latest alert is showing and titled "Duplicate Check", which is where an
     * extraction stops when its target already exists.
     */
    private static void waitDuplicateQuestion() {
        waitFor("the duplicate question", () -> TestSupport.latestAlert().isShowing() && "Duplicate Check".equals(
                ((TextView) TestSupport.latestAlert().findViewById(R.id.alertTitle)).getText().toString()));
    }

    @Test
    public void anExistingFileIsOverriddenOrKeptUnderANewName() throws Exception {
        // The existing file is longer than "b-text", so reading exactly "b-text" afterwards shows
        // the override replaced it with no old tail left.
        TestSupport.write(new File(extractDir, "b.txt"), "an older and longer text");
        start();
        openArchive("a.zip");
        button(R.id.buttonExtract);
        extractFromDialog(null);
        waitDuplicateQuestion();
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the end", () -> main.getString(R.string.complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("b-text", read(new File(extractDir, "b.txt")));

        // Without these resets, the waits below could match the first round's "complete" toast and
        // its old dialog at once.
        ShadowToast.reset();
        ShadowDialog.reset();
        button(R.id.internalButton);
        expect("...", "EZOutput", "a.zip");
        openArchive("a.zip");
        button(R.id.buttonExtract);
        extractFromDialog(null);
        waitDuplicateQuestion();
        TestSupport.pressButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the end", () -> main.getString(R.string.complete).equals(ShadowToast.getTextOfLatestToast()));
        // The negative answer keeps the old file and writes the entry as b(1).txt.
        assertEquals("b-text", read(new File(extractDir, "b(1).txt")));
    }

    @Test
    public void runInBackgroundMovesProgressToTheNotificationAndCancelStops() throws Exception {
        // A pre-existing b.txt makes the extraction stop at the duplicate question, so the
        // background flag can be checked while work is pending.
        TestSupport.write(new File(extractDir, "b.txt"), "older");
        start();
        openArchive("a.zip");
        button(R.id.buttonExtract);
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.runStartedService();
        // The progress dialog's neutral button sends the work to the background; the flag stays
        // set until the extraction ends.
        progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitDuplicateQuestion();
        assertTrue(FileUtils.ExtractArchiveTask.runInBackground);
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        // The flag is expected back to false once c.txt exists, and the completion then appears in
        // a notification instead of the dialog.
        waitFor("the end", () -> new File(extractDir, "c.txt").exists() && !FileUtils.ExtractArchiveTask.runInBackground);
        waitFor("the completion notification", () -> main.getString(R.string.extract_complete)
                .equals(lastNotification().extras.getString(Notification.EXTRA_TEXT)));

        // The extraction cancelled below meets no existing file, so it waits at no prompt.
        TestSupport.delete(extractDir);
        button(R.id.internalButton);
        expect("...", "EZOutput", "a.zip");
        openArchive("a.zip");
        button(R.id.buttonExtract);
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.runStartedService();
        // The negative button cancels; the check is that ExtractService was stopped.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals("com.fenrevik.unrarunzip.extractfile.services.ExtractService", stopped.getComponent().getClassName());
    }

    @Test
    public void aTappedEntryIsExtractedAlone() throws Exception {
        start();
        openArchive("a.zip");
        tap("dir");
        expect("...", "x.txt");
        tap("x.txt");
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the message", () -> (main.getString(R.string.extract_complete2) + extractDir.getPath()).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("x-text", read(new File(extractDir, "x.txt")));
        assertFalse(new File(extractDir, "b.txt").exists());
    }

    /**
     * type is the spinner position: the tests expect 1 to give a .7z file and 0 a .zip; delete
     * removes the sources after compressing.
     */
    private void compress(String name, int type, boolean delete) throws Exception {
        button(R.id.buttonArchive);
        TestSupport.clickPopupItem(R.id.mniCompress);
        View dialog = TestSupport.latestAlert().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.compressFileName)).setText(name);
        ((Spinner) dialog.findViewById(R.id.spinerFileType)).setSelection(type);
        ((CheckBox) dialog.findViewById(R.id.checkboxDeleteFilesCompress)).setChecked(delete);
        idle();
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.runStartedService();
    }

    @Test
    public void compressWritesTheSelectionIntoTheCompressFolder() throws Exception {
        TestSupport.write(new File(root, "docs/one.txt"), "1");
        TestSupport.write(new File(root, "two.txt"), "2");
        start();
        // The long press starts selection with docs; tapping two.txt then adds it.
        row(list, "docs").performLongClick();
        tap("two.txt");
        compress("pack", 1, false);
        // Output goes to EZOutput/Compress, and the browser switches to that folder; entries keep
        // their folder prefix, such as docs/one.txt.
        expect("...", "pack.7z");
        assertEquals(Arrays.asList("docs/one.txt", "two.txt"), entries(new File(root, "EZOutput/Compress/pack.7z")));
        assertTrue(lastNotification().extras.getString(Notification.EXTRA_TEXT).equals(main.getString(R.string.compress_complete)));
        boolean reload = false;
        // Any broadcast with the reload_recently_tab action counts; the delete test in the
        // explorer tests checks the same action.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            reload |= "reload_recently_tab".equals(sent.getAction());
        }
        assertTrue(reload);

        button(R.id.internalButton);
        expect("...", "docs", "EZOutput", "a.zip", "two.txt");
        row(list, "two.txt").performLongClick();
        idle();
        compress("pack", 1, true);
        // A second archive named pack gets the number suffix pack(1).7z, and with delete set the
        // source two.txt is gone.
        expect("...", "pack(1).7z", "pack.7z");
        assertEquals(Arrays.asList("two.txt"), entries(new File(root, "EZOutput/Compress/pack(1).7z")));
        assertFalse(new File(root, "two.txt").exists());

        // A source that cannot be read fails the archive, which is then removed.
        java.nio.file.Files.createSymbolicLink(new File(root, "gone.txt").toPath(), new File(root, "missing.txt").toPath());
        button(R.id.internalButton);
        expect("...", "docs", "EZOutput", "a.zip", "gone.txt");
        row(list, "gone.txt").performLongClick();
        idle();
        compress("broken", 0, false);
        // Failure is shown by a toast that starts with the error string; the half-written
        // broken.zip is expected to be removed.
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.erro)));
        assertFalse(new File(root, "EZOutput/Compress/broken.zip").exists());
    }

    /** Picks a file from the storage's root to add to the open archive; answers the picker. */
    private android.app.Activity addPicked(String name) {
        button(R.id.buttonAddFile);
        TestSupport.clickPopupItem(R.id.mniAllFile);
        // The picker is started as an activity from main; the test builds it from that intent and
        // sets it up so its list can be used.
        android.app.Activity picker = org.robolectric.Robolectric.buildActivity(
                com.android.picker.Picker.activities.OpenPicker.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView files = picker.findViewById(R.id.main_Explorer_ListView);
        waitFor("the picker's rows", () -> names(files).contains(name));
        row(files, name).performClick();
        idle();
        return picker;
    }

    @Test
    public void pickedFilesAreAddedToTheOpenArchive() throws Exception {
        TestSupport.write(new File(root, "new.txt"), "new-text");
        start();
        openArchive("a.zip");
        tap("dir");
        expect("...", "x.txt");
        // The added file goes into the archive folder being browsed (dir/new.txt), the picker
        // finishes, and no a.zip.tmp is left beside the archive.
        assertTrue(addPicked("new.txt").isFinishing());
        expect("...", "new.txt", "x.txt");
        assertTrue(entries(new File(root, "a.zip")).contains("dir/new.txt"));
        assertFalse(new File(root, "a.zip.tmp").exists());

        // A name with no extension that the archive holds already gets a number.
        TestSupport.write(new File(root, "notes"), "n");
        // Each pass waits for its own row before the next add, so the second "notes" is added only
        // after the first is in the archive.
        for (String shown : new String[]{"notes", "notes(1)"}) {
            addPicked("notes");
            waitFor("the added entry", () -> names(list).contains(shown));
        }
        assertTrue(entries(new File(root, "a.zip")).containsAll(Arrays.asList("dir/notes", "dir/notes(1)")));
    }
}
