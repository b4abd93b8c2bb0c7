/*
 * Shows a photo with an effect applied and saves what is on screen. onCreate builds the view,
 * gives the gallery a ThumbnailAdapter made with galleryMode(), and ends by calling loadPhoto().
 * By default that opens the image picker, and onActivityResult scales the chosen image to fit the
 * screen before storing and showing it. Each thumbnail tap builds a new bitmap from photo with
 * applyEffect(position), and Save writes that bitmap. Subclasses override galleryMode, loadPhoto
 * and applyEffect.
 */
package com.belbera.photo.blender;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.belbera.photo.blender.utils.BitmapScaler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Blend screen: a picked photo with one of the blend icons screened over it. The Mix and Double
 * exposure screens extend it and change the icons, the photo's source and the effect.
 */
public class PhotoBlendActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * photo is the unedited source that each effect starts from, so effects never stack; shown is
	 * the bitmap on screen and the one Save writes.
	 */
	Bitmap photo, shown;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		imageView = findViewById(R.id.editorImage);
		final Gallery gallery = findViewById(R.id.gallery);
		// The mode chooses which icon set the gallery lists; Mix returns 1 and Double exposure
		// returns 6.
		gallery.setAdapter(new ThumbnailAdapter(this, galleryMode()));
		gallery.setOnItemClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		// It is called last because a subclass may call show() at once, and show() needs imageView
		// already found.
		loadPhoto();
	}

	int galleryMode() {
		return 3;
	}

	void loadPhoto() {
		final Intent pickIntent = new Intent(Intent.ACTION_PICK);
		pickIntent.setType("image/*");
		// The code 113 is checked in onActivityResult, which ignores any other code and any
		// cancelled pick.
		startActivityForResult(pickIntent, 113);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 113 && resultCode == RESULT_OK) {
			try {
				final InputStream in = getContentResolver().openInputStream(data.getData());
				final DisplayMetrics metrics = getResources().getDisplayMetrics();
				// The image keeps its aspect ratio at the largest size that fits the screen; a 200
				// x 100 photo on a screen 320 wide and at least 160 high becomes 320 x 160.
				photo = BitmapScaler.scaleBitmap(BitmapFactory.decodeStream(in), metrics.widthPixels,
						metrics.heightPixels, BitmapScaler.CropMode.FIT);
				in.close();
				show(photo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * photo and shown are kept in step here so Save works before any thumbnail is tapped.
	 */
	void show(final Bitmap bitmap) {
		shown = bitmap;
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps that come before a photo has loaded do nothing.
		if (photo != null) {
			show(applyEffect(position));
		}
	}

	Bitmap applyEffect(final int position) {
		// The work is done on a mutable ARGB_8888 copy, so photo stays untouched and every tap
		// starts again from the unblended photo.
		final Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
		final Paint paint = new Paint();
		// Screen blends each channel as a + b - a*b/255, which only lightens; a red channel of 255
		// stays 255 under any icon.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		drawStretched(new Canvas(result), OverlayResources.blendModeIcons[position], paint);
		return result;
	}

	/**
	 * The resource is decoded on every call and stretched over the whole canvas with no regard to
	 * its aspect ratio; a null paint draws it plainly over what is there.
	 */
	void drawStretched(final Canvas canvas, final int drawableId, final Paint paint) {
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), drawableId), null,
				new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
	}

	/** Save: writes what is shown as a PNG in the app's folder, as EraserActivity does. */
	@Override
	public void onClick(View v) {
		if (shown == null) {
			return;
		}
		// If external storage is mounted, the file goes in a folder named after the app; otherwise
		// it goes in internal files.
		final File folder = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name))
				: getFilesDir();
		// If the folder can't be made, the FileOutputStream below throws an IOException, and the
		// catch takes it.
		folder.mkdirs();
		final File file = new File(folder, "img_" + System.currentTimeMillis() + ".png");
		try {
			final FileOutputStream out = new FileOutputStream(file);
			shown.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The toast shows the full path; the tests read it back to decode the saved file.
			Toast.makeText(this, file.getPath(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
