/*
 * Robolectric tests that drive EraserActivity only through its views. writePhoto makes a PNG with
 * a red half and a green half. startEraser launches the eraser with an mImageUri extra, storage
 * reported as mounted and async tasks run inline. stroke sends a down, move, up drag, and shown()
 * renders the canvas view so pixels can be checked. The tests cover fitting, the erase, undo,
 * redo, refresh, size and zoom tools, saving and the hand-off to DoubleExposureActivity, and the
 * paths for a failed save and an unreadable photo.
 */
package com.belbera.photo.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

	/**
	 * Both colours are fully opaque, so pixels compare exactly; 0 is the fully transparent pixel.
	 */
	static final int RED = Color.RED, GREEN = Color.GREEN;
	private ActivityController<EraserActivity> controller;
	private EraserActivity activity;
	/** Top of the photo in the canvas and the canvas row through its middle. */
	private int top, mid;

	/** A PNG photo, red on its left half and green on its right. */
	static File writePhoto(int width, int height) throws Exception {
		final Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(GREEN);
		// Columns 0 to width/2 - 1 are red, so a 200-wide photo is red on columns 0 to 99.
		for (int x = 0; x < width / 2; x++) {
			for (int y = 0; y < height; y++) {
				photo.setPixel(x, y, RED);
			}
		}
		final File file = File.createTempFile("photo", ".png");
		final FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Starts the eraser as WelcomeActivity does, on a first run with storage mounted. */
	static ActivityController<EraserActivity> startEraser(String path) {
		// With storage mounted, the eraser saves under external storage, and
		// doneSavesTheCutOutAndOpensDoubleExposure checks that path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every AsyncTask now runs its background part right away on the calling thread, so the
		// tests don't wait on other threads.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class)
				.putExtra("mImageUri", path);
		final ActivityController<EraserActivity> controller = Robolectric.buildActivity(EraserActivity.class, intent).setup();
		// This runs the work posted to the main looper, such as task results, before any test
		// reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static void stroke(View target, float fromX, float toX, float y) {
		// The arguments are down time, event time, action, x, y and meta state; the single move
		// makes the stroke a straight line along row y.
		target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Before
	public void setUp() throws Exception {
		controller = startEraser(writePhoto(200, 100).getPath());
		activity = controller.get();
		// The 200 x 100 photo scales by 1.6 to 320 x 160 and sits centred in the 310-high canvas,
		// so top = (310 - 160) / 2 = 75 and mid = 155.
		top = (activity.canvas.getHeight() - 160) / 2;
		mid = top + 80;
	}

	/**
	 * The bitmap is the size of the view, so its pixels use the same coordinates as the touches.
	 */
	private Bitmap shown() {
		final Bitmap bitmap = Bitmap.createBitmap(activity.canvas.getWidth(), activity.canvas.getHeight(),
				Bitmap.Config.ARGB_8888);
		activity.canvas.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
	}

	private View container() {
		return activity.findViewById(R.id.mainContainer);
	}

	@Test
	public void photoIsFittedIntoTheCanvas() {
		// The 200 x 100 photo fits 320 px wide (the screen) by 310 px high (the screen less 160 dp).
		assertEquals(310, activity.canvas.getHeight());
		final Bitmap shown = shown();
		// The first pixel is just inside the red half and the second just inside the green; the
		// rows above top and beyond top + 160 lie outside the photo and are transparent.
		assertEquals(RED, shown.getPixel(1, top + 1));
		assertEquals(GREEN, shown.getPixel(318, top + 158));
		assertEquals(0, shown.getPixel(1, top - 1));
		assertEquals(0, shown.getPixel(318, top + 161));
	}

	@Test
	public void toolsEraseUndoRedoRefreshZoomAndSize() {
		tap(R.id.btnSketch);
		// One stroke crosses the red half and one crosses the green half, both along the middle
		// row.
		stroke(container(), 20, 100, mid);
		stroke(container(), 220, 300, mid);
		assertEquals(0, shown().getPixel(60, mid));
		assertEquals(0, shown().getPixel(260, mid));
		// A pixel 30 rows off the line stays red, so the default brush reaches less than 30 px
		// from its line.
		assertEquals(RED, shown().getPixel(60, mid + 30));

		// Undo removes only the latest stroke, the green one.
		tap(R.id.btnUndo);
		assertEquals(GREEN, shown().getPixel(260, mid));
		tap(R.id.btnRedo);
		assertEquals(0, shown().getPixel(260, mid));
		// The Undo tool's brush paints the photo back.
		stroke(container(), 20, 100, mid);
		assertEquals(RED, shown().getPixel(60, mid));
		// Painting back touches only the pixels under the brush, so the green stroke stays erased.
		assertEquals(0, shown().getPixel(260, mid));

		// Refresh brings back the whole photo.
		tap(R.id.btnRefresh);
		assertEquals(GREEN, shown().getPixel(260, mid));

		tap(R.id.btnSetting);
		((SeekBar) activity.findViewById(R.id.brushSizeSeekbar)).setProgress(40);
		tap(R.id.btnSketch);
		stroke(container(), 20, 100, mid);
		assertEquals(0, shown().getPixel(60, mid + 30));

		// With zoom on, the 40 px drag moves the canvas instead of erasing, so (220, mid) stays
		// green.
		tap(R.id.btnZoom);
		stroke(container(), 200, 240, mid);
		assertEquals(GREEN, shown().getPixel(220, mid));
		assertEquals(40f, activity.canvas.getTranslationX(), 0.01f);
	}

	private void eraseAndSave() {
		tap(R.id.btnSketch);
		stroke(container(), 20, 100, mid);
		tap(R.id.doneBtn);
		// Idling lets the save finish and the next screen start before the asserts run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void doneSavesTheCutOutAndOpensDoubleExposure() {
		eraseAndSave();
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("count", 0));
		assertTrue(activity.savedFile.getPath().endsWith("Photo Blender/temp/img_bgchanger1.png"));
		final Bitmap saved = BitmapFactory.decodeFile(activity.savedFile.getPath());
		assertEquals(0, saved.getPixel(60, mid));
		assertEquals(RED, saved.getPixel(60, mid + 30));
		assertEquals(DoubleExposureActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedSaveStaysOnTheEraser() {
		// Removing the temp folder and its files makes the next save fail.
		for (File file : activity.eraseTempFile.getParentFile().listFiles()) {
			file.delete();
		}
		activity.eraseTempFile.getParentFile().delete();
		eraseAndSave();
		assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void anUnreadablePhotoClosesTheEraser() throws Exception {
		// An empty temp file has no image data to decode.
		final EraserActivity eraser = startEraser(File.createTempFile("photo", ".png").getPath()).get();
		assertEquals("Can't open this image", ShadowToast.getTextOfLatestToast());
		assertTrue(eraser.isFinishing());
	}

	@Test
	public void doubleExposureShowsTheCutOutOverAnIcon() {
		eraseAndSave();
		final File savedFile = activity.savedFile;
		final DoubleExposureActivity exposure = Robolectric.buildActivity(DoubleExposureActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// Destroying the eraser deletes the saved file, so this passes only because the exposure
		// screen read it while it was created.
		controller.destroy();
		assertFalse(savedFile.exists());

		final ImageView image = exposure.findViewById(R.id.editorImage);
		assertEquals(0, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(60, mid));
		((Gallery) exposure.findViewById(R.id.gallery)).performItemClick(null, 2, 2);
		final int icon = BitmapFactory.decodeResource(exposure.getResources(), OverlayResources.exposureIcons[2])
				.getPixel(0, 0);
		final Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(icon, shown.getPixel(60, mid));
		assertEquals(icon, shown.getPixel(5, 5));
		assertEquals(RED, shown.getPixel(60, mid + 30));

		// The toast text is the saved path, so the file can be decoded straight from it.
		exposure.findViewById(R.id.btnSave).performClick();
		assertEquals(icon, BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast()).getPixel(60, mid));
	}
}
