package org.torvinia.wllrq.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Saturation/value bar: white on the left, the joined wheel's hue in the middle, black on the
 * right. Touching it sets the wheel's new colour; it reports nothing to the listener itself.
 */
public class actQZFXHYEP extends View {

        classWUNO picker;
        private float position = 0.5f;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public actQZFXHYEP(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        @Override
        protected void onDraw(Canvas canvas) {
                float hue = picker == null ? 0 : picker.hue;
                int w = getWidth(), h = getHeight();
                paint.setShader(new LinearGradient(0, 0, w, 0,
                                new int[] {Color.WHITE, Color.HSVToColor(new float[] {hue, 1f, 1f}), Color.BLACK}, null,
                                Shader.TileMode.CLAMP));
                canvas.drawRect(0, h / 4f, w, h * 3 / 4f, paint);
                paint.setShader(null);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(position * w, h / 2f, h / 3f, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
                int action = event.getActionMasked();
                if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                        return action == MotionEvent.ACTION_UP;
                }
                position = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
                // left half: saturation rises from white to the hue; right half: value falls to black
                if (picker != null) {
                        if (position < 0.5f) {
                                picker.setSaturationValue(position * 2, 1f);
                        } else {
                                picker.setSaturationValue(1f, (1 - position) * 2);
                        }
                }
                invalidate();
                return true;
        }
}
