package com.belbera.photo.blender;

import android.graphics.Bitmap;

import com.belbera.photo.blender.filter.BrannanFilter;
import com.belbera.photo.blender.filter.EarlyBirdFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Mix screen: the picked photo through one of the filters. Filters run on OpenGL ES 2.
 */
public class PhotoMixActivity extends PhotoBlendActivity {

	@Override
	int galleryMode() {
		return 1;
	}

	@Override
	Bitmap applyEffect(final int position) {
		// Only the first two filter icons have a filter.
		if (position > 1) {
			// Returns photo itself, not a copy.
			return photo;
		}
		// One GPUImage per tap; position 0 takes the Brannan filter, 1 the EarlyBird filter.
		final GPUImage gpuImage = new GPUImage(this);
		gpuImage.setFilter(position == 0 ? new BrannanFilter(this) : new EarlyBirdFilter(this));
		return gpuImage.getBitmapWithFilterApplied(photo);
	}
}
