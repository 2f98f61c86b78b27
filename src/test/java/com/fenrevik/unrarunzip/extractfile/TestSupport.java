/*
 * Helpers that drive the app under Robolectric as a user and the device would. A test calls
 * device() or storage() first. The other helpers then act on the running screens: they pump the
 * main looper (idle, settle, waitFor), read and tap RecyclerView rows by their name text, pick
 * popup menu items and dialog buttons, and start services. They also build fixture files,
 * including archives written through sevenzipjbinding or byte by byte as RAR 4. waitFor is the
 * base of every waiting helper: it idles the looper repeatedly while background threads move on in
 * real time.
 */
package com.fenrevik.unrarunzip.extractfile;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.activities.MainActivity;
import com.fenrevik.unrarunzip.extractfile.ultilities.AppConstants;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IOutCreateArchive;
import net.sf.sevenzipjbinding.IOutCreateCallback;
import net.sf.sevenzipjbinding.IOutItemAllFormats;
import net.sf.sevenzipjbinding.ISequentialInStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.impl.OutItemFactory;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;
import net.sf.sevenzipjbinding.util.ByteArrayStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user and the host would: storage, the main looper, rows, menus, dialogs. */
public final class TestSupport {
    /**
     * StartApp also creates this folder on disk before it starts the app.
     */
    public static final String DEVICE_STORAGE = "/storage/emulated/0";

    private TestSupport() {
    }

