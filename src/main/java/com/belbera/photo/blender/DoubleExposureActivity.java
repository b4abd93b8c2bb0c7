package com.belbera.photo.blender;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Double exposure screen: the cut-out that EraserActivity has just saved, over one of the exposure
 * icons, so its erased parts show the new background.
 */
public class DoubleExposureActivity extends PhotoBlendActivity {

	@Override
	int galleryMode() {
		return 6;
	}

	@Override
	void loadPhoto() {
		// EraserActivity deletes the file when it is destroyed, so it is read now.
		photo = BitmapFactory.decodeFile(EraserActivity.getInstance().savedFile.getPath());
		show(photo);
	}

	@Override
	Bitmap applyEffect(final int position) {
		// The result takes the cut-out's size, so the stretched icon and the cut-out line up pixel
		// for pixel.
		final Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(result);
		// Drawn first, the icon fills the whole result; the cut-out's transparent pixels then
		// leave it showing.
		drawStretched(canvas, OverlayResources.exposureIcons[position], null);
		canvas.drawBitmap(photo, 0, 0, null);
		return result;
	}
}
