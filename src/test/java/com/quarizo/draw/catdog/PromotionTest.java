/*
 * Runs a PromoServer on local port 8765 for each test, serving files from stubs/server/www and
 * stopped afterwards. Tests click the promotion row (3) or the more-apps row (0) of the lesson
 * list, or build MoreAppsActivity and call its WebViewClient directly. They check dialogs, started
 * intents and the server's stats map. Launch statistics arrive only after runTasks(), so stats are
 * read only after it. The port fixed here must match the page address the app loads.
 */
package com.quarizo.draw.catdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.torvinia.wllrq.MoreAppsActivity;
import org.torvinia.wllrq.PaintActivity;
import org.torvinia.wllrq.R;

import promo.PromoServer;

/** Promotion, launch statistics and more apps, against the promotion server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest extends AppTest {

    /**
     * Index of the row that raises the promotion dialog instead of opening its lesson at once.
     */
    static final int PROMOTION_ROW = 3;
    PromoServer server;

    @Before
    public void startServer() throws IOException {
        // The folder path is relative to the working directory, so the tests must run from the
        // project root.
        server = new PromoServer(8765, Paths.get("stubs/server/www"));
    }

    @After
    public void stopServer() {
        // Stopping frees the port so the next test's server can bind it.
        server.stop();
    }

    @Test
    public void promotionYesPostsTheStatisticAndOpensThePromotedApp() {
        final actLFGT activity = launch();
        answer(DialogInterface.BUTTON_POSITIVE, () -> clickRow(activity, PROMOTION_ROW));
        // With no promoted app installed, the first one offered is the horses app.
        assertEquals("Learn to draw horses! Get the free app?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.quarizo.draw.horses",
                store.getData().toString());
        runTasks();
        // One statistic, counted under this app's own package id rather than the promoted one.
        assertEquals(Integer.valueOf(1), server.stats.get("com.quarizo.draw.catdog"));
    }

    @Test
    public void promotionNoOpensTheLessonAndInstalledAppsAreSkipped() {
        PackageInfo horses = new PackageInfo();
        horses.packageName = "com.quarizo.draw.horses";
        // Once the horses app counts as installed, the promotion skips it and offers the birds
        // app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(horses);
        final actLFGT activity = launch();
        answer(DialogInterface.BUTTON_NEGATIVE, () -> clickRow(activity, PROMOTION_ROW));
        assertEquals("Learn to draw birds! Get the free app?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent lesson = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("Running Dog", lesson.getStringExtra("title"));
        // Answering No posts no statistic.
        assertEquals(0, server.stats.size());
    }

    @Test
    public void moreAppsRowOpensThePageWhoseStoreLinksGoToTheStore() {
        actLFGT activity = launch();
        // With no installer set, row 0 opens the more-apps page rather than a store.
        clickRow(activity, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreAppsActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the page from the captured intent, so it gets whatever extras the list passed.
        MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        WebView web = more.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://localhost:8765/moreapps.html", shadow.getLastLoadedUrl());
        // A store link tapped in the page is handed on as the data of a started activity.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.quarizo.draw.birds");
        assertEquals("market://details?id=com.quarizo.draw.birds",
                shadowOf(more).getNextStartedActivity().getData().toString());
    }

    @Test
    public void moreAppsShowsOneWaitDialogAcrossRedirectsAndNoneOnceClosedAndNoStoreKeepsThePage() {
        ActivityController<MoreAppsActivity> controller = Robolectric.buildActivity(MoreAppsActivity.class).setup();
        WebView web = controller.get().findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "http://localhost:8765/moreapps.html", null);
        client.onPageStarted(web, "http://localhost:8765/moreapps.html", null);
        // Two page starts in a row, as in a redirect, must leave only one wait dialog showing.
        assertEquals(1, showing());
        // a device without an app store
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.quarizo.draw.birds"));
        controller.pause().stop().destroy();
        // Destroying the activity must close the wait dialog.
        assertEquals(0, showing());
    }

    static int showing() {
        int showing = 0;
        // ShadowDialog keeps every dialog ever shown, closed ones too, so each one's isShowing()
        // is checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        return showing;
    }

    @Test
    public void moreAppsOfflineShowsMessageAndFromAmazonOpensTheListing() {
        actLFGT activity = launch();
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        // A null active network makes the app treat the device as offline: row 0 then starts
        // nothing and shows "No connection".
        shadowOf(network).setActiveNetworkInfo(null);
        clickRow(activity, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName(activity.getPackageName(), "com.amazon.venezia");
        actLFGT amazon = launch();
        // With Amazon as installer, menu item 0 opens the developer's listing with showAll instead
        // of the more-apps page.
        amazon.onOptionsItemSelected(shadowOf(amazon).getOptionsMenu().getItem(0));
        assertEquals("amzn://apps/android?p=com.quarizo.draw.catdog&showAll=1",
                shadowOf(amazon).getNextStartedActivity().getData().toString());
    }
}
