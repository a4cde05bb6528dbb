/*
 * Shows a dialog with a color wheel and a saturation/value bar that starts from a given color,
 * passes the first color the wheel reports to the caller's listener, and then closes. The
 * constructor only stores the listener and the starting color; onCreate builds the views and wires
 * them together.
 */
package org.torvinia.wllrq.painter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import org.torvinia.wllrq.R;
import org.torvinia.wllrq.ResourceHelper;

public class ColorPickerDialog extends Dialog {

        private OnColorChangedListener mListener;
        ResourceHelper resources;
        int initialColor;


        private ColorPicker picker;
        private SVBar svBar;

        public static interface OnColorChangedListener {
                void colorChanged(int color);
        }

        public ColorPickerDialog(Context context, OnColorChangedListener listener,
                                 int color) {
                super(context);
                resources=new ResourceHelper(context);
                mListener = listener;
                initialColor = color;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
                // The callback uses the picker field, which is assigned below before the callback
                // is registered.
                ColorPicker.OnColorChangedListener l = new ColorPicker.OnColorChangedListener() {
                        public void onColorChanged(int color) {
                                mListener.colorChanged(color);
                                // Makes the reported color the wheel's old center color just
                                // before the dialog closes.
                                picker.setOldCenterColor(picker.getColor());
                                dismiss();
                        }
                };

                super.onCreate(savedInstanceState);
                setContentView(R.layout.color_picker);

                picker = findViewById(R.id.picker);
                svBar = findViewById(R.id.svbar);

                picker.setOnColorChangedListener(l);
                picker.setOldCenterColor(initialColor);

                // Links the bar to the wheel.
                picker.addSVBar(svBar);
                // The title text is looked up by key through ResourceHelper.
                setTitle(resources.getString("pick_color"));
        }
}
