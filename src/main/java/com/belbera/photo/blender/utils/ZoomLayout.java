package com.belbera.photo.blender.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * While zoom is enabled, a pinch scales the content and a one-finger drag moves it, and touches do
 * not reach the child; while disabled, touches go to the child.
 */
public class ZoomLayout extends FrameLayout {

	private boolean zoomEnabled;
	private float scale = 1f, dx, dy, lastX, lastY;
	private final ScaleGestureDetector scaleDetector;

	public ZoomLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(final ScaleGestureDetector detector) {
				// Scale stays between 1 and 5, so content never shrinks below its laid-out size.
				scale = Math.max(1f, Math.min(5f, scale * detector.getScaleFactor()));
				return true;
			}
		});
	}

	public void setZoomEnabled(final boolean enabled) {
		zoomEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		// While enabled, every touch is taken from the child from its first event on.
		return zoomEnabled;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!zoomEnabled) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		// The finger that stays down after a pinch starts the drag anew.
		final int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		// Only one finger pans, so a pinch does not also move the content. Positions are in this
		// layout's own coordinates, so the content follows the finger 1:1 at any scale.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			dx += event.getX() - lastX;
			dy += event.getY() - lastY;
		}
		lastX = event.getX(index);
		lastY = event.getY(index);
		// All children share one scale and offset; they scale about their own pivot.
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.setScaleX(scale);
			child.setScaleY(scale);
			child.setTranslationX(dx);
			child.setTranslationY(dy);
		}
		return true;
	}
}
