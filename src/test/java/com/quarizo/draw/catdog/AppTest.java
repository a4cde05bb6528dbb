package com.quarizo.draw.catdog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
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
        ActivityController<actLFGT> controller = Robolectric.buildActivity(actLFGT.class).setup();
        runTasks();
        return controller.get();
    }

    void runTasks() {
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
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