    /**
     * The device: storage at /storage/emulated/0 as on a device, access to it granted. Log lines are
     * not kept: the duplicate prompt's wait logs in a loop for as long as the answer takes.
     */
    public static void device() {
        ShadowLog.setCaptureLogsEnabled(false);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(DEVICE_STORAGE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The device's storage, emptied; no card is in. */
    public static File storage() {
        // Clears the record of services that runStartedService fills, so a service from an earlier
        // test is not seen as running. It then deletes the card root and the app root and
        // recreates only the app root, so each test starts with an empty app folder and no card.
        device();
        RunningServices.RUNNING.clear();
        delete(SdCardProvider.ROOT);
        File root = new File(AppConstants.ROOT_PATH);
        delete(root);
        root.mkdirs();
        return root;
    }

    /**
     * Deletes depth first so each folder is already empty when its own delete runs. For a plain
     * file or a missing path listFiles gives null and only the final delete runs. The result of
     * delete is dropped, so a file that cannot be removed is passed over silently.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static File write(File file, String text) throws IOException {
        // Parent folders are created first so a fixture can sit in a folder that does not exist
        // yet. A bare file name has no parent, and getParentFile would then return null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop stops at the first read that returns no bytes; read returns -1 at the end of
        // the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void idle() {
        // Runs only the tasks already due on the main looper and does not move its clock forward;
        // delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations that step while drawing (drawers, settling views) run to their end. */
    public static void settle(android.app.Activity activity) {
        // The bitmap is only a drawing target. Drawing the decor view into it is what makes
        // draw-driven animations take a step. Forty rounds of 50 ms give two seconds of looper
        // time.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new android.graphics.Canvas(bitmap));
        }
    }

    /** Runs the main looper, while background tasks work, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // A 30 second limit, which also makes a timeout fail the test, because the overload fails
        // only for limits of 30000 ms or more.
        waitFor(what, condition, 30000);
    }

    public static boolean waitFor(String what, Callable<Boolean> condition, long millis) {
        // The deadline is wall-clock time, not looper time, because background threads run in real
        // time while idle() only handles what they post.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                // Each round idles first, so results posted by background threads are handled
                // before the check. A condition that throws, including a failed assertion, counts
                // as not yet true.
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(20);
            } catch (AssertionError | Exception ignored) {
                // not there yet
            }
        }
        // Only waits of 30 seconds or longer fail the test on timeout; shorter ones return false
        // and leave the verdict to the caller. For example, expect waits 10000 ms, gets false, and
        // its own assertEquals then reports the difference.
        if (millis >= 30000) {
            fail("Timed out waiting for " + what);
        }
        return false;
    }

    /** Runs the main looper until no task works on AsyncTask's pool, so all it posted is handled. */
    public static void waitForBackgroundTasks() {
        // The cast relies on AsyncTask's THREAD_POOL_EXECUTOR being a ThreadPoolExecutor. An
        // active count of zero only means that no task is running at that moment. The final idle
        // then handles what the last task posted to the main thread, such as its onPostExecute.
        waitFor("the background tasks to end", () -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        idle();
    }

    public static MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible. The wait then
        // needs the browser list to have an adapter and at least one row, which happens only after
        // the storage listing has finished.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = main.findViewById(R.id.main_Explorer_ListView);
        waitFor("the Browser tab's list", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return main;
    }

    public static <T extends Fragment> T page(AppCompatActivity main, int position) {
        // This is the tag FragmentPagerAdapter gives the fragment it creates for a position, so
        // only pages already created are found; other pages give null. The unchecked cast means a
        // wrong T fails only where the caller uses the result.
        @SuppressWarnings("unchecked")
        T fragment = (T) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        return fragment;
    }

    /** The names the list shows, top to bottom. */
    public static List<String> names(RecyclerView list, int nameId) {
        // Measuring and laying out the list at 1080 by 20000 pixels gives it room to bind a child
        // view for each row of any short list, so the children stand for the whole list and not
        // just one screen. A row without the name view adds null, so each position still matches
        // its child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(nameId);
            names.add(name == null ? null : name.getText().toString());
        }
        return names;
    }

    public static List<String> names(RecyclerView list) {
        return names(list, R.id.listview_NameFile);
    }

    public static View row(RecyclerView list, String name, int nameId) {
        // The index found in names is also the child index, because names lists the children in
        // order and has just laid the list out.
        int index = names(list, nameId).indexOf(name);
        if (index < 0) {
            fail("No row " + name + " in " + names(list, nameId));
        }
        return list.getChildAt(index);
    }

    /** Waits until the list shows these rows, top to bottom. */
    public static void expect(RecyclerView list, String... names) {
        // Waits up to 10 s, then asserts equality so that a mismatch reports both lists rather
        // than a bare timeout.
        List<String> expected = java.util.Arrays.asList(names);
        waitFor("rows " + expected, () -> names(list).equals(expected), 10000);
        org.junit.Assert.assertEquals(expected, names(list));
    }

    public static void tap(RecyclerView list, String name) {
        // The idle after the click handles what the click posted.
        row(list, name).performClick();
        idle();
    }

    public static View row(RecyclerView list, String name) {
        return row(list, name, R.id.listview_NameFile);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Taps the item of the popup menu shown last. */
    public static void clickPopupItem(int itemId) {
        idle();
        // The latest popup window's content is searched for its ListView. Each adapter item is
        // cast to MenuItem, as a popup menu supplies them. The click goes by position, with no row
        // view and id 0.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(window.getContentView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        fail("No such item in the popup menu");
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first in child order and includes the root itself. It returns the first
        // match, or null if there is none.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static android.support.v7.app.AlertDialog latestAlert() {
        // Null if no dialog was shown. The cast throws if the latest dialog is not a support
        // AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (android.support.v7.app.AlertDialog) dialog;
    }

    /** Presses a button of the latest support AlertDialog. */
    public static void pressButton(int which) {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE.
        latestAlert().getButton(which).performClick();
        idle();
    }

    /** Makes an archive of the given entries (path, then text; a path ending in "/" is a folder). */
    public static File archive(File out, ArchiveFormat format, final String password, final String... entries) throws Exception {
        // Parent folders are created before the file is opened. Mode "rw" creates the file if it
        // is missing.
        out.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(out, "rw")) {
            IOutCreateArchive<IOutItemAllFormats> archive = SevenZip.openOutArchive(format);
            // The entries alternate path and text, so the item count is half the array length. The
            // same callback object answers password queries through ICryptoGetTextPassword.
            archive.createArchive(new RandomAccessFileOutStream(file), entries.length / 2, new ArchiveEntries(password, entries));
            archive.close();
        }
        return out;
    }

    /**
     * Feeds sevenzipjbinding with items and data from the flat array of paths and texts, and
     * supplies the password.
     */
    private static final class ArchiveEntries implements IOutCreateCallback<IOutItemAllFormats>, ICryptoGetTextPassword {
        private final String password;
        private final String[] entries;

        ArchiveEntries(String password, String[] entries) {
            this.password = password;
            this.entries = entries;
        }

        @Override
        public IOutItemAllFormats getItemInformation(int index, OutItemFactory<IOutItemAllFormats> factory) {
            IOutItemAllFormats item = factory.createOutItem();
            // Item index i reads entries[2i] and entries[2i+1]; for example, index 1 reads path
            // entries[2] and text entries[3]. A trailing slash is stripped from the stored path
            // and marks the item as a folder.
            String path = entries[2 * index];
            item.setPropertyPath(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            item.setPropertyIsDir(path.endsWith("/"));
            // The size is the UTF-8 byte count of the text, not its character count, so it matches
            // the stream's bytes. "é", for example, counts as 2.
            item.setDataSize((long) entries[2 * index + 1].getBytes(StandardCharsets.UTF_8).length);
            item.setPropertyLastModificationTime(new java.util.Date());
            return item;
        }

        @Override
        public ISequentialInStream getStream(int index) {
            // Folders get no data stream; files get their text as UTF-8 bytes.
            return entries[2 * index].endsWith("/") ? null
                    : new ByteArrayStream(entries[2 * index + 1].getBytes(StandardCharsets.UTF_8), true);
        }

        @Override
        public String cryptoGetTextPassword() {
            return password;
        }

        @Override
        public void setOperationResult(boolean ok) {
        }

        @Override
        public void setTotal(long total) {
        }

        @Override
        public void setCompleted(long complete) {
        }
    }

    /**
     * Makes a RAR 4 archive of the given entries (as for {@link #archive}), stored uncompressed: the
     * marker, an archive header, then each entry's file header and bytes. Each header begins with the
     * low 16 bits of the CRC32 of the rest of it.
     */
    public static File rar(File out, String... entries) throws IOException {
        // FileOutputStream overwrites any existing file. Unlike archive, this method does not
        // create the parent folder.
        try (FileOutputStream file = new FileOutputStream(out)) {
            file.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
            // The archive header has six zero bytes of fields, so its size field is 13.
            file.write(rarHeader(0x73, 0, new byte[6]));
            for (int i = 0; i < entries.length; i += 2) {
                boolean folder = entries[i].endsWith("/");
                String path = folder ? entries[i].substring(0, entries[i].length() - 1) : entries[i];
                // Names use backslash separators. Their length is counted in UTF-8 bytes because
                // that is what the header's length field records.
                byte[] name = path.replace('/', '\\').getBytes(StandardCharsets.UTF_8);
                byte[] data = entries[i + 1].getBytes(StandardCharsets.UTF_8);
                CRC32 crc = new CRC32();
                crc.update(data);
                // packed and unpacked size, host OS (MS-DOS), data CRC, DOS time (2026-01-01),
                // version 20, method store, name length, attributes, name
                ByteBuffer fields = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                        .putInt((46 << 25) | (1 << 21) | (1 << 16)).put((byte) 20).put((byte) 0x30)
                        .putShort((short) name.length).putInt(folder ? 0x10 : 0x20).put(name);
                // The fields are 25 fixed bytes (4+4+1+4+4+1+1+2+4) followed by the name. A name
                // of 7 bytes, such as "d\a.txt", therefore gives 32 bytes of fields and a 39 byte
                // header. Packed and unpacked sizes are equal because the data is stored as is,
                // and the data bytes follow the header directly.
                file.write(rarHeader(0x74, 0x8000 | (folder ? 0xE0 : 0), fields.array()));
                file.write(data);
            }
        }
        return out;
    }

    private static byte[] rarHeader(int type, int flags, byte[] fields) {
        // Little-endian layout: a 2 byte CRC slot, the type byte, 2 bytes of flags, the 2 byte
        // total size (7 plus the fields), then the fields.
        ByteBuffer header = ByteBuffer.allocate(7 + fields.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + fields.length)).put(fields);
        CRC32 crc = new CRC32();
        // The CRC covers everything after the CRC slot. The cast to short keeps its low 16 bits,
        // which are then written over the slot at offset 0.
        crc.update(header.array(), 2, header.capacity() - 2);
        return header.putShort(0, (short) crc.getValue()).array();
    }

    /** Starts, as Android would, the service the app asked for last; it runs on its own. */
    public static void runStartedService() throws Exception {
        // Takes the most recent service start request the app recorded; if there is none, the
        // intent is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // The component is recorded as running before the service is created, so the app sees it
        // as running while it works; storage() clears this record.
        RunningServices.RUNNING.add(intent.getComponent());
        // startCommand is called with flags 0 and start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }
}
