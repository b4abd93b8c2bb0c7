package com.belbera.photo.blender.utils;

import android.graphics.Bitmap;

public final class BitmapScaler {

	public enum CropMode {
		/** The whole bitmap, aspect ratio kept, at the largest size that fits the box. */
		FIT
	}

	public static Bitmap scaleBitmap(final Bitmap bitmap, final int width, final int height, final CropMode mode) {
		// The smaller ratio wins so both sides fit: 200 x 100 into 320 x 480 gives min(1.6, 4.8) =
		// 1.6, so 320 x 160.
		final float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}
}
