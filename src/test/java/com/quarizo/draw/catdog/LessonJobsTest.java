/*
 * Tests what a lesson screen does after it is opened from the list through AppTest's helpers.
 * These are stepping with Next and Prev, opening at once when the list holds one lesson, the ad
 * banner, and Save and Share. The steps are told apart by the colour of the centre pixel of the
 * shown picture. Save and Share are checked through the toast text, the intents they start and the
 * PNG files they write.
 */
package com.quarizo.draw.catdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.torvinia.wllrq.PaintActivity;
import org.torvinia.wllrq.R;

/** The jobs of an open lesson: stepping, one-lesson mode, the banner, Save and Share. */
@RunWith(RobolectricTestRunner.class)
public class LessonJobsTest extends AppTest {

    /**
     * The Sitting Kitty row, an unlocked lesson with three steps.
     */
    static final int OPEN_ROW = 2;

    /**
     * The shipped step pictures differ in their centre colour, so this pixel shows which step is
     * on screen.
     */
    static int centre(PaintActivity lesson) {
        Bitmap step = ((BitmapDrawable) ((ImageView) lesson.findViewById(R.id.imgMain)).getDrawable()).getBitmap();
        return step.getPixel(step.getWidth() / 2, step.getHeight() / 2);
    }


    @Test
    public void lessonStepsForwardAndBackAndPrevOnFirstStepLeaves() {
        PaintActivity lesson = openLesson(launch(), OPEN_ROW).get();
        // The first view carries the bare title; from the first Next on, the title adds "step /
        // total".
        assertEquals("Sitting Kitty", lesson.getTitle().toString());
        assertEquals(Color.BLACK, centre(lesson));
        click(lesson, R.id.btnNext);
        assertEquals("Sitting Kitty 1 / 3", lesson.getTitle().toString());
        assertEquals(0xFF1E88E5, centre(lesson));
        click(lesson, R.id.btnNext);
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.btnNext).getVisibility());
        click(lesson, R.id.btnNext);
        assertEquals("Sitting Kitty 3 / 3", lesson.getTitle().toString());
        // On the last step Next is hidden, but it keeps its space (INVISIBLE rather than GONE).
        assertEquals(View.INVISIBLE, lesson.findViewById(R.id.btnNext).getVisibility());
        click(lesson, R.id.btnPrev);
        assertEquals("Sitting Kitty 2 / 3", lesson.getTitle().toString());
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.btnNext).getVisibility());
        click(lesson, R.id.btnPrev);
        click(lesson, R.id.btnPrev);
        assertEquals(Color.BLACK, centre(lesson));
        assertFalse(lesson.isFinishing());
        // Prev on the first view leaves the lesson instead of stepping further back.
        click(lesson, R.id.btnPrev);
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void catalogueOfOneLessonOpensItAtOnce() throws IOException {
        actLFGT first = launch();
        File list = new File(first.getExternalCacheDir(), "assets/listdata.xml");
        // The unpack is skipped on the next launch, so this rewritten one-lesson list is what gets
        // read.
        Files.write(list.toPath(), ("<list><lesson><id>1</id><name>Only Cat</name><steps>3</steps><rate>1</rate>"
                + "<lock>0</lock><order>1</order></lesson></list>").getBytes(StandardCharsets.UTF_8));
        actLFGT activity = launch();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Only Cat", intent.getStringExtra("title"));
        assertEquals(1, intent.getIntExtra("lessonID", 0));
        // A lesson with 3 steps is started with a counter of 4.
        assertEquals(4, intent.getIntExtra("counter", 0));
        assertTrue(intent.getBooleanExtra("oneLesson", false));
    }

    @Test
    public void bannerSitsUnderTheCanvasAndBackFromTheLessonDestroysIt() {
        PaintActivity lesson = openLesson(launch(), OPEN_ROW).get();
        LinearLayout canvas = lesson.findViewById(R.id.canvas);
        // The banner is the canvas layout's last child, so it sits below the picture.
        View banner = canvas.getChildAt(canvas.getChildCount() - 1);
        assertEquals("AdView", banner.getClass().getSimpleName());
        assertEquals(View.VISIBLE, banner.getVisibility());
        back(lesson);
        assertTrue(lesson.isFinishing());
        // After Back the banner is hidden as well as the lesson finishing.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void saveWritesThePictureWithStrokesUnderTheGivenName() {
        PaintActivity lesson = openLesson(launch(), OPEN_ROW).get();
        View picture = lesson.findViewById(R.id.imgMain);
        // A point inside the picture, 0.4 of its shorter side to the right of centre; for a 400 by
        // 600 view that is x = 200 + 160 = 360. The test expects black at this point only because
        // of the stroke drawn there.
        float x = picture.getWidth() / 2f + Math.min(picture.getWidth(), picture.getHeight()) * 0.4f;
        float y = picture.getHeight() / 2f;
        stroke(picture, x - 5, y, x + 5, y);
        click(lesson, R.id.btnSave);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The name box starts with the lesson title.
        assertEquals("Sitting Kitty", name.getText().toString());
        name.setText("My cat");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String toast = ShadowToast.getTextOfLatestToast();
        // Spaces in the name become underscores in the file name.
        assertTrue(toast, toast.startsWith("Saved to ") && toast.endsWith("/My_cat.png"));
        Bitmap saved = BitmapFactory.decodeFile(toast.substring("Saved to ".length()));
        assertEquals(Color.BLACK, saved.getPixel((int) x, (int) y));
        assertEquals(Color.BLACK, saved.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        // 20 px below the stroke, at the default width of 24, the saved picture is white, so the
        // stroke was not spread over the picture.
        assertEquals(Color.WHITE, saved.getPixel((int) x, (int) y + 20));

        // a name with a slash names a folder that is not there: told so, and no crash
        click(lesson, R.id.btnSave);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Cat 1/2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        toast = ShadowToast.getTextOfLatestToast();
        // The failure toast still names the file, with the space replaced, but does not report it
        // as saved.
        assertTrue(toast, toast.contains("Cat_1/2.png") && !toast.startsWith("Saved to "));
    }

    @Test
    public void shareWritesTheImageAndOffersItWithTheStoreLink() {
        // The installer decides which store link is shared; this one gives the Play link.
        installedFrom("com.android.vending");
        PaintActivity lesson = openLesson(launch(), OPEN_ROW).get();
        click(lesson, R.id.btnShare);
        Intent chooser = shadowOf(lesson).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.quarizo.draw.catdog",
                share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image goes to a fixed file name, and the centre pixel shows the picture was
        // written into it.
        assertTrue(image.getPath().endsWith("/how2draw.png"));
        assertEquals(Color.BLACK, BitmapFactory.decodeFile(image.getPath()).getPixel(
                lesson.findViewById(R.id.imgMain).getWidth() / 2, lesson.findViewById(R.id.imgMain).getHeight() / 2));

        // a share file that can't be written (a folder left in its place): nothing is shared, no crash
        File file = new File(image.getPath());
        file.delete();
        // A folder with content in place of the file cannot be removed or overwritten, so the
        // write fails.
        new File(file, "left").mkdirs();
        click(lesson, R.id.btnShare);
        // When the image cannot be written, no chooser is started.
        assertNull(shadowOf(lesson).getNextStartedActivity());
    }

    @Test
    public void lessonWithoutStepsOrItsFolderOpensEmpty() {
        actLFGT activity = launch();
        File folder = new File(activity.getExternalCacheDir(), "assets/lesson01");
        // First only the step pictures are removed, then the icon and the folder itself. The
        // lesson must still open with its title in both cases.
        for (File step : folder.listFiles((dir, name) -> name.startsWith("step_"))) {
            step.delete();
        }
        assertEquals("Sitting Kitty", openLesson(activity, OPEN_ROW).get().getTitle().toString());
        new File(folder, "icon.png").delete();
        folder.delete();
        assertEquals("Sitting Kitty", openLesson(activity, OPEN_ROW).get().getTitle().toString());
    }
}
