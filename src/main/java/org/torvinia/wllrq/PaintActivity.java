/*
 * Shows one drawing lesson as a series of step images read from the lesson's folder on external
 * storage, with a painting toolbar over the canvas view imgMain. onCreate counts the step files,
 * builds their path list, shows step 0 and wires every toolbar button: a touch listener swaps the
 * pressed icon and a click listener does the action. The next and back buttons move position
 * through the list and call SetPicture, which cross-fades to the new step through
 * ImageViewAnimatedChange. The dragMode and eraseMode flags are kept in step with the canvas
 * view's own modes by dragMode, editMode and changeEraserMode. Save and share both rebuild the
 * canvas drawing cache and write it out as a PNG file.
 */
package org.torvinia.wllrq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.torvinia.wllrq.painter.actJSCEL;
import org.torvinia.wllrq.painter.ColorPickerDialog;

public class PaintActivity extends Activity implements ColorPickerDialog.OnColorChangedListener {

	/**
	 * Tag used for every Log.d call in this class.
	 */
	final String LOG_TAG = "myLogs";
	
	/**
	 * Gives the online check, the step file count and the market link used when sharing.
	 */
	private AppRateHelper mtools;
	 Context context;
	/**
	 * Track the canvas mode; the toolbar handlers read them to decide whether to leave drag or
	 * eraser mode before another action.
	 */
	private boolean dragMode, eraseMode;
	/**
	 * Static so that the static setWidht can reach it; each onCreate replaces it with the newest
	 * view.
	 */
	static actJSCEL imgMain;
	ImageView btnDrag, btnEraser, back, btnRedo, btnUndo, btnSave;
	ResourceHelper resources;
	
	/**
	 * Absolute path of each step image, indexed by step number; built once in onCreate.
	 */
	private String[] mStrings;
    /**
     * Number of step files found on disk; the extra passed in with the same name is overwritten by
     * the count.
     */
    int counter;
    /**
     * When set, leaving the first step or pressing back ends the whole process instead of
     * finishing only this screen.
     */
    boolean onlyOne;
    int Lesson;
    /**
     * Index into mStrings of the step now on screen; starts at 0.
     */
    int position = 0;
    String Title;
    /**
     * Set once an ad view has been attached, so onResume does not attach a second one.
     */
    boolean hasAd = false;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is handled on key-down only, but true is returned for every back action so the
    	// default back handling never runs; other keys are reported as unhandled.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {

    		switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:

