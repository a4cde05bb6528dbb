package org.torvinia.wllrq.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: a ring of hues with a pointer, and a centre circle whose left half shows the old
 * colour and right half the new one. The new colour is the ring's hue at the saturation and value
 * set on the joined bar.
 */
public class classWUNO extends View {

        private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF,
                        0xFFFF00FF, 0xFFFF0000};

        float hue;
        private float saturation = 1f, value = 1f;
        private int oldColor = Color.BLACK;
        private float centerX, centerY, ringRadius, ringWidth, centerRadius;
        private final RectF center = new RectF();
        private boolean onRing;
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private activityZLKSANYCZ.OnColorChangedListener listener;
        private actQZFXHYEP bar;

        public classWUNO(Context context, AttributeSet attrs) {
                super(context, attrs);
                ringPaint.setStyle(Paint.Style.STROKE);
        }

        public void setOnColorChangedListener(activityZLKSANYCZ.OnColorChangedListener l) {
                listener = l;
        }

        public void setOldCenterColor(int color) {
                oldColor = color;
                invalidate();
        }

        public int getColor() {
                return Color.HSVToColor(new float[] {hue, saturation, value});
        }

        public void addactQZFXHYEP(actQZFXHYEP svBar) {
                bar = svBar;
                svBar.picker = this;
                svBar.invalidate();
        }

        void setSaturationValue(float s, float v) {
                saturation = s;
                value = v;
                invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                float size = Math.min(w, h);
                centerX = w / 2f;
                centerY = h / 2f;
                ringWidth = size / 10;
                ringRadius = size / 2 - ringWidth;
                centerRadius = size / 4;
                center.set(centerX - centerRadius, centerY - centerRadius, centerX + centerRadius, centerY + centerRadius);
                ringPaint.setShader(new SweepGradient(centerX, centerY, HUES, null));
                ringPaint.setStrokeWidth(ringWidth);
        }

        @Override
        protected void onDraw(Canvas canvas) {
                canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
                double angle = Math.toRadians(hue);
                float px = centerX + ringRadius * (float) Math.cos(angle);
                float py = centerY + ringRadius * (float) Math.sin(angle);
                fillPaint.setColor(Color.WHITE);
                canvas.drawCircle(px, py, ringWidth * 0.7f, fillPaint);
                fillPaint.setColor(Color.HSVToColor(new float[] {hue, 1f, 1f}));
                canvas.drawCircle(px, py, ringWidth * 0.5f, fillPaint);
                fillPaint.setColor(oldColor);
                canvas.drawArc(center, 90, 180, true, fillPaint);
                fillPaint.setColor(getColor());
                canvas.drawArc(center, 270, 180, true, fillPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                        onRing = Math.sqrt(dx * dx + dy * dy) > centerRadius;
                        if (!onRing) {
                                return false;
                        }
                        // fall through: the touch itself moves the pointer
                case MotionEvent.ACTION_MOVE:
                        // The sweep gradient runs clockwise from three o'clock, as the screen angle does.
                        hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
                        invalidate();
                        if (bar != null) {
                                bar.invalidate();
                        }
                        return true;
                case MotionEvent.ACTION_UP:
                        if (onRing && listener != null) {
                                listener.colorChanged(getColor());
                        }
                        onRing = false;
                        return true;
                }
                return false;
        }
}
