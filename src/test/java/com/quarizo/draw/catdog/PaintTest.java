/*
 * Opens the lesson in row 2 of the list and drives its picture view, actJSCEL, with synthetic
 * single-finger strokes and a two-finger pinch, plus button clicks for undo, redo, clear, colour,
 * eraser, drag and magnifier. Results are read back as pixels of the view's freshly rebuilt
 * drawing cache. The point (x, y) chosen in setup lies on white beside the disc, so a stroke there
 * is the only thing that can turn it black. A stroke after an undo, a move in drag mode and a zoom
 * all change which pixels the later checks expect, so the steps in each test must stay in order.
 */
package com.quarizo.draw.catdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Shadows;
import org.torvinia.wllrq.PaintActivity;
import org.torvinia.wllrq.R;
import org.torvinia.wllrq.painter.actJSCEL;

/** Painting on the step picture of the first open lesson ("Sitting Kitty": a black disc on white). */
@RunWith(RobolectricTestRunner.class)
public class PaintTest extends AppTest {

    /**
     * The open lesson, its picture view, and a white point on that picture shared by all tests.
     */
    PaintActivity lesson;
    actJSCEL picture;
    float x, y;

    @Before
    public void openLesson() {
        lesson = openLesson(launch(), 2).get();
        picture = lesson.findViewById(R.id.imgMain);
        // a white spot of the picture, beside the disc in its middle
        int side = Math.min(picture.getWidth(), picture.getHeight());
        // 0.4 of the shorter side right of centre, beyond the disc, which the drag test treats as
        // reaching no further than a quarter side from centre; on a 400 by 600 view this is (360,
        // 300).
        x = picture.getWidth() / 2f + side * 0.4f;
        y = picture.getHeight() / 2f;
    }

    int pixel(float px, float py) {
        // Dropping the old cache forces a new render, so the pixel reflects strokes made since the
        // last read; the float point is truncated to whole pixels.
        picture.destroyDrawingCache();
        picture.buildDrawingCache();
        Bitmap cache = picture.getDrawingCache();
        return cache.getPixel((int) px, (int) py);
    }


    @Test
    public void strokePaintsUndoRedoTakeItAwayAndBackClearRemovesIt() {
        assertEquals(Color.WHITE, pixel(x, y));
        // A 10 pixel horizontal stroke centred on the test point.
        stroke(picture, x - 5, y, x + 5, y);
        assertEquals(Color.BLACK, pixel(x, y));
        click(lesson, R.id.btnUndo);
        assertEquals(Color.WHITE, pixel(x, y));
        click(lesson, R.id.btnRedo);
        assertEquals(Color.BLACK, pixel(x, y));
        click(lesson, R.id.btnClear);
        // Clear asks for confirmation first; the picture only empties after Yes and the looper has
        // run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, pixel(x, y));
    }

