package com.quarizo.draw.catdog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedChoreographer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.torvinia.wllrq.PaintActivity;

/** Starts the app as the host does and reads its list; background tasks run when a test says. */
public abstract class AppTest {

    PausedExecutorService tasks;

    @Before
    public void holdTasks() {
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void releaseTasks() {
        ShadowPausedAsyncTask.reset();
        tasks.shutdownNow();
    }

    /** Launches the launcher activity and lets the unpack task (and what it starts) finish. */
    actLFGT launch() {
        return start().get();
    }

    ActivityController<actLFGT> start() {
        ActivityController<actLFGT> controller = Robolectric.buildActivity(actLFGT.class).setup();
        runTasks();
        return controller;
    }

    /** Makes the host report the app as installed by that store (Google Play, Amazon...). */
    static void installedFrom(String installer) {
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.quarizo.draw.catdog", installer);
    }

    /** Runs the background tasks, and those their results start, until none is left. */
    void runTasks() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
    }

    /**
     * Does what shows a dialog that waits for its answer in Looper.loop() on the main thread, and
     * clicks the given button of it. The button's handler throws to end the loop, which parks
     * Robolectric's main looper; a helper thread then resets the loopers so that the loop returns.
     */
    static void answer(final int button, Runnable action) {
        answer(() -> {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.getButton(button).performClick();
            }
        }, action);
    }

    /** As above, with the click given. */
    static void answer(Runnable click, Runnable action) {
        new Handler(Looper.getMainLooper()).post(click);
        final Thread main = Thread.currentThread();
        final AtomicBoolean done = new AtomicBoolean();
        Thread helper = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                long end = System.currentTimeMillis() + 60000;
                while (!done.get()) {
                    if (main.getState() == Thread.State.WAITING
                            && Arrays.toString(main.getStackTrace()).contains("LooperControlService.crashed")) {
                        ShadowPausedLooper.resetLoopers();
                        return;
                    }
                    if (System.currentTimeMillis() > end) {
                        // a watchdog: a parked main thread is not ended by any timeout, and a
                        // halted fork loses its output, so the stack goes to a file
                        try {
                            Files.write(Paths.get("target", "dialog-hang.txt"),
                                    Arrays.toString(main.getStackTrace()).getBytes());
                        } catch (IOException e) {
                            // halting anyway
                        }
                        Runtime.getRuntime().halt(3);
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        helper.start();
        action.run();
        done.set(true);
        try {
            helper.join();
            // the reset dropped a frame that the main thread's Choreographer still waits for
            Method reset = ShadowPausedChoreographer.class.getDeclaredMethod("resetChoreographers");
            reset.setAccessible(true);
            reset.invoke(null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks a list row (the "More apps" header is row 0). */
    static void clickRow(actLFGT activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the lesson of a row as the list does and starts the lesson screen it asked for. */
    static ActivityController<PaintActivity> openLesson(actLFGT activity, int position) {
        clickRow(activity, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<PaintActivity> lesson = Robolectric.buildActivity(PaintActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return lesson;
    }

    /** Clicks a view of the activity and lets what the click posts run. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Back as the host delivers it. */
    static void back(Activity activity) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page (data) or lesson title (extra) of the next activity that was started, or null. */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return intent.getData() != null ? intent.getData().toString() : intent.getStringExtra("title");
    }

    /** A one-finger stroke from (x1, y1) to (x2, y2). */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Each row as the screen shows it: title, description and difficulty text. */
    static List<String> rows(actLFGT activity) {
        ListView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.txtTitle)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txtDescr)).getText();
            TextView rate = row.findViewById(R.id.txtRate);
            rows.add(rate == null ? text : text + " | " + rate.getText());
        }
        return rows;
    }
}
