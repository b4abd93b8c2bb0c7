/*
 * Robolectric tests for the blend screen and the Mix screen. openWithPhoto starts a screen, checks
 * that it asked for a pick, and answers with a file Uri to a 200 x 100 red and green photo.
 * assertScreen checks each RGB channel against the screen formula, and the tests then tap gallery
 * items and read the bitmap in editorImage.
 */
package com.belbera.photo.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoBlendActivityTest {

	/** Opens the screen as the menu does and answers its picker with a 200 x 100 photo. */
	private static <T extends PhotoBlendActivity> T openWithPhoto(Class<T> screen) throws Exception {
		final T activity = Robolectric.buildActivity(screen).setup().get();
		final ShadowActivity shadow = shadowOf(activity);
		final ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadow.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(EraserActivityTest.writePhoto(200, 100))));
		return activity;
	}

	private static Bitmap shown(Activity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.editorImage)).getDrawable()).getBitmap();
	}

	private static void assertScreen(int photo, int icon, int actual) {
		// The shifts pick out red, green and blue; alpha is not checked.
		final int[] shifts = {16, 8, 0};
		for (int shift : shifts) {
			final int a = photo >> shift & 0xff, b = icon >> shift & 0xff;
			// The tolerance of 1.5 allows for rounding; a photo channel of 0 should give the
			// icon's own value.
			assertEquals(a + b - a * b / 255f, actual >> shift & 0xff, 1.5f);
		}
	}

	@Test
	public void blendScreensTheTappedIconOverThePhotoAndSaves() throws Exception {
		final PhotoBlendActivity activity = openWithPhoto(PhotoBlendActivity.class);
		final Gallery gallery = activity.findViewById(R.id.gallery);
		gallery.performItemClick(null, 0, 0);
		// Only icon 4 should show, since each tap starts again from the plain photo.
		gallery.performItemClick(null, 4, 4);

		final int icon = BitmapFactory.decodeResource(activity.getResources(), OverlayResources.blendModeIcons[4])
				.getPixel(0, 0);
		final Bitmap shown = shown(activity);
		// The width of 320 proves the 200-wide photo was fitted to the screen.
		assertEquals(320, shown.getWidth());
		assertScreen(Color.RED, icon, shown.getPixel(10, 10));
		// (10, 10) is in the red half and (310, 150) in the green half of the 320 x 160 photo.
		assertScreen(Color.GREEN, icon, shown.getPixel(310, 150));

		activity.findViewById(R.id.btnSave).performClick();
		final Bitmap saved = BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast());
		assertEquals(shown.getPixel(10, 10), saved.getPixel(10, 10));
		assertEquals(shown.getPixel(310, 150), saved.getPixel(310, 150));
	}

	@Test
	public void mixOffersTheFilterIcons() throws Exception {
		final PhotoMixActivity activity = openWithPhoto(PhotoMixActivity.class);
		final Gallery gallery = activity.findViewById(R.id.gallery);
		// Mix mode's gallery lists 45 icons.
		assertEquals(45, gallery.getAdapter().getCount());
		// Icons past the two filters show the photo as it is; the filters need OpenGL ES 2.
		gallery.performItemClick(null, 2, 2);
		// assertSame passes only if the very same bitmap object is shown, with no copy made.
		assertSame(activity.photo, shown(activity));
	}
}