    @Test
    public void colourDialogSetsTheBrushColourFromTheWheel() {
        click(lesson, R.id.btnColor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View wheel = dialog.findViewById(R.id.picker);
        // the pointer starts at twelve o'clock on the wheel; three o'clock is red
        float pointer = 26 * wheel.getResources().getDisplayMetrics().density;
        stroke(wheel, wheel.getWidth() / 2f, pointer, wheel.getWidth() - pointer, wheel.getHeight() / 2f);
        // Reads the brush paint straight from the view's mPaint field; the dialog is expected to
        // close once a colour is chosen.
        assertEquals(Color.RED, picture.mPaint.getColor());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eraserRubsOutStrokesButNotThePicture() {
        float cx = picture.getWidth() / 2f, cy = picture.getHeight() / 2f;
        stroke(picture, x - 5, y, x + 5, y);
        click(lesson, R.id.btnEraser);
        stroke(picture, x - 5, y, x + 5, y);
        // This stroke crosses the disc centre; erasing must leave the picture itself black there.
        stroke(picture, cx - 5, cy, cx + 5, cy);
        assertEquals(Color.WHITE, pixel(x, y));
        assertEquals(Color.BLACK, pixel(cx, cy));
        // A second click turns the eraser off, so the next stroke paints black again.
        click(lesson, R.id.btnEraser);
        stroke(picture, x - 5, y, x + 5, y);
        assertEquals(Color.BLACK, pixel(x, y));
    }

    @Test
    public void newStrokeEmptiesRedo() {
        float y2 = y + 40;
        stroke(picture, x - 5, y, x + 5, y);
        click(lesson, R.id.btnUndo);
        // A new stroke after an undo drops the undone stroke from the redo stack, so Redo restores
        // nothing at y.
        stroke(picture, x - 5, y2, x + 5, y2);
        click(lesson, R.id.btnRedo);
        assertEquals(Color.WHITE, pixel(x, y));
        assertEquals(Color.BLACK, pixel(x, y2));
    }

    @Test
    public void dragMovesPictureAndStrokesTogetherAndMagnifierResets() {
        float cx = picture.getWidth() / 2f, cy = picture.getHeight() / 2f;
        // 10 pixels past a quarter side below centre; with side 400 and centre height 300 this is
        // 410.
        float belowDisc = cy + side() / 4 + 10;
        stroke(picture, x - 5, y, x + 5, y);
        assertEquals(Color.WHITE, pixel(cx, belowDisc));
        click(lesson, R.id.btnDrag);
        assertEquals(View.INVISIBLE, lesson.findViewById(R.id.btnUndo).getVisibility());
        // In drag mode a 30 pixel downward move shifts the picture and the stroke together: the
        // stroke moves to y + 30 and the disc reaches the point below it.
        stroke(picture, cx, cy, cx, cy + 30);
        assertEquals(Color.BLACK, pixel(x, y + 30));
        assertEquals(Color.WHITE, pixel(x, y));
        assertEquals(Color.BLACK, pixel(cx, belowDisc));
        // two fingers apart zoom in around their midpoint: the disc grows
        assertEquals(Color.WHITE, pixel(cx + side() * 0.3f, cy + 30));
        zoom(picture, cx, cy);
        assertEquals(Color.BLACK, pixel(cx + side() * 0.3f, cy + 30));
        click(lesson, R.id.btnMagnifier);
        // The magnifier button undoes both the move and the zoom, putting the stroke back at y.
        assertEquals(Color.BLACK, pixel(x, y));
        assertEquals(Color.WHITE, pixel(x, y + 30));
        click(lesson, R.id.btnDrag);
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.btnUndo).getVisibility());
        // Leaving drag mode shows Undo again and strokes paint once more.
        stroke(picture, x - 5, y + 30, x + 5, y + 30);
        assertEquals(Color.BLACK, pixel(x, y + 30));
    }

    float side() {
        return Math.min(picture.getWidth(), picture.getHeight());
    }

    /** Two fingers on both sides of (cx, cy + 30) moving apart to twice their distance. */
    static void zoom(View view, float cx, float cy) {
        // All events share one down and event time; only pointer positions change.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps the default id 0; the second gets id 1.
        ids[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy + 30, 0));
        // The pointer index 1 is shifted into the action bits to say which finger went down; the
        // fingers sit 20 pixels either side of the centre.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, cx, cy + 30, 20));
        // Moving to 40 pixels either side doubles the gap, 40 to 80 pixels.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, ids, cx, cy + 30, 40));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, cx, cy + 30, 40));
        // The last finger lifts at the left position it had reached, cx - 40.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx - 40, cy + 30, 0));
    }

    static MotionEvent event(long t, int action, MotionEvent.PointerProperties[] ids, float cx, float cy, float half) {
        // Places two pointers at half either side of (cx, cy) on the same line; the trailing
        // arguments set meta and button states 0, precision 1 and device, edge flags, source and
        // flags 0.
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = cx - half;
        a.y = cy;
        b.x = cx + half;
        b.y = cy;
        return MotionEvent.obtain(t, t, action, 2, ids, new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
