// Stand-in for the crop screen of the simple-crop-image library, which no registry here serves.
// Opened for a result with the path of an image file and an aspect, it crops the image to the
// largest centred rectangle of that aspect, writes it back to the path and returns RESULT_OK with
// IMAGE_PATH; with no path or an unreadable image it returns RESULT_CANCELED.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String path = getIntent().getStringExtra(IMAGE_PATH);
		final Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
		setResult(RESULT_CANCELED);
		// Crops centred with no user choice, unlike the library's interactive crop screen; SCALE
		// is never read.
		if (image != null) {
			final int aspectX = getIntent().getIntExtra(ASPECT_X, image.getWidth());
			final int aspectY = getIntent().getIntExtra(ASPECT_Y, image.getHeight());
			final float scale = Math.min((float) image.getWidth() / aspectX, (float) image.getHeight() / aspectY);
			final int width = Math.round(aspectX * scale), height = Math.round(aspectY * scale);
			final Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
					(image.getHeight() - height) / 2, width, height);
			try {
				final FileOutputStream out = new FileOutputStream(path);
				cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
				out.close();
				setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
