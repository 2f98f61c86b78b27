/*
 * Exercises the file browser on a removable card served by SdCardProvider, whose files sit under
 * SdCardProvider.ROOT. The tests cover granting access through a document-tree request, refusing a
 * subtree, browsing and sorting, renaming, creating and deleting folders, extracting archives
 * whole or by entry, picking a destination folder, compressing into the card's EZOutput/Compress,
 * and adding a picked file to an archive on the card. The class extends BrowserTest and uses its
 * start, button, tap, select and expect helpers along with its main and list fields. setUp
 * rebuilds the card with docs/inner.txt and b.txt and installs the provider, and tearDown restores
 * the runtime target and wipes the card.
 */
package com.fenrevik.unrarunzip.extractfile.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.SdCardProvider;
import com.fenrevik.unrarunzip.extractfile.TestSupport;
import com.fenrevik.unrarunzip.extractfile.activities.MainActivity;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppHelper;

import dalvik.system.VMRuntime;

import net.sf.sevenzipjbinding.ArchiveFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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
public class SdCardTest extends BrowserTest {
    /**
     * Read and write flags together, the mode in which the card's tree permission is persisted.
     */
    private static final int READ_WRITE = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    /**
     * The directory backing the provider's card, so tests can check results with plain File calls.
     */
    private final File card = SdCardProvider.ROOT;
    /**
     * The runtime's target SDK from before setUp. It is restored in tearDown because the VMRuntime
     * setting is process-wide.
     */
    private int runtimeTarget;

    @Before
    public void setUp() throws Exception {
        TestSupport.storage();
        // The card is cleared before writing, so leftovers from an earlier test cannot change any
        // listing.
        TestSupport.delete(card);
        TestSupport.write(new File(card, "docs/inner.txt"), "inner");
        TestSupport.write(new File(card, "b.txt"), "bb");
        // The provider is installed only after its files exist.
        SdCardProvider.install();
        // As on a device, the runtime runs the app at its manifest's target SDK, where a provider's
        // failure reaches the app as a null or false result.
        runtimeTarget = VMRuntime.getRuntime().getTargetSdkVersion();
        VMRuntime.getRuntime().setTargetSdkVersion(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion);
    }

    @After
    public void tearDown() {
        VMRuntime.getRuntime().setTargetSdkVersion(runtimeTarget);
        // Wiping the card here keeps files made by this test out of the next one.
        TestSupport.delete(card);
    }

    /**
     * Takes a persisted read and write grant on the card's root tree, whose document id is CARD +
     * ":". Tests that call this before start() go straight to the listing, without the warning and
     * tree request.
     */
    private void grantCard() {
        RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(SdCardProvider.treeUri(SdCardProvider.CARD + ":"), READ_WRITE);
    }

    /**
     * Opens the root chooser and selects the external storage entry.
     */
    private void openCard() {
        button(R.id.btnChooseRoot);
        button(R.id.externalButton);
    }

    @Test
    public void theCardIsGrantedItsOutputFoldersMadeAndListed() {
        start();
        openCard();
        // Without a grant, opening the card first shows a warning, and its positive button sends
        // ACTION_OPEN_DOCUMENT_TREE for a result.
        assertEquals(main.getString(R.string.warning), ((TextView) TestSupport.latestAlert().findViewById(R.id.alertTitle)).getText().toString());
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        // Returning the root tree grants access. The app then persists exactly one permission,
        // creates EZOutput/Compress on the card and stores the Compress and Extract document ids
        // in preferences.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(SdCardProvider.treeUri(SdCardProvider.CARD + ":")));
        // Folders come before files, and "docs" precedes "EZOutput", so names compare ignoring
        // case: in plain character order 'E' (69) would sort before 'd' (100).
        expect("...", "docs", "EZOutput", "b.txt");
        assertEquals(1, main.getContentResolver().getPersistedUriPermissions().size());
        assertTrue(new File(card, "EZOutput/Compress").isDirectory());
        assertEquals(SdCardProvider.CARD + ":EZOutput/Compress", AppHelper.INSTANCE.getString("compress_docid", ""));
        assertEquals(SdCardProvider.CARD + ":EZOutput/Extract", AppHelper.INSTANCE.getString("extract_docid", ""));
    }

