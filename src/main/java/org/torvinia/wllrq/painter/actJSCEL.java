/*
 * Paints strokes over the picture the ImageView shows, with drag and zoom applied to both. Touch
 * events go one of two ways. In drag mode dragTouch changes the shared matrix. Otherwise each
 * point is mapped back through the inverse of that matrix and added to the running stroke. onDraw
 * then applies the same matrix to the picture and to every stroke in the strokes list. Undo and
 * Redo move whole strokes between the strokes and undone lists, and a new stroke empties undone.
 */
package org.torvinia.wllrq.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The lesson picture that the user paints on. Strokes are kept in picture coordinates on a layer
 * of their own, so the eraser rubs out strokes only and drag/zoom moves picture and strokes
 * together.
 */
public class actJSCEL extends ImageView {

        /**
         * Template brush: each new stroke copies it at ACTION_DOWN, so later changes of color or
         * width leave finished strokes as they were.
         */
        public Paint mPaint;
        private boolean drag;
        private boolean eraser;
        /**
         * Maps picture coordinates to view coordinates; changed only by dragTouch and resetMatrix.
         */
        private final Matrix matrix = new Matrix();
        /**
         * Scratch matrix, refilled from matrix on every paint-mode touch.
         */
        private final Matrix inverse = new Matrix();
        /**
         * Strokes drawn, oldest first; the last one is the one Undo takes.
         */
        private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
        private final ArrayList<Stroke> undone = new ArrayList<Stroke>();
        /**
         * The stroke being drawn between ACTION_DOWN and ACTION_UP, else null.
         */
        private Stroke current;
        /**
         * Pointer position and two-finger spacing from the previous drag event, for working out
         * how far the next one moved.
         */
        private float lastX, lastY, lastDistance;

        /**
         * One finished or running stroke: its path and the brush it was drawn with.
         */
        private static class Stroke {
                final Path path = new Path();
                final Paint paint;

                Stroke(Paint paint) {
                        this.paint = paint;
                }
        }

        public actJSCEL(Context context, AttributeSet attrs) {
                super(context, attrs);
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(Color.BLACK);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(24);
        }

        public void colorChanged(int color) {
                mPaint.setColor(color);
        }

        public void setWidht(int width) {
                mPaint.setStrokeWidth(width);
        }

        public void eraserMode() {
                eraser = true;
        }

        public void paintMode() {
                eraser = false;
        }

        public void dragMode() {
                drag = true;
        }

        public void editMode() {
                drag = false;
        }

        /**
         * Back to the identity, so the picture returns to its unzoomed place; strokes follow it
         * because they are stored in picture coordinates.
         */
        public void resetMatrix() {
                matrix.reset();
                invalidate();
        }

        /**
         * Nothing happens on an empty list; otherwise the newest stroke is kept in undone so Redo
         * can bring it back.
         */
        public void Undo() {
                if (!strokes.isEmpty()) {
                        undone.add(strokes.remove(strokes.size() - 1));
                        invalidate();
                }
        }

        public void Redo() {
                if (!undone.isEmpty()) {
                        strokes.add(undone.remove(undone.size() - 1));
                        invalidate();
                }
        }

        public void clear() {
                strokes.clear();
                invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
                canvas.save();
                canvas.concat(matrix);
                super.onDraw(canvas);
                // Strokes go on an offscreen layer, so a CLEAR eraser stroke wipes only earlier
                // strokes and leaves the picture drawn by super.onDraw intact. restoreToCount then
                // blends the layer over the picture.
                int layer = canvas.saveLayer(null, null);
                for (Stroke stroke : strokes) {
                        canvas.drawPath(stroke.path, stroke.paint);
                }
                canvas.restoreToCount(layer);
                canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
                // In drag mode every event moves or zooms the view, and no stroke is started.
                if (drag) {
                        dragTouch(event);
                        return true;
                }
                // Touch points are taken back through the drag/zoom matrix, so a stroke stays on
                // the spot of the picture where it was drawn.
                float[] point = {event.getX(), event.getY()};
                matrix.invert(inverse);
                inverse.mapPoints(point);
                // ACTION_DOWN starts a stroke, ACTION_MOVE extends it, and ACTION_UP extends it to
                // the last point and then ends it.
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                        Paint paint = new Paint(mPaint);
                        if (eraser) {
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        }
                        current = new Stroke(paint);
                        current.path.moveTo(point[0], point[1]);
                        // Added at once, so the stroke is visible while it is still being drawn.
                        strokes.add(current);
                        // A new stroke ends the redo history.
                        undone.clear();
                        break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                        // No stroke is running if the gesture did not begin with an ACTION_DOWN in
                        // paint mode.
                        if (current != null) {
                                current.path.lineTo(point[0], point[1]);
                        }
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                                current = null;
                        }
                        break;
                }
                invalidate();
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
        }

        /**
         * One finger moves the picture, two fingers zoom it around their midpoint.
         */
        private void dragTouch(MotionEvent event) {
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                case MotionEvent.ACTION_POINTER_DOWN:
                        // Start spacing for the pinch; each later move compares against it.
                        lastDistance = distance(event);
                        break;
                case MotionEvent.ACTION_POINTER_UP:
                        // the finger left on the screen goes on moving from where it is
                        int stays = event.getActionIndex() == 0 ? 1 : 0;
                        lastX = event.getX(stays);
                        lastY = event.getY(stays);
                        break;
                case MotionEvent.ACTION_MOVE:
                        // Pinch example: fingers 100 px apart, then 150 px, gives a scale of 1.5
                        // about their midpoint. Because lastDistance is updated every move, each
                        // event applies only the change since the one before.
                        if (event.getPointerCount() > 1) {
                                float distance = distance(event);
                                // A zero spacing would give a zero or infinite scale, so the step
                                // is skipped.
                                if (lastDistance > 0 && distance > 0) {
                                        float scale = distance / lastDistance;
                                        matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
                                                        (event.getY(0) + event.getY(1)) / 2);
                                }
                                lastDistance = distance;
                        } else {
                                // One finger: shift by how far it moved since the last event, e.g.
                                // from (10, 10) to (14, 7) shifts by (4, -3).
                                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                                lastX = event.getX();
                                lastY = event.getY();
                        }
                        invalidate();
                        break;
                }
        }

        /**
         * Distance between pointers 0 and 1, e.g. dx 30 and dy 40 give 50.
         */
        private static float distance(MotionEvent event) {
                float dx = event.getX(0) - event.getX(1);
                float dy = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(dx * dx + dy * dy);
        }
}
