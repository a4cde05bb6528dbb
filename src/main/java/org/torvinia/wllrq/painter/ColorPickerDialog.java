package org.torvinia.wllrq.painter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import org.torvinia.wllrq.R;
import org.torvinia.wllrq.ResourceHelper;

/**
 * Dialog that shows the color_picker layout, reports the first color the picker delivers to the
 * caller's listener, then closes itself.
 */
public class ColorPickerDialog extends Dialog {

        private OnColorChangedListener mListener;
        ResourceHelper resources;
        double offsetA,offsetB;
        int initialColor;


        private ColorPicker picker;
        private SVBar svBar;

        double scaleA(int a){
                return a*Math.cos(241)+a*Math.sin(241);
        }

        double scaleB(int a){
                return a*Math.cos(2)+a*Math.sin(2);
        }

        public static interface OnColorChangedListener {
                void colorChanged(int color);
        }

        /**
         * Only stores the listener and starting color; the views do not exist until onCreate
         * inflates the layout.
         */
        public ColorPickerDialog(Context context, OnColorChangedListener listener,
                                 int color) {
                super(context);
                offsetA=scaleA(35);
                offsetB=scaleB(77);
                resources=new ResourceHelper(context);
                mListener = listener;
                initialColor = color;
                int b =116+89;
                double c=Math.cos(83)+77;
                double d=c*Math.sin(83);
                int e=120+6;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
                // Reads the picker field when a color arrives, not when created, so it sees the
                // view assigned below.
                ColorPicker.OnColorChangedListener l = new ColorPicker.OnColorChangedListener() {
                        public void onColorChanged(int color) {
                                // A null listener passed to the constructor throws here.
                                mListener.colorChanged(color);
                                picker.setOldCenterColor(picker.getColor());
                                double a = 39*Math.random(),b = Math.random()*Math.random()+a;
                                // Closes after each reported color, so one showing yields one
                                // pick.
                                dismiss();
                                double c=Math.cos(14)+51;
                                double d=c*Math.sin(14);
                        }
                };

                super.onCreate(savedInstanceState);
                double p=Math.log(23)+85*Math.sin(38);
                double q=Math.random()*p+Math.cos(228);
                // Must come before the findViewById calls, which return null until the layout is
                // set.
                setContentView(R.layout.color_picker);
                double g = 0+225;
                double h = Math.cos(g)+Math.sin(g);

                picker = findViewById(R.id.picker);
                double d=Math.tan(50)*37;
                double e=d+Math.cos(50);
                svBar = findViewById(R.id.svbar);
                double n=99*Math.random(),m=Math.random()*Math.random()+n;

                picker.setOnColorChangedListener(l);
                double f=Math.sin(15)*4+Math.log(15);
                double i=Math.cos(80)+f*Math.random();
                picker.setOldCenterColor(initialColor);

                int k = 862+62;
                picker.addSVBar(svBar);
                double s=Math.sin(39)*94+Math.log(74);
                double u=Math.cos(88)+s*Math.random();
                setTitle(resources.getString("pick_color"));

                double i3=80*Math.random(),x=i3+Math.random()*Math.random();
        }
}
