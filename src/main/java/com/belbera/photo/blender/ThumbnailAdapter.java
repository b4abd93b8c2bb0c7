/*
 * Shows a fixed-size thumbnail for each drawable ID in one of the OverlayResources icon arrays.
 * The constructor picks the array once from its mode, and the item count, the views and the item
 * IDs all come from that array.
 */
package com.belbera.photo.blender;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class ThumbnailAdapter extends BaseAdapter {

	private Context context;
	private int[] imageIds;
	
	public ThumbnailAdapter(final Context context, int mode) {
		this.context = context;
		// Only modes 1, 3, 5 and 6 assign imageIds, and getCount and getView read it, so callers
		// must pass one of these.
		switch (mode) {
		case 1:
			imageIds = OverlayResources.filterIcons;
			break;
		case 3:
			imageIds = OverlayResources.blendModeIcons;
			break;
		case 5:
			imageIds = OverlayResources.eraserIcons;
			break;
		case 6:
			imageIds = OverlayResources.exposureIcons;
			break;
		}
	}

	@Override
	public final View getView(final int pos, final View child, final ViewGroup parent) {
		final ImageView imageView;
		// A recycled child is reused, and only its image is replaced. A new view gets 90 by 90
		// pixel Gallery layout params.
		if (child == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(90, 90));
		} else {
			imageView = (ImageView) child;
		}
		
		imageView.setImageResource(imageIds[pos]);
		return imageView;
	}

	@Override
	public final int getCount() {
		return imageIds.length;
	}

	@Override
	public final Object getItem(final int pos) {
		return null;
	}

	@Override
	public final long getItemId(final int pos) {
		return pos;
	}

}
