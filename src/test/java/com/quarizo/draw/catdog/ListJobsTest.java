/*
 * Drives the lesson list activity actLFGT under Robolectric through the helpers it inherits from
 * AppTest. Each test sets the installer package, launches or steps the activity through its
 * lifecycle, then clicks rows, menu items, Back or dialog buttons, and checks what started()
 * reports, which dialog or toast shows, or what was saved. Dialogs that wait for an answer are
 * answered by passing the button to answer() together with the action that raises them. The rate
 * lock is checked across instances: an unlock made in one activity must hold in the next one
 * built, and the prompt count is read from the activity's preferences.
 */
package com.quarizo.draw.catdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the lesson list: locks, store links, prompts, Back, kept settings and the banner. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest extends AppTest {

    /**
     * Index of the rate-locked "Puppy" row when a store installer is set; with Amazon as installer
     * there is no "More apps" row above it, so the same row is at index 0.
     */
    static final int RATE_ROW = 1;
    /**
     * The rating link the tests expect; StoreHelperTest gets the same string from
     * AppRateHelper.getMarketURI() for the same installer.
     */
    static final String RATING = "market://details?id=com.quarizo.draw.catdog";


    @Test
    public void rateLockYesUnlocksAndOpensRatingNoOpensTheLesson() {
        installedFrom("com.android.vending");
        ActivityController<actLFGT> controller = start();
        final actLFGT activity = controller.get();
        // No on the lock dialog still opens the lesson but leaves it locked, since the next click
        // shows the dialog again.
        answer(DialogInterface.BUTTON_NEGATIVE, () -> clickRow(activity, RATE_ROW));
        assertEquals("Puppy", started(activity));
        answer(DialogInterface.BUTTON_POSITIVE, () -> clickRow(activity, RATE_ROW));
        assertEquals(RATING, started(activity));
        // Yes opens only the rating: nothing else, such as the lesson, is started after it.
        assertNull(started(activity));
        // unlocked, also when the activity is made anew: the row opens at once
        controller.pause().stop().destroy();
        // A fresh activity proves the unlock outlived the destroyed instance; the click is not
        // wrapped in answer(), so the row must open without a dialog.
        actLFGT again = launch();
        clickRow(again, RATE_ROW);
        assertEquals("Puppy", started(again));
    }

    @Test
    public void rateLockOnAmazonShowsLockIconAndNoOpensNothing() {
        installedFrom("com.amazon.venezia");
        final actLFGT activity = launch();
        // no "More apps" header from Amazon: the rate row is row 0
        View row = ((android.widget.ListView) activity.findViewById(R.id.list)).getAdapter().getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgLock).getVisibility());
        answer(DialogInterface.BUTTON_NEGATIVE, () -> clickRow(activity, 0));
        // Unlike the Play installer case, where No opens the lesson, No here starts nothing.
        assertNull(started(activity));
    }

    @Test
    public void optionsMenuWithStoreRatesAndUnlocksWithoutStoreIsEmpty() {
        Menu none = shadowOf(launch()).getOptionsMenu();
        // With no installer set, the menu has no items at all.
        assertEquals(0, none.size());

        installedFrom("com.android.vending");
        actLFGT activity = launch();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("More apps", menu.getItem(0).getTitle().toString());
        assertEquals("Rate app", menu.getItem(1).getTitle().toString());
        // Rating from the menu also unlocks, so the row click that follows opens the lesson with
        // no lock dialog.
        activity.onOptionsItemSelected(menu.getItem(1));
        assertEquals(RATING, started(activity));
        clickRow(activity, RATE_ROW);
        assertEquals("Puppy", started(activity));
    }

    @Test
    public void thirdListBuildWhileLockedAsksForRatingLaterAsksAgainRateUnlocks() {
        installedFrom("com.android.vending");
        start().pause().stop().destroy();
        start().pause().stop().destroy();
        // After two builds while locked, no prompt is showing; the third build is the one that
        // asks.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ActivityController<actLFGT> third = buildAnswering(2, "Remind me later");
        // "Remind me later" stores "1" under map_2, which sets the count back so a later build
        // asks again.
        assertEquals("1", third.get().getPreferences(0).getString("map_2", null));
        assertNull(started(third.get()));
        // The prompt's fourth child reads "No, thanks": indexes 1, 2 and 3 are rate, remind later
        // and refuse.
        assertEquals("No, thanks", ((Button) buttons(ShadowDialog.getLatestDialog()).getChildAt(3)).getText().toString());
        third.pause().stop().destroy();
        // asked again, as the count stepped back
        actLFGT activity = buildAnswering(1, "Rate How to Draw Cats and Dogs").get();
        assertEquals(RATING, started(activity));
        // unlocked: no lock dialog, whose Yes would open the rating
        answer(DialogInterface.BUTTON_POSITIVE, () -> clickRow(activity, RATE_ROW));
        assertEquals("Puppy", started(activity));
    }

    /** Builds the list, whose rate prompt waits for an answer, and clicks its button at that index, of that text. */
    ActivityController<actLFGT> buildAnswering(final int button, String text) {
        // setup() creates, starts, resumes and shows the activity; the queued tasks must then run
        // before the prompt can appear.
        ActivityController<actLFGT> controller = Robolectric.buildActivity(actLFGT.class).setup();
        tasks.runAll();
        answer(() -> {
            // Clicks only while the prompt shows, so a build that never asks still reaches the
            // checks below and fails there.
            if (ShadowDialog.getLatestDialog().isShowing()) {
                buttons(ShadowDialog.getLatestDialog()).getChildAt(button).performClick();
            }
        }, () -> shadowOf(Looper.getMainLooper()).idle());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertFalse(prompt.isShowing());
        // Checking the text as well as the index catches a prompt whose buttons come in another
        // order.
        assertEquals(text, ((Button) buttons(prompt).getChildAt(button)).getText().toString());
        runTasks();
        return controller;
    }

    /**
     * The first child of the dialog's content frame is the root of the prompt layout; callers
     * index its children as the prompt's buttons.
     */
    static ViewGroup buttons(Dialog prompt) {
        return (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void backWhileLockedAsksToExitOrRateThenTwoQuickBacksExit() {
        installedFrom("com.android.vending");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        actLFGT first = launch();
        back(first);
        // The first Back while locked asks to exit; Yes finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        actLFGT activity = launch();
        back(activity);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(exit).getTitle().toString());
        // The neutral button opens the rating and keeps the activity open.
        exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RATING, started(activity));
        assertFalse(activity.isFinishing());

        back(activity);
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        // Once rated, Back shows a toast instead of the Exit dialog: the latest alert is still the
        // earlier one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == exit);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A second Back 500 ms after the toast still falls inside the exit window and finishes.
        back(activity);
        assertTrue(activity.isFinishing());
    }


    @Test
    public void bannerSitsUnderTheListAndShowsOnceLoaded() {
        actLFGT activity = launch();
        LinearLayout list = activity.findViewById(R.id.bglist);
        // The list's parent holds just two children: the list and the banner below it.
        assertEquals(2, list.getChildCount());
        View banner = list.getChildAt(1);
        assertEquals("AdView", banner.getClass().getSimpleName());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A height above zero shows the banner was measured and made visible after its load was
        // reported.
        assertTrue(banner.getHeight() > 0);
    }
}
