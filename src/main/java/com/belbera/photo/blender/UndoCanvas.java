package com.belbera.photo.blender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a photo centred and lets strokes erase it to transparent, or, in restoreMode, paint the
 * original back. Each stroke can be undone and redone; the given bitmap is never drawn into.
 */
public class UndoCanvas extends View {

	/** false: a stroke erases the photo; true: a stroke paints the original photo back. */
	public boolean restoreMode;
	/**
	 * Off until setDrawingEnabled(true), so touches pass through.
	 */
	private boolean drawingEnabled;
	private float brushRadius;
	/**
	 * Strokes draw only into edited; it can always be rebuilt from original plus the strokes.
	 */
	private Bitmap original, edited;
	private Canvas editCanvas;
	/**
	 * strokes is the applied history, oldest first; undone is a stack whose last entry is redone
	 * first.
	 */
	private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	private final ArrayList<Stroke> undone = new ArrayList<Stroke>();
	private Stroke current;

	private static final class Stroke {
		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public UndoCanvas(final Context context) {
		super(context);
	}

	/**
	 * Must be called before any touch or draw, since edited and editCanvas are unset until then.
	 * The history is cleared, so undo never reaches an earlier photo.
	 */
	public void setBitmap(final Bitmap bitmap) {
		original = bitmap;
		strokes.clear();
		undone.clear();
		edited = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		editCanvas = new Canvas(edited);
		replay();
	}

	public void setBrushRadius(final float radius) {
		brushRadius = radius;
	}

	public void setDrawingEnabled(final boolean enabled) {
		drawingEnabled = enabled;
	}

	public void undo() {
		if (!strokes.isEmpty()) {
			// A stroke can't be taken off the pixels, so the bitmap is rebuilt from original.
			undone.add(strokes.remove(strokes.size() - 1));
			replay();
		}
	}

	public void redo() {
		if (!undone.isEmpty()) {
			// The redone stroke is the last one, so it is drawn over what is shown now.
			final Stroke stroke = undone.remove(undone.size() - 1);
			strokes.add(stroke);
			editCanvas.drawPath(stroke.path, stroke.paint);
			invalidate();
		}
	}

	private void replay() {
		// Cleared to transparent first so pixels erased by the removed stroke don't stay erased.
		edited.eraseColor(0);
		editCanvas.drawBitmap(original, 0, 0, null);
		for (final Stroke stroke : strokes) {
			editCanvas.drawPath(stroke.path, stroke.paint);
		}
		invalidate();
	}

	/**
	 * Offset that centres edited in the view; a view 310 high with a bitmap 160 high gives a top
	 * of 75.
	 */
	private float left() {
		return (getWidth() - edited.getWidth()) / 2f;
	}

	private float top() {
		return (getHeight() - edited.getHeight()) / 2f;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!drawingEnabled) {
			return false;
		}
		// Touches are moved into bitmap coordinates so strokes land under the finger.
		final float x = event.getX() - left(), y = event.getY() - top();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current = new Stroke();
			current.paint.setStyle(Paint.Style.STROKE);
			current.paint.setStrokeCap(Paint.Cap.ROUND);
			current.paint.setStrokeJoin(Paint.Join.ROUND);
			current.paint.setStrokeWidth(brushRadius * 2);
			if (restoreMode) {
				// The shader sits at the bitmap's origin, so each painted pixel takes the
				// original's pixel at the same place, and SRC replaces the erased one.
				current.paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
				current.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			} else {
				current.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			}
			current.path.moveTo(x, y);
			// The zero-length segment makes a plain tap leave a round dot.
			current.path.lineTo(x, y);
			strokes.add(current);
			// A new stroke drops the redo stack, as redoing past it would reorder history.
			undone.clear();
			break;
		case MotionEvent.ACTION_MOVE:
			current.path.lineTo(x, y);
			break;
		default:
			// Up and other actions add nothing; the stroke is already drawn.
			return true;
		}
		// Drawing the whole stroke again gives the same pixels, so each move only adds its part.
		editCanvas.drawPath(current.path, current.paint);
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		canvas.drawBitmap(edited, left(), top(), null);
	}
}