    @Test
    public void aTreeOtherThanTheCardsRootIsRefused() {
        start();
        openCard();
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        // A tree rooted at docs instead of the card's root is refused with the noti_access_storage
        // message, so nothing is listed and no permission is persisted.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(SdCardProvider.treeUri(SdCardProvider.CARD + ":docs")));
        idle();
        assertEquals(main.getString(R.string.noti_access_storage), ((TextView) TestSupport.latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertFalse(names(list).contains("inner.txt"));
        assertTrue(main.getContentResolver().getPersistedUriPermissions().isEmpty());
    }

    @Test
    public void theCardIsBrowsedAndSortingKeepsTheUpRow() {
        grantCard();
        start();
        openCard();
        expect("...", "docs", "EZOutput", "b.txt");
        // Browsing goes into docs, and both the up row and the back press return to the card's
        // root.
        tap("docs");
        expect("...", "inner.txt");
        tap("...");
        expect("...", "docs", "EZOutput", "b.txt");
        tap("docs");
        main.onBackPressed();
        expect("...", "docs", "EZOutput", "b.txt");
        tap("docs");
        // After the sort is changed twice, the wait only requires that "..." stays first and that
        // the other three entries are all present, in any order.
        main.findViewById(R.id.sortByDateModified).performClick();
        main.findViewById(R.id.sortByFileName).performClick();
        idle();
        tap("...");
        waitFor("the card's root", () -> names(list).size() == 4 && names(list).get(0).equals("...")
                && names(list).containsAll(Arrays.asList("docs", "EZOutput", "b.txt")));
    }

    @Test
    public void onTheCardFilesAreRenamedFoldersMadeAndDeleted() {
        grantCard();
        start();
        openCard();
        expect("...", "docs", "EZOutput", "b.txt");
        // Typing "c" for b.txt yields c.txt, so the rename dialog keeps the file's extension.
        select("b.txt");
        button(R.id.buttonMenu);
        TestSupport.clickPopupItem(R.id.mniRename);
        ((EditText) TestSupport.latestAlert().findViewById(R.id.editTextNameDir)).setText("c");
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        expect("...", "docs", "EZOutput", "c.txt");
        assertTrue(new File(card, "c.txt").exists());

        button(R.id.buttonNewDir);
        ((EditText) TestSupport.latestAlert().findViewById(R.id.etname)).setText("made");
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        // "made" joins the folders and sorts after EZOutput, ahead of any file.
        expect("...", "docs", "EZOutput", "made", "c.txt");
        assertTrue(new File(card, "made").isDirectory());
        // Creating a folder whose name already exists fails with noti_fail_new_folder.
        button(R.id.buttonNewDir);
        ((EditText) TestSupport.latestAlert().findViewById(R.id.etname)).setText("made");
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.noti_fail_new_folder), ShadowToast.getTextOfLatestToast());

        select("docs");
        button(R.id.buttonMenu);
        TestSupport.clickPopupItem(R.id.mniDelete);
        // Toasts are reset before the delete, so the zero-count check covers only the delete,
        // which must succeed silently.
        ShadowToast.reset();
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        expect("...", "EZOutput", "made", "c.txt");
        assertFalse(new File(card, "docs").exists());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void anArchiveOnTheCardIsExtractedWholeOrByEntryIntoTheCard() throws Exception {
        TestSupport.archive(new File(card, "a.zip"), ArchiveFormat.ZIP, null, "dir/", "", "dir/x.txt", "x-text", "y.txt", "y-text",
                "sub/dir/w.txt", "w", "dir/z.txt", "z");
        TestSupport.archive(new File(card, "c.zip"), ArchiveFormat.ZIP, null, "c.txt", "c-text");
        grantCard();
        start();
        openCard();
        // Files sort by name after the folders: a.zip, b.txt, then c.zip.
        expect("...", "docs", "EZOutput", "a.zip", "b.txt", "c.zip");
        // Both archives are selected, and the extract dialog defaults to the card's
        // EZOutput/Extract.
        select("a.zip", "c.zip");
        button(R.id.buttonArchive);
        TestSupport.clickPopupItem(R.id.mniExtract);
        assertEquals(new File(card, "EZOutput/Extract").getPath(),
                ((TextView) TestSupport.latestAlert().findViewById(R.id.pathSelected)).getText().toString());
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        // The dialog starts a service, and the extraction runs only once that service is run here.
        TestSupport.runStartedService();
        waitFor("the end", () -> main.getString(R.string.complete).equals(ShadowToast.getTextOfLatestToast()));
        // Each archive is extracted into its own folder named after it without the extension:
        // a.zip goes to Extract/a and c.zip to Extract/c.
        assertEquals("x-text", read(new File(card, "EZOutput/Extract/a/dir/x.txt")));
        assertEquals("y-text", read(new File(card, "EZOutput/Extract/a/y.txt")));
        assertEquals("z", read(new File(card, "EZOutput/Extract/a/dir/z.txt")));
        assertEquals("c-text", read(new File(card, "EZOutput/Extract/c/c.txt")));

        ShadowToast.reset();
        openCard();
        expect("...", "docs", "EZOutput", "a.zip", "b.txt", "c.zip");
        // Tapping an archive lists its entries inside the browser, and this load is given up to
        // 10000 to finish.
        tap("a.zip");
        waitFor("the archive's rows", () -> names(list).contains("y.txt"), 10000);
        tap("y.txt");
        // For a single entry, the dialog defaults to the folder holding the archive, shown with a
        // trailing slash, so y.txt lands at the card's root.
        assertEquals(card.getPath() + "/", ((TextView) TestSupport.latestAlert().findViewById(R.id.pathSelected)).getText().toString());
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        // Any toast counts as the end here, since the assert below checks the written file.
        waitFor("the entry", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("y-text", read(new File(card, "y.txt")));
    }

    @Test
    public void aFolderPickedOnTheCardReceivesTheExtraction() throws Exception {
        TestSupport.archive(new File(card, "a.zip"), ArchiveFormat.ZIP, null, "y.txt", "y-text");
        grantCard();
        start();
        openCard();
        expect("...", "docs", "EZOutput", "a.zip", "b.txt");
        select("a.zip");
        button(R.id.buttonArchive);
        TestSupport.clickPopupItem(R.id.mniExtract);
        // Tapping the path opens the folder picker, which is built from the intent the main
        // activity started.
        TestSupport.latestAlert().findViewById(R.id.pathSelected).performClick();
        android.app.Activity picker = Robolectric.buildActivity(com.android.picker.Picker.activities.OpenPicker.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView folders = picker.findViewById(R.id.main_Explorer_ListView);
        waitFor("the card's folders", () -> names(folders).contains("docs"));
        row(folders, "docs").performClick();
        waitFor("the folder", () -> names(folders).equals(Arrays.asList("...", "inner.txt")));
        ((com.android.picker.Picker.activities.OpenPicker) picker).clickButtonOK(null);
        // Confirming in the picker sets the dialog's path to the chosen card folder, and the
        // archive is then extracted into docs/a.
        assertEquals(new File(card, "docs").getPath(), ((TextView) TestSupport.latestAlert().findViewById(R.id.pathSelected)).getText().toString());
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.runStartedService();
        waitFor("the end", () -> main.getString(R.string.complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("y-text", read(new File(card, "docs/a/y.txt")));
    }

    @Test
    public void cardFilesAreCompressedIntoTheCardsCompressFolder() throws Exception {
        grantCard();
        start();
        // The spinner's position is found by looking up the extension in the same string array the
        // spinner shows.
        List<String> types = Arrays.asList(main.getResources().getStringArray(R.array.compresstype));
        for (String type : new String[]{".7z", ".tar"}) {
            // Toasts are reset each round, so the wait below sees this round's complete message
            // rather than the previous one.
            ShadowToast.reset();
            openCard();
            expect("...", "docs", "EZOutput", "b.txt");
            select("b.txt");
            button(R.id.buttonArchive);
            TestSupport.clickPopupItem(R.id.mniCompress);
            android.view.View dialog = TestSupport.latestAlert().getWindow().getDecorView();
            ((EditText) dialog.findViewById(R.id.compressFileName)).setText("pack");
            ((android.widget.Spinner) dialog.findViewById(R.id.spinerFileType)).setSelection(types.indexOf(type));
            idle();
            TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
            TestSupport.runStartedService();
            File archive = new File(card, "EZOutput/Compress/pack" + type);
            // The round counts as finished only when the archive has content and the complete
            // toast has shown.
            waitFor("the archive", () -> archive.length() > 0
                    && main.getString(R.string.complete).equals(ShadowToast.getTextOfLatestToast()));
            // The archive must go to EZOutput/Compress, not next to the source file.
            assertFalse(new File(card, "pack" + type).exists());
        }
        // File.list gives no fixed order, so the names are sorted before the two archives are
        // compared.
        String[] made = new File(card, "EZOutput/Compress").list();
        Arrays.sort(made);
        assertEquals(Arrays.asList("pack.7z", "pack.tar"), Arrays.asList(made));
    }

    @Test
    public void aPickedFileIsAddedToAnArchiveOnTheCard() throws Exception {
        TestSupport.archive(new File(card, "a.zip"), ArchiveFormat.ZIP, null, "y.txt", "y-text");
        // new.txt is written outside the card, so adding it means copying across storage into an
        // archive on the card.
        File added = TestSupport.write(new File(com.fenrevik.unrarunzip.extractfile.ultilities.AppConstants.ROOT_PATH, "new.txt"), "new-text");
        grantCard();
        start();
        openCard();
        expect("...", "docs", "EZOutput", "a.zip", "b.txt");
        tap("a.zip");
        waitFor("the archive's rows", () -> names(list).contains("y.txt"), 10000);
        button(R.id.buttonAddFile);
        TestSupport.clickPopupItem(R.id.mniAllFile);
        android.app.Activity picker = Robolectric.buildActivity(com.android.picker.Picker.activities.OpenPicker.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView files = picker.findViewById(R.id.main_Explorer_ListView);
        waitFor("the picker's rows", () -> names(files).contains("new.txt"));
        // Picking the file adds it to the open archive, and the archive's rows then show new.txt
        // before y.txt.
        row(files, "new.txt").performClick();
        idle();
        expect("...", "new.txt", "y.txt");
        // The zip on the card is read back with java.util.zip to confirm the added entry's
        // content.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new File(card, "a.zip"))) {
            assertEquals("new-text", new String(TestSupport.readAll(zip.getInputStream(zip.getEntry("new.txt")))));
        }
    }
}