            	// A single-lesson launch has no list screen to return to, so the process is ended.
            	if (onlyOne) {
	                System.exit(0);
            	} else {

            		activity.destroyAd();
            		finish();
            	}
                break;

            }

            return true;
        }

		return false;
    	
    }
	
    @Override
    public void onResume()
    {
        super.onResume();
        // Attaches the ad on resume only if onCreate did not, for example when the device came
        // online after the screen was created.
        if (!hasAd) {
        	if (mtools.isOnline()){
				LinearLayout ll = (LinearLayout)findViewById(R.id.canvas);
				activity.setAdView(ll);
        	}
        }
    }
    /**
     * Taken from LessonListActivity's static field, so it is null if that screen was never
     * created.
     */
    LessonListActivity activity;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		resources = new ResourceHelper(this);
        
		setContentView(R.layout.activity_canvas);

        // Assigned before the step image and toolbar handlers, since all of them go through this
        // view.
        imgMain = (actJSCEL)findViewById(R.id.imgMain);
		back = (ImageView)findViewById(R.id.imgMain_back);
		mtools = new AppRateHelper(this);
		activity = LessonListActivity.activity;
		LinearLayout ll = (LinearLayout)findViewById(R.id.canvas);
		
		LinearLayout bar = (LinearLayout)findViewById(R.id.bar_top);
		
		// Both settings are string resources compared as text, so only the exact value "true"
		// gives a white canvas.
		if (getString(R.string.white_background).equals("true")){
			ll.setBackgroundColor(Color.WHITE);
		}else{
			ll.setBackgroundDrawable(resources.getDrawable("bg_canvas"));	
		}
		
		if (getString(R.string.painter_available).equals("false")){
			// GONE, so the painting toolbar is removed from the layout, not just hidden.
			bar.setVisibility(View.GONE);
			
		}
		
		// Needs the canvas layout, the list screen and a connection; on success hasAd blocks a
		// repeat in onResume.
		if ((ll!=null) & (activity!=null) && mtools.isOnline()){
			hasAd = true;
			activity.setAdView(ll);
		};

		// Requires the extras; lessonID, title and oneLesson are read here, and the counter extra
		// is replaced below.
		Bundle b = getIntent().getExtras();
		Lesson = b.getInt("lessonID");	
        Title = b.getString("title");
        counter = b.getInt("counter");
        onlyOne = b.getBoolean("oneLesson");
		setTitle(Title);

		//Decide file set; png or jpg
		String locPath = String.format("lesson%02d", Lesson);
		// Counts PNG and JPG step_ files separately and adds them; for example four PNG steps and
		// one JPG step give 5. For lesson 3 the folder is "lesson03".
		counter = mtools.getFileCount(resources.extStore.getAbsolutePath()+"/assets/"+locPath+"/",".png","step_");
		counter += mtools.getFileCount(resources.extStore.getAbsolutePath()+"/assets/"+locPath+"/",".jpg","step_");
        Log.d(LOG_TAG, "Title:" + Title + " Lesson: "+Lesson+" Steps: "+counter);
        
		mStrings = new String[counter];
		// Steps are assumed to be numbered from 00 without gaps; each index takes the PNG path if
		// that file exists, otherwise the JPG path is used without checking it. Index 7 gives
		// step_07.png or step_07.jpg.
		for (int i=0; i<counter; i++) {
			File file = new File(resources.extStore.getAbsolutePath()
					+ "/assets/" + locPath + "/"
					+ String.format("step_%02d.png", i));
			if (file.exists()) {
				mStrings[i] = resources.extStore.getAbsolutePath()
						+ "/assets/" + locPath + "/"
						+ String.format("step_%02d.png", i);
			}else{
				mStrings[i] = resources.extStore.getAbsolutePath()
						+ "/assets/" + locPath + "/"
						+ String.format("step_%02d.jpg", i);
			}
		}

		try {
			InputStream istr;
			// With no steps the array is empty and index 0 throws, and a missing file throws
			// FileNotFoundException; both are caught, and the canvas then keeps whatever the
			// layout gave it.
			istr = new FileInputStream(mStrings[0]);
			imgMain.setImageBitmap(BitmapFactory.decodeStream(istr));
			istr.close();

		} catch (IOException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
			// the lesson folder holds no steps
		}

		
		final ImageView btnNext = (ImageView) findViewById(R.id.btnNext);

		//fit center
		btnNext.setScaleType(ScaleType.FIT_CENTER);
		
		btnNext.setImageBitmap(resources.getBitmap("tl_next"));
		// Shows the highlighted icon while the finger is down and the normal one on release; every
		// toolbar button below repeats this pattern with its own pair of images.
		btnNext.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnNext.setImageBitmap(resources.getBitmap("tl_next_on"));
					break;

				case MotionEvent.ACTION_UP:
					btnNext.setImageBitmap(resources.getBitmap("tl_next"));
					break;
				}
				// Returning false leaves the event unconsumed, so the view still handles the
				// release and runs the click listener set further down; returning true would stop
				// the click.
				return false;
			}
		});
		
		final ImageView btnPrev = (ImageView) findViewById(R.id.btnPrev);
		btnPrev.setScaleType(ScaleType.FIT_CENTER);
		btnPrev.setImageBitmap(resources.getBitmap("tl_back"));
		btnPrev.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPrev.setImageBitmap(resources.getBitmap("tl_back_on"));
					break;

				case MotionEvent.ACTION_UP:
					btnPrev.setImageBitmap(resources.getBitmap("tl_back"));
					
					break;
				}
				return false;
			}
		});

		final ImageView btnColor = (ImageView) findViewById(R.id.btnColor);
		btnColor.setScaleType(ScaleType.FIT_CENTER);
		btnColor.setImageBitmap(resources.getBitmap("tl_colorpick"));
		btnColor.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnColor.setImageBitmap(resources
							.getBitmap("tl_colorpick_on"));
					break;

				case MotionEvent.ACTION_UP:
					btnColor.setImageBitmap(resources
							.getBitmap("tl_colorpick"));
					break;
				}
				return false;
			}
		});

		final ImageView btnClear = (ImageView) findViewById(R.id.btnClear);
		btnClear.setScaleType(ScaleType.FIT_CENTER);
		btnClear.setImageBitmap(resources.getBitmap("tl_clear"));
		btnClear.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnClear.setImageBitmap(resources.getBitmap("tl_clear_on"));
					break;

				case MotionEvent.ACTION_UP:
					btnClear.setImageBitmap(resources.getBitmap("tl_clear"));
					break;
				}
				return false;
			}
		});

		final ImageView btnOpacity = (ImageView) findViewById(R.id.btnOpacity);
		btnOpacity.setScaleType(ScaleType.FIT_CENTER);
		btnOpacity.setImageBitmap(resources.getBitmap("tl_trans"));
		btnOpacity.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnOpacity.setImageBitmap(resources
							.getBitmap("tl_trans_on"));
					break;

				case MotionEvent.ACTION_UP:
					btnOpacity.setImageBitmap(resources
							.getBitmap("tl_trans"));
					break;
				}
				return false;
			}
		});

		final ImageView btnWidth = (ImageView) findViewById(R.id.btnWidth);
		btnWidth.setScaleType(ScaleType.FIT_CENTER);
		btnWidth.setImageBitmap(resources.getBitmap("tl_brush"));
		btnWidth.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnWidth.setImageBitmap(resources.getBitmap("tl_brush_on"));
					break;

				case MotionEvent.ACTION_UP:
					btnWidth.setImageBitmap(resources.getBitmap("tl_brush"));
					break;
				}
				return false;
			}
		});

		btnEraser = (ImageView) findViewById(R.id.btnEraser);
		btnEraser.setScaleType(ScaleType.FIT_CENTER);
		btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
		btnEraser.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnEraser
							.setImageBitmap(resources.getBitmap("tl_erase_on"));
					break;

				case MotionEvent.ACTION_UP:
					btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
					break;
				}
				return false;
			}
		});

		final ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
		btnShare.setScaleType(ScaleType.FIT_CENTER);
		btnShare.setImageBitmap(resources.getBitmap("tl_share"));
		btnShare.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnShare.setImageBitmap(resources
							.getBitmap("tl_share_on"));
					break;

				case MotionEvent.ACTION_UP:
					btnShare.setImageBitmap(resources.getBitmap("tl_share"));
					break;
				}
				return false;
			}
		});
		
		btnDrag = (ImageView) findViewById(R.id.btnDrag);
		btnDrag.setScaleType(ScaleType.FIT_CENTER);
		btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
		btnDrag.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnDrag.setImageBitmap(resources
							.getBitmap("tl_edit_on"));
					break;

				case MotionEvent.ACTION_UP:
					btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
					break;
				}
				return false;
			}
		});

		final SeekBar opacityBar = (SeekBar)findViewById(R.id.seekBar);
		
		final SeekBar widthBar = (SeekBar) findViewById(R.id.widthBar);
		// Set before the width listener is attached at the end of onCreate, so this only places
		// the thumb and does not change the brush width.
		widthBar.setProgress(30);
		
		final ImageView magnifier = (ImageView)findViewById(R.id.btnMagnifier);
		magnifier.setScaleType(ScaleType.FIT_CENTER);
		magnifier.setImageBitmap(resources.getBitmap("tl_zoom"));
		magnifier.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					magnifier.setImageBitmap(resources
							.getBitmap("tl_zoom_on"));
					break;

				case MotionEvent.ACTION_UP:
					magnifier.setImageBitmap(resources.getBitmap("tl_zoom"));
					break;
				}
				return false;
			}
		});
		
		btnUndo = (ImageView)findViewById(R.id.btnUndo);
		btnUndo.setScaleType(ScaleType.FIT_CENTER);
		btnUndo.setImageBitmap(resources.getBitmap("tl_undo"));
		btnUndo.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnUndo.setImageBitmap(resources
							.getBitmap("tl_undo_on"));
					break;

				case MotionEvent.ACTION_UP:
					btnUndo.setImageBitmap(resources.getBitmap("tl_undo"));
					break;
				}
				return false;
			}
		});
		
		btnRedo = (ImageView)findViewById(R.id.btnRedo);
		btnRedo.setScaleType(ScaleType.FIT_CENTER);
		btnRedo.setImageBitmap(resources.getBitmap("tl_redu"));
		btnRedo.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnRedo.setImageBitmap(resources
							.getBitmap("tl_redu_on"));
					break;

				case MotionEvent.ACTION_UP:
					btnRedo.setImageBitmap(resources.getBitmap("tl_redu"));
					break;
				}
				return false;
			}
		});
		
		btnSave = (ImageView)findViewById(R.id.btnSave);
		btnSave.setScaleType(ScaleType.FIT_CENTER);
		btnSave.setImageBitmap(resources.getBitmap("tl_save"));
		btnSave.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSave.setImageBitmap(resources
							.getBitmap("tl_save_on"));
					break;

				case MotionEvent.ACTION_UP:
					btnSave.setImageBitmap(resources.getBitmap("tl_save"));
					break;

				}
				return false;
			}
		});
		
		
		magnifier.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Every tool except share, undo, redo and save closes both sliders first so that
				// only one panel is open at a time.
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				
				Toast.makeText(PaintActivity.this.context, resources.getString("toast_magnifier"),
					    Toast.LENGTH_SHORT).show();
				// Resets the canvas view's matrix, returning it from any zoom or pan.
				imgMain.resetMatrix();
				
				
			}
			
		});

		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advances and loads before checking the end; with 5 steps, reaching index 4 hides
				// next, and any earlier step shows back again.
				position++;
				SetPicture(position);

				if (position == counter - 1) {
					btnNext.setVisibility(View.INVISIBLE);
				} else {
					btnPrev.setVisibility(View.VISIBLE);
				}
			}
		});

		btnPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first step, back leaves the lesson: the process ends for a single-lesson
				// launch, otherwise only this screen closes.
				if (position <= 0) {
					if (onlyOne){
		                System.exit(0);
					}else{
						finish();
					}
				} else {
					position--;
					SetPicture(position);
					// Position was above 0 before the decrement, so this always holds and next is
					// shown again.
					if (position >= 0) {
						btnNext.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		btnColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
								
				// The picker opens without blocking, so drag and eraser mode are left right away
				// and the chosen color goes to a normal paint stroke.
				showColorDialog();

				if (dragMode) {
					editMode();					
				}
				if (eraseMode) {
					changeEraserMode();
				}
			}
		});

		btnDrag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				
				// Toggles between the two modes; both methods update the flag, the canvas and the
				// toolbar.
				if (dragMode){
					editMode();
				}else{
					dragMode();
				}
			}
		});

		btnWidth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	

				Toast.makeText(PaintActivity.this.context, resources.getString("toast_width"),
					    Toast.LENGTH_SHORT).show();
				
				// Only an exactly GONE bar is opened; opening it closes the opacity bar, and
				// clicking while it is shown hides it.
				if (widthBar.getVisibility() == View.GONE) {
					widthBar.setVisibility(View.VISIBLE);
					opacityBar.setVisibility(View.GONE);
				} else {
					widthBar.setVisibility(View.GONE);
				}
				
				// The width only matters for painting, so drag mode is left.
				if (dragMode) {
					editMode();					
				}
			}
		});

		btnClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				
				showClearDialog();
			}
		});

		btnOpacity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Toast.makeText(PaintActivity.this.context, resources.getString("toast_opacity"),
					    Toast.LENGTH_SHORT).show();
				
				// getVisibility gives 0 for VISIBLE and a positive value for INVISIBLE or GONE, so
				// any hidden state opens the bar and a visible bar is closed.
				if (opacityBar.getVisibility() > 0) {	
					opacityBar.setVisibility(View.VISIBLE);
					widthBar.setVisibility(View.GONE);
				} else {
					opacityBar.setVisibility(View.GONE);
				}
			}		
		});
		
		btnEraser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				
				// Toggles the eraser first, then leaves drag mode so the eraser can be used at
				// once.
				changeEraserMode();

				if (dragMode) {
					editMode();
				}
			}
		});

		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePaint();
			}
		});
		
		
		btnUndo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgMain.Undo();
			}
		});
		
		btnRedo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgMain.Redo();
			}
		});
		
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				savePaint();
			}
		});
		
		// Seekbar opacity
		
		opacityBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Turns the slider into an alpha where more progress means more see-through:
				// progress 50 gives 127 and 100 gives 0.
				imgMain.setAlpha((int)((100-progress)*2.55));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		});
		
		widthBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps progress to a width of up to 80: progress 50 gives 40 and 100 gives 80.
				imgMain.setWidht((int)(progress/100.0*80.0));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		});
		
	}

	// Function for image saving
	protected void savePaint() {
		// Destroying first forces a fresh cache, so the saved image holds the current strokes
		// rather than an earlier snapshot.
		imgMain.destroyDrawingCache();
		imgMain.buildDrawingCache();
		// Captured before the dialog opens; strokes drawn while the dialog is up are not in the
		// saved file.
		final Bitmap toSave = imgMain.getDrawingCache();

		AlertDialog.Builder editalert = new AlertDialog.Builder(this);
		editalert.setTitle(resources.getString("dlg_save"));

		// Input text from edit box alert
		final EditText input = new EditText(this);
		// The lesson title is offered as the default file name.
		input.setText(Title);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp);
		editalert.setView(input);

		// Okay button
		editalert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String previousPath = input.getText().toString();
						// Spaces and line breaks become underscores, so "My Cat" is saved as
						// My_Cat.png.
						previousPath = previousPath.replace(" ", "_");
						previousPath = previousPath.replace("\n", "_");

						FileOutputStream fileOutputStream;
						BufferedOutputStream bos;

						File path;

						// Check for the external storage status
						if (Environment.MEDIA_MOUNTED.equals(Environment
								.getExternalStorageState())) {
							// Uses the public Pictures folder when external storage is mounted,
							// otherwise the app's private files directory.
							path = Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						} else {
							path = getFilesDir();
						}
						if (!path.exists()) {
							path.mkdir();
						}

						File file = new File(path + "/" + previousPath + ".png");
						// An existing file with the same name is deleted and replaced.
						if (file.exists())
							file.delete();

						try {
							file.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						fileOutputStream = null;
						try {
							fileOutputStream = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
							return;
						}

						bos = new BufferedOutputStream(fileOutputStream);
						// PNG is lossless, so the quality value 80 has no effect on the output.
						boolean saved = toSave.compress(CompressFormat.PNG, 80, bos);

						try {
							bos.close();
						} catch (Exception e) {
							// A failed close counts as a failed save, and then no confirmation
							// toast is shown.
							saved = false;
						}
						if (!saved) {
							return;
						}

						// Alert for saving the image path
						Toast.makeText(
								getApplicationContext(),
								resources.getString("toast_save")
										+ file.toString(), Toast.LENGTH_LONG)
								.show();						
					}
				});
		editalert.show();
	}

	// Function sharing to other sources
	protected void sharePaint() {
		// Refreshes the cache for the same reason as in savePaint; the bitmap is read again from
		// it below.
		imgMain.destroyDrawingCache();
		imgMain.buildDrawingCache();

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");

		FileOutputStream fileOutputStream;
		BufferedOutputStream bos;

		File path;

		// Check for the external storage status
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else {
			path = getFilesDir();
		}
		if (!path.exists()) {
			path.mkdir();
		}

		// Every share writes the same fixed file name, so each share overwrites the previous one.
		File file = new File(path + "/" + "how2draw.png");
		if (file.exists())
			file.delete();

		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		bos = new BufferedOutputStream(fileOutputStream);

		// Write the current drawing to the shared file
		imgMain.getDrawingCache().compress(CompressFormat.PNG, 80, bos);

		try {
			bos.close();
		} catch (Exception e) {
		}

		
		Uri uri = Uri.parse("file://" + file.getAbsolutePath());
		share.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		// Adds a market link from mtools as the shared text, next to the image.
		share.putExtra(Intent.EXTRA_TEXT, mtools.getMarketURI("123"));
		startActivity(Intent.createChooser(share, "Share Image"));
	}

	protected void showColorDialog() {
		// The picker starts on the canvas's current paint color and reports back through
		// colorChanged on this activity.
		ColorPickerDialog c = new ColorPickerDialog(this, this,
				imgMain.mPaint.getColor());
		c.show();
	}

	@Override
	public void colorChanged(int color) {
		// Forwards the picked color to the canvas.
		imgMain.colorChanged(color);
	}

	/**
	 * Static entry point that sets the brush width on the current canvas without needing an
	 * activity instance.
	 */
	public static void setWidht(int widht) {
		imgMain.setWidht(widht);
	}

	protected void showClearDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(resources.getString("dlg_clear_title"));
		alert.setMessage(resources.getString("dlg_clear_text"));
		// Not cancelable, so the user must choose yes or no.
		alert.setCancelable(false);

		alert.setPositiveButton(resources.getString("dlg_btn_yes"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {					
						imgMain.clear();
						// After clearing, eraser mode is left so the next stroke paints.
						if (eraseMode){
							changeEraserMode();
						}
					}
				});

		alert.setNegativeButton(resources.getString("dlg_btn_no"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.show();
	}

	void SetPicture(int position) {
		try {
			// Dropped first so that ImageViewAnimatedChange builds a new cache of what is on
			// screen now.
			imgMain.destroyDrawingCache();
			Log.d(LOG_TAG, "pos: "+position + " val: "+ mStrings[position]);
			InputStream istr;

			try {
				// A missing step file is caught below and shown as the default icon instead.
				istr = new FileInputStream(mStrings[position]);
				ImageViewAnimatedChange(this, imgMain,
						BitmapFactory.decodeStream(istr));
				istr.close();

			} catch (IOException e) {
				e.printStackTrace();
				Log.d(LOG_TAG, "File not found: " + mStrings[position]);
				imgMain.setImageDrawable(resources.getDrawable("icon_default"));
			}

			// Shows the step against the last index; with 5 steps, step 2 gives "Title 2 / 4".
			setTitle(Title + " " + position + " / " + (counter - 1));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public void ImageViewAnimatedChange(Context c, final ImageView v,
			final Bitmap new_image) {
		// The snapshot of the old image must be taken before the new bitmap is set, or the fading
		// overlay would show the new image too.
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		back.setVisibility(View.VISIBLE);
		back.setImageBitmap(v.getDrawingCache());
		final Animation anim_in = AnimationUtils.loadAnimation(c,
				android.R.anim.fade_in);
		final Animation anim_out = AnimationUtils.loadAnimation(c,
				android.R.anim.fade_out);

		// The new image is set at once; the overlay covers it while the fades run.
		v.setImageBitmap(new_image);

		anim_out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the overlay once it has faded, so it does not cover the canvas.
				back.setVisibility(View.INVISIBLE);
			}
		});

		back.startAnimation(anim_out);
		v.startAnimation(anim_in);

	}
	
	/**
	 * Enters drag mode on the canvas and hides undo, redo and save while it lasts.
	 */
	public void dragMode() {
		dragMode = true;
		imgMain.dragMode();
		// The button icon names the mode that the next click switches to.
		btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
		btnUndo.setVisibility(View.INVISIBLE);
		btnRedo.setVisibility(View.INVISIBLE);
		btnSave.setVisibility(View.INVISIBLE);
		Toast.makeText(PaintActivity.this, resources.getString("toast_drag"),
			    Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns to painting and shows undo, redo and save again.
	 */
	public void editMode() {
		dragMode = false;
		imgMain.editMode();
		btnDrag.setImageBitmap(resources.getBitmap("tl_drag"));
		btnUndo.setVisibility(View.VISIBLE);
		btnRedo.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.VISIBLE);
		Toast.makeText(PaintActivity.this, 	resources.getString("toast_paint"),
			    Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Toggles the eraser; the toast and button icon name the mode that is now active.
	 */
	public void changeEraserMode(){
		if (eraseMode) {
			Toast.makeText(PaintActivity.this.context, resources.getString("toast_paint"),	Toast.LENGTH_SHORT).show();
			btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));			
			eraseMode = false;	
			
			imgMain.paintMode();
 
		} else {
			Toast.makeText(PaintActivity.this.context, resources.getString("toast_erase"),	Toast.LENGTH_SHORT).show();
			btnEraser.setImageBitmap(resources.getBitmap("tl_editor"));			
			eraseMode = true;	
			
			imgMain.eraserMode();
		}
	}
	
}
