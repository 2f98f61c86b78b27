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
public class SdCardTest {
    private static final int READ_WRITE = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    private final File card = SdCardProvider.ROOT;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.storage();
        TestSupport.delete(card);
        TestSupport.write(new File(card, "docs/inner.txt"), "inner");
        TestSupport.write(new File(card, "b.txt"), "bb");
        SdCardProvider.install();
    }

    @After
    public void tearDown() {
        TestSupport.delete(card);
    }

    private void start() {
        main = TestSupport.startMain();
        list = main.findViewById(R.id.main_Explorer_ListView);
    }

    private void grantCard() {
        RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(SdCardProvider.treeUri(SdCardProvider.CARD + ":"), READ_WRITE);
    }

    private void expect(String... names) {
        List<String> expected = Arrays.asList(names);
        waitFor("rows " + expected, () -> names(list).equals(expected), 10000);
        assertEquals(expected, names(list));
    }

    private void tap(String name) {
        row(list, name).performClick();
        idle();
    }

    private void button(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private void openCard() {
        button(R.id.btnChooseRoot);
        button(R.id.externalButton);
    }

    @Test
    public void theCardIsGrantedItsOutputFoldersMadeAndListed() {
        start();
        openCard();
        assertEquals(main.getString(R.string.warning), ((TextView) TestSupport.latestAlert().findViewById(R.id.alertTitle)).getText().toString());
        TestSupport.pressButton(DialogInterface.BUTTON_POSITIVE);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(SdCardProvider.treeUri(SdCardProvider.CARD + ":")));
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
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(SdCardProvider.treeUri(SdCardProvider.CARD + ":docs")));
        idle();
        assertEquals(main.getString(R.string.noti_access_storage), ((TextView) TestSupport.latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertFalse(names(list).contains("inner.txt"));
    }

    @Test
    public void theCardIsBrowsedAndSortingKeepsTheUpRow() {
        grantCard();
        start();
        openCard();
        expect("...", "docs", "EZOutput", "b.txt");
        tap("docs");
        expect("...", "inner.txt");
        tap("...");
        expect("...", "docs", "EZOutput", "b.txt");
        tap("docs");
        main.onBackPressed();
        expect("...", "docs", "EZOutput", "b.txt");
        tap("docs");
        main.findViewById(R.id.sortByDateModified).performClick();
        main.findViewById(R.id.sortByFileName).performClick();
        idle();
        tap("...");
        waitFor("the card's root", () -> names(list).size() == 4 && names(list).get(0).equals("...")
                && names(list).containsAll(Arrays.asList("docs", "EZOutput", "b.txt")));
    }
}
