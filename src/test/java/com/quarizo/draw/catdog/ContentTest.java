/*
 * Tests the content the launcher unpacks into the app's external cache. Each test launches actLFGT
 * through AppTest's launch or runTasks, which also run the background unpack task. It then looks
 * at the files written, the list rows, the XOR stream and the private unzip method, the last
 * reached by reflection. The lookup test writes its own resource files and reads them through
 * ResourceHelper.
 */
package com.quarizo.draw.catdog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.torvinia.wllrq.LessonListActivity;
import org.torvinia.wllrq.ResourceHelper;

/** The packed content: unpacking, the rows built from it, and the lookups that read it. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends AppTest {

    /**
     * The second launch shows no new dialog and does not bring back the deleted listdata.xml. So
     * the decision to skip unpacking does not depend on that file being present.
     */
    @Test
    public void firstLaunchUnpacksBehindProgressAndLaterLaunchesSkipIt() {
        Robolectric.buildActivity(actLFGT.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        runTasks();
        assertFalse(loading.isShowing());
        Context context = RuntimeEnvironment.getApplication();
        File list = new File(context.getExternalCacheDir(), "assets/listdata.xml");
        assertTrue(list.exists());

        list.delete();
        Robolectric.buildActivity(actLFGT.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == loading);
        runTasks();
        assertFalse(list.exists());
    }

    @Test
    public void unpackThatFailsPartwayIsDoneAgainOnTheNextLaunch() throws IOException {
        File store = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // a file where the first lesson's folder goes
        File blocker = new File(store, "assets/lesson01");
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();
        launch();
        // A failed unpack leaves no list file behind.
        assertFalse(new File(store, "assets/listdata.xml").exists());
        blocker.delete();
        // With the obstacle gone, the next launch unpacks again instead of counting the failed run
        // as done.
        launch();
        assertTrue(new File(store, "assets/lesson01/step_00.png").exists());
        assertTrue(new File(store, "assets/listdata.xml").exists());
    }

    /**
     * Row 4 is a locked lesson and row 2 an open one; row 0 is the header.
     */
    @Test
    public void buyRowShowsLockAndDimmedIconOpenRowNeither() {
        actLFGT activity = launch();
        ListView listView = activity.findViewById(R.id.list);
        View buy = listView.getAdapter().getView(4, null, listView);
        View open = listView.getAdapter().getView(2, null, listView);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.imgLock).getVisibility());
        // The locked icon is drawn at alpha 100 out of 255.
        assertEquals(100, ((ImageView) buy.findViewById(R.id.imgIco)).getImageAlpha());
        assertEquals(View.GONE, open.findViewById(R.id.imgLock).getVisibility());
        assertEquals(255, ((ImageView) open.findViewById(R.id.imgIco)).getImageAlpha());
    }

    @Test
    public void xorStreamCyclesTheKeyAndNestedZipIsExpandedAndRemoved() throws Exception {
        actLFGT activity = launch();
        // Five zero bytes XORed with key 1, 2, 3 read back as 1, 2, 3, 1, 2. The key starts again
        // after its third byte, and the sixth buffer slot keeps its 0 because only five bytes were
        // read.
        InputStream xor = activity.new XORInputStream(new ByteArrayInputStream(new byte[] {0, 0, 0, 0, 0}), (byte) 1,
                (byte) 2, (byte) 3);
        byte[] read = new byte[6];
        assertEquals(5, xor.read(read));
        assertArrayEquals(new byte[] {1, 2, 3, 1, 2, 0}, read);
        assertEquals(-1, xor.read());

        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        zip(inner, "sub/a.txt", "inside".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream outer = new ByteArrayOutputStream();
        zip(outer, "pack.zip", inner.toByteArray());
        byte[] packed = outer.toByteArray();
        byte[] key = activity.getPackageName().getBytes();
        // Packs the bytes the same way PackContent does: XOR with the package name, cycling
        // through it.
        for (int i = 0; i < packed.length; i++) {
            packed[i] ^= key[i % key.length];
        }
        File target = Files.createTempDirectory("unzip").toFile();
        Method unzip = LessonListActivity.class.getDeclaredMethod("unzip", InputStream.class, String.class, String.class);
        unzip.setAccessible(true);
        // The target is passed with a trailing slash, since unzip is given the folder as a path
        // prefix.
        unzip.invoke(activity, new ByteArrayInputStream(packed), target + "/", activity.getPackageName());
        // The inner pack.zip is unpacked into a folder named pack, and the zip file itself is
        // deleted.
        assertEquals("inside", new String(Files.readAllBytes(new File(target, "pack/sub/a.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(target, "pack.zip").exists());
    }

    /**
     * Precedence checked: a copy under new/ beats the base folder for "a"; the -US folder beats
     * base for "b" in this test's environment; "c" exists only in base. Missing names give "", 0
     * or null depending on the lookup.
     */
    @Test
    public void lookupsPreferNewCopyThenCountryAndScreenVariantsElseEmpty() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File store = context.getExternalCacheDir();
        write(store, "res/values/strings.xml", "<resources><string name=\"a\">base</string>"
                + "<string name=\"b\">base</string><string name=\"c\">base</string></resources>");
        write(store, "res/values-US/strings.xml", "<resources><string name=\"b\">us</string></resources>");
        write(store, "new/res/values/strings.xml", "<resources><string name=\"a\">new</string></resources>");
        write(store, "res/values/dimens.xml", "<resources><dimen name=\"d\">1dp</dimen><dimen name=\"e\">3sp</dimen></resources>");
        write(store, "res/values-normal/dimens.xml", "<resources><dimen name=\"d\">2dp</dimen></resources>");
        ResourceHelper resources = new ResourceHelper(context);

        assertEquals("new", resources.getString("a"));
        assertEquals("us", resources.getString("b"));
        assertEquals("base", resources.getString("c"));
        assertEquals("", resources.getString("none"));
        // The -normal dimen 2dp beats the base 1dp, and getDimens returns the number 2. A value in
        // sp, like "e", comes back as 0.
        assertEquals(2, resources.getDimens("d"));
        assertEquals(0, resources.getDimens("e"));
        assertEquals(0, resources.getColor("none"));
        assertNull(resources.getStringArray("none"));
        assertNull(resources.getBitmap("none"));
    }

    /**
     * Closing the stream finishes the zip, so out then holds a complete archive with one entry.
     */
    static void zip(ByteArrayOutputStream out, String name, byte[] data) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
        }
    }

    /**
     * Creates any missing folders first, so the nested resource paths can be written into an empty
     * cache.
     */
    static void write(File root, String path, String text) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
