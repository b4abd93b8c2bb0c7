/*
 * Sets the keep-screen-on window flag as soon as it is built. release() clears the flag and
 * onResume() sets it again, so it stays on until release is called.
 */
package com.belbera.photo.blender.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps its activity's screen on while it shows.
 */
public final class ActivityHelper {

	private final Activity activity;

	public ActivityHelper(final Activity activity) {
		this.activity = activity;
		onResume();
	}

	public void onResume() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void release() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
