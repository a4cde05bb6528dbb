/*
 * Exercises AppRateHelper on its own, built on the application or an activity context. It derives
 * store links from the installer package, opens the paid version, shows a three-button dialog
 * whose answer comes back as a number, and counts, unzips and deletes files. Each installer change
 * is followed by a new helper before its links are read.
 */
package com.quarizo.draw.catdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvinia.wllrq.AppRateHelper;

/** AppRateHelper: store links by installer, answers of the waiting dialog, and its file helpers. */
@RunWith(RobolectricTestRunner.class)
public class StoreHelperTest extends AppTest {


    @Test
    public void storeLinksFollowTheInstaller() {
        AppRateHelper none = new AppRateHelper(RuntimeEnvironment.getApplication());
        // With no installer set, there is no store link: the helper returns an empty string.
        assertEquals("", none.getMarketURI());
        installedFrom("com.android.vending");
        AppRateHelper google = new AppRateHelper(RuntimeEnvironment.getApplication());
        assertEquals("market://details?id=com.quarizo.draw.catdog", google.getMarketURI());
        // The "dev" form gives this app's web store page for the Play installer, but the developer
        // listing with showAll for the Amazon one.
        assertEquals("https://play.google.com/store/apps/details?id=com.quarizo.draw.catdog", google.getMarketURI("dev"));
        installedFrom("com.amazon.venezia");
        AppRateHelper amazon = new AppRateHelper(RuntimeEnvironment.getApplication());
        assertEquals("amzn://apps/android?p=com.quarizo.draw.catdog", amazon.getMarketURI());
        assertEquals("amzn://apps/android?p=com.quarizo.draw.catdog&showAll=1", amazon.getMarketURI("dev"));
    }

    @Test
    public void buyLinkNamesTheProPackage() {
        installedFrom("com.android.vending");
        final actLFGT activity = launch();
        new AppRateHelper(activity).openBuyApp();
        // For the package catdog, "pro" is appended with no dot: catdogpro.
        assertEquals("market://details?id=com.quarizo.draw.catdogpro", started(activity));

        PackageInfo free = new PackageInfo();
        free.packageName = "com.quarizo.draw.catdog.free";
        shadowOf(activity.getPackageManager()).installPackage(free);
        activity.getPackageManager().setInstallerPackageName(free.packageName, "com.android.vending");
        // The wrapper changes only the package name the helper sees; the installer is set for that
        // name so a store link can still be built.
        new AppRateHelper(new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return free.packageName;
            }
        }).openBuyApp();
        // A package ending in ".free" has that suffix replaced: catdog.free becomes catdog.pro.
        assertEquals("market://details?id=com.quarizo.draw.catdog.pro", started(activity));
    }

    @Test
    public void yesNoRateDialogAnswersByButton() {
        installedFrom("com.android.vending");
        final actLFGT activity = launch();
        final AppRateHelper helper = new AppRateHelper(activity);
        // A one-element array lets the lambda hand the answer back out.
        final int[] answer = new int[1];
        answer(DialogInterface.BUTTON_POSITIVE, () -> answer[0] = helper.getYesNoRateDialog("t", "m"));
        assertEquals(1, answer[0]);
        answer(DialogInterface.BUTTON_NEGATIVE, () -> answer[0] = helper.getYesNoRateDialog("t", "m"));
        assertEquals(0, answer[0]);
        // No answers 0 and starts nothing; Yes answers 1, and Neutral answers 2 and opens the
        // rating link.
        assertNull(shadowOf(activity).getNextStartedActivity());
        answer(DialogInterface.BUTTON_NEUTRAL, () -> answer[0] = helper.getYesNoRateDialog("t", "m"));
        assertEquals(2, answer[0]);
        assertEquals("market://details?id=com.quarizo.draw.catdog", started(activity));
    }

    @Test
    public void fileCountsDeleteAndUnzipStayInsideTheirFolder() throws IOException {
        AppRateHelper helper = new AppRateHelper(RuntimeEnvironment.getApplication());
        File root = Files.createTempDirectory("files").toFile();
        File folder = new File(root, "lesson");
        folder.mkdirs();
        for (String name : new String[] {"step_00.png", "step_01.png", "step_02.jpg", "icon.png"}) {
            new File(folder, name).createNewFile();
        }
        // Both filters must match: ".png" with prefix "step_" counts step_00 and step_01 (2); an
        // empty prefix adds icon.png (3); the .jpg never counts.
        assertEquals(2, helper.getFileCount(folder.getPath(), ".png", "step_"));
        assertEquals(3, helper.getFileCount(folder.getPath(), ".png", ""));
        // The same count over an assets folder rather than a file path.
        assertEquals(4, helper.getAssetsFileCount("images", ".png", ""));
        assertEquals(2, helper.getAssetsFileCount("images", ".png", "android"));

        File zip = new File(root, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry whose name climbs out of the destination must not be written; the entry
            // after it must still be.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("kept.txt"));
            out.write(2);
        }
        // The destination ends in a separator, joined to each entry name.
        AppRateHelper.unzip(zip.getPath(), folder.getPath() + "/");
        assertTrue(new File(folder, "kept.txt").exists());
        assertFalse(new File(root, "escaped.txt").exists());

        // Removes the folder with its nested lesson folder and files.
        helper.DeleteRecursive(root);
        assertFalse(root.exists());
    }
}
