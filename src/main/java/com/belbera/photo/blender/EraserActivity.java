/*
 * Lets the user erase or restore parts of one image, then hands the result on to the
 * double-exposure screen. onCreate sizes the work area, picks a temp file on external storage or
 * in internal files, and starts ImageLoadTask with the file path from the "mImageUri" extra. That
 * task decodes a downsampled bitmap in the background and places an UndoCanvas inside the
 * ZoomLayout. The buttons switch between zoom, erase and restore modes on the shared canvas. Done
 * runs SaveTask, which snapshots the zoom container to the temp PNG, copies it to a numbered file
 * and opens DoubleExposureActivity; onDestroy deletes both files.
 */
package com.belbera.photo.blender;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.belbera.photo.blender.utils.ActivityHelper;
import com.belbera.photo.blender.utils.BitmapScaler;
import com.belbera.photo.blender.utils.ZoomLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EraserActivity extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private RelativeLayout mainLayout;
    /**
     * Pixel sizes of the default display; canvasHeight is the screen height less 160dp and bounds
     * both the work area and the scaled image.
     */
    private int screenWidth, screenHeight, canvasHeight;
    private float brushSize;
    private SeekBar brushSizeSeekBar;
    /**
     * Mutable copy of the loaded image; Refresh passes it to the canvas again, and onDestroy
     * recycles it.
     */
    private Bitmap resultBitmap;
    private ZoomLayout zoomContainer;
    UndoCanvas canvas;
    private SharedPreferences preferences;
    /**
     * storageState is read once in onCreate and reused in saveImage, so both files go to the same
     * place: the external temp folder when mounted, otherwise internal files.
     */
    String storageRoot, storageState;
    /**
     * eraseTempFile receives the PNG snapshot; savedFile is the numbered copy, and it is null when
     * the copy fails.
     */
    File eraseTempFile, savedFile;
    /**
     * Set to the newest instance in onCreate and returned by getInstance.
     */
    static EraserActivity instance;
    private ActivityHelper helper;
    /**
     * Static and null until a SaveTask is constructed, which sets the file-name prefix.
     */
    public static String savedFilePrefix = null;
    ImageView previewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        instance = this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Create files
        storageRoot = Environment.getExternalStorageDirectory().toString();
        // Creates the app-name folder too when it is missing, as on a first run.
        new File(storageRoot + "/" + getString(R.string.app_name) + "/" + "temp").mkdirs();
        storageState = Environment.getExternalStorageState();
        // The temp file goes into the app's folder on external storage only when that storage is
        // mounted; otherwise it goes into the app's internal files directory.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            eraseTempFile = new File(storageRoot + "/"
                    + getString(R.string.app_name) + "/" + "temp", "erase_1.jpg");
        } else {
            eraseTempFile = new File(getFilesDir(), "erase_1.jpg");
        }
        try {
            // createNewFile returns false when the file already exists; an IOException is only
            // printed and setup continues.
            eraseTempFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        helper = new ActivityHelper(this);

        AdView admobView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobView.loadAd(adRequest);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        mainLayout = findViewById(R.id.mlayout);

        zoomContainer = findViewById(R.id.mainContainer);
        // The screen opens in zoom mode: zooming on, drawing off, until a tool button changes the
        // mode.
        zoomContainer.setZoomEnabled(true);

        brushSizeSeekBar = findViewById(R.id.brushSizeSeekbar);
        brushSizeSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.btnSketch).setOnClickListener(this);
        findViewById(R.id.btnRedo).setOnClickListener(this);
        findViewById(R.id.btnUndo).setOnClickListener(this);
        findViewById(R.id.btnRefresh).setOnClickListener(this);
        findViewById(R.id.btnSetting).setOnClickListener(this);
        findViewById(R.id.btnZoom).setOnClickListener(this);
        findViewById(R.id.doneBtn).setOnClickListener(this);

        previewImage = new ImageView(this);
        previewImage.setImageBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.eraser));

        // Example: at density 2.0, 160dp is 320px, so a 1920px-high screen gives a 1600px canvas
        // height.
        canvasHeight = (int) (screenHeight - TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 160, getResources()
                .getDisplayMetrics()));
        canvas = new UndoCanvas(this);
        canvas.setDrawingEnabled(false);
        // The default brush radius is 20dp, converted to pixels for the current density.
        brushSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                .getDisplayMetrics());
        canvas.setBrushRadius(brushSize);

        // The patterned background layout is exactly screenWidth by canvasHeight, centred in its
        // parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                screenWidth, canvasHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.addRule(RelativeLayout.END_OF);
        mainLayout.setLayoutParams(lp);
        mainLayout.setBackgroundResource(R.drawable.pattern_cute_1);

        // Load the image to edit
        String imageUri = getIntent().getStringExtra("mImageUri");
        // Without the extra, nothing is loaded and the canvas is never added to the container.
        if (imageUri != null) {
            new ImageLoadTask(imageUri).execute();
        }

        // The zoom container fills its parent until SaveTask resizes it to the size of the
        // snapshot.
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.addRule(RelativeLayout.END_OF);
        zoomContainer.setLayoutParams(lp);
    }

    public static EraserActivity getInstance() {
        return instance;
    }

    /**
     * Copies the file byte by byte through a 1 KB buffer; both streams are closed even if read or
     * write throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, so the loop stops there; each pass writes only
                // the len bytes that were just read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    // Task to load the image into the canvas
    private final class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
        private ProgressDialog progressDialog;
        String imagePath;
        /**
         * Holds the scaled bitmap between the background thread and onPostExecute, which recycles
         * it after copying.
         */
        Bitmap sourceBitmap = null;
        Animation fadeInAnimation;

        public ImageLoadTask(String path) {
            imagePath = path;
            fadeInAnimation = AnimationUtils.loadAnimation(
                    getBaseContext(), R.anim.fade_in1);
        }

        @Override
        protected final Bitmap doInBackground(Object... params) {
            // The first decode reads only the dimensions and allocates no pixels.
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, op);

            int photoWidth = op.outWidth;
            int photoHeight = op.outHeight;

            // The sample size doubles until both sides are at most 1000. Example: 3000x2000
            // becomes 1500x1000 with factor 2, and then 750x500 with factor 4.
            int scaleFactor = 1;
            while (photoWidth > 1000 || photoHeight > 1000) {
                photoWidth /= 2;
                photoHeight /= 2;
                scaleFactor *= 2;
            }

            op = new BitmapFactory.Options();
            // A fresh Options object, so inJustDecodeBounds is false and the second decode returns
            // pixels at 1/scaleFactor of the size.
            op.inSampleSize = scaleFactor;

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, op);
            // An unreadable or unsupported file decodes to null; onPostExecute then closes the screen.
            if (bitmap == null) {
                return null;
            }
            // Scales to fit screenWidth by canvasHeight, the same box mainLayout was given.
            sourceBitmap = BitmapScaler.scaleBitmap(bitmap,
                    screenWidth, canvasHeight, BitmapScaler.CropMode.FIT);
            return sourceBitmap;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EraserActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();

        }

        @Override
        protected final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result == null) {
                progressDialog.dismiss();
                Toast.makeText(EraserActivity.this, "Can't open this image", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The true argument makes the copy mutable; this copy becomes resultBitmap, so the
            // scaled source can be recycled below.
            resultBitmap = result.copy(result.getConfig(), true);
            canvas.startAnimation(fadeInAnimation);

            canvas.setBitmap(resultBitmap);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            // The canvas is attached only after a successful load, so the container stays empty
            // while loading.
            zoomContainer.addView(canvas);
            canvas.setLayoutParams(lp);

            if (sourceBitmap != null) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    // Task to save the erase applied image
    public final class SaveTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        Bitmap canvasBitmap = null;

        public SaveTask() {
            savedFilePrefix = "img_bgchanger";
        }

        @Override
        protected final Void doInBackground(Void... arg0) {
            return saveImage();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EraserActivity.this);
            progressDialog.setMessage("Saving...");
            progressDialog.show();

            // The drawing cache captures the zoom container as shown, with its background, canvas
            // and current zoom, and that becomes the saved image.
            zoomContainer.setDrawingCacheEnabled(true);
            canvasBitmap = zoomContainer.getDrawingCache(true);
            try {
                FileOutputStream fos = new FileOutputStream(eraseTempFile);
                // PNG is lossless, so the quality value 90 has no effect.
                canvasBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The container is pinned to the snapshot's size and centred, replacing the
            // match-parent params from onCreate.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    canvasBitmap.getWidth(), canvasBitmap.getHeight());
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            zoomContainer.setLayoutParams(lp);
            zoomContainer.setDrawingCacheEnabled(false);

            // The cache bitmap is recycled only after its width and height have been read above.
            if (canvasBitmap != null) {
                canvasBitmap.recycle();
                canvasBitmap = null;
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // savedFile is null only when copyFile threw in saveImage.
            if (savedFile == null) {
                Toast.makeText(EraserActivity.this, "Saving failed", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent exposureIntent = new Intent(EraserActivity.this,
                    DoubleExposureActivity.class);
            startActivity(exposureIntent);
            // The helper is released before finish; onResume calls into it only while it is not
            // null.
            helper.release();
            finish();
        }

        private Void saveImage() {
            // The counter is bumped before saving, so each save gets a new name. Example: count 4
            // is stored as 5, and the file is img_bgchanger5.png.
            int savedCount = preferences.getInt("count", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("count", savedCount + 1);
            // commit writes synchronously, which is acceptable here because saveImage runs off the
            // UI thread.
            editor.commit();
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                savedFile = new File(storageRoot + "/"
                        + getString(R.string.app_name) + "/" + "temp/"
                        + savedFilePrefix + (savedCount + 1) + ".png");
                try {
                    // Opening the stream creates or truncates the target before copyFile writes
                    // it.
                    new FileOutputStream(savedFile).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // In internal storage the name is the prefix alone, with no number or extension,
                // so each save there overwrites the same file.
                savedFile = new File(getFilesDir(), savedFilePrefix);
            }

            try {
                copyFile(eraseTempFile, savedFile);
            } catch (IOException e1) {
                e1.printStackTrace();
                // No saved file: onPostExecute says so and stays on this screen.
                savedFile = null;
            }

            return null;
        }
    }

    /**
     * Returns the three mode buttons to their normal images before the pressed one is highlighted.
     */
    private void resetButtonBackgrounds() {
        findViewById(R.id.btnSketch).setBackgroundResource(
                R.drawable.btn_eraser);
        findViewById(R.id.btnUndo).setBackgroundResource(
                R.drawable.btn_undo);
        findViewById(R.id.btnZoom).setBackgroundResource(
                R.drawable.btn_zoom);
    }

    @Override
    public void onClick(View v) {
        // Sketch, Undo and Zoom set the canvas mode; Redo and Refresh act on the canvas without
        // changing the mode.
        switch (v.getId()) {
            case R.id.btnSketch:
                resetButtonBackgrounds();
                findViewById(R.id.btnSketch).setBackgroundResource(
                        R.drawable.btn_eraser_hover);
                findViewById(R.id.btnSketch).setSelected(true);
                findViewById(R.id.panelSetting).setVisibility(View.GONE);
                // Zooming is turned off while drawing, so touches go to the canvas instead of
                // panning.
                zoomContainer.setZoomEnabled(false);
                canvas.setDrawingEnabled(true);
                // Sketch mode draws with restoreMode off; the Undo button turns on restoreMode below.
                canvas.restoreMode = false;
                break;

            case R.id.btnZoom:
                resetButtonBackgrounds();
                findViewById(R.id.btnZoom).setBackgroundResource(
                        R.drawable.btn_zoom_hover);
                zoomContainer.setZoomEnabled(true);
                canvas.setDrawingEnabled(false);
                canvas.restoreMode = false;
                break;

            case R.id.btnSetting:
                // Only this button shows the settings panel; Sketch, Undo, Redo and Refresh hide
                // it again.
                findViewById(R.id.panelSetting).setVisibility(
                        View.VISIBLE);
                break;

            case R.id.btnUndo:
                resetButtonBackgrounds();
                findViewById(R.id.btnUndo).setBackgroundResource(
                        R.drawable.btn_undo_hover);
                findViewById(R.id.panelSetting).setVisibility(View.GONE);
                // This button calls undo once and also switches the canvas to drawing with
                // restoreMode on.
                canvas.undo();

                zoomContainer.setZoomEnabled(false);
                canvas.setDrawingEnabled(true);
                canvas.restoreMode = true;
                break;

            case R.id.btnRedo:
                findViewById(R.id.panelSetting).setVisibility(View.GONE);
                // Redo leaves the current mode and button highlight unchanged.
                canvas.redo();
                break;

            case R.id.btnRefresh:
                resetButtonBackgrounds();
                findViewById(R.id.panelSetting).setVisibility(View.GONE);
                // Reloads the first loaded image into the canvas; the highlight is cleared but the
                // drawing and zoom flags stay as they were.
                canvas.setBitmap(resultBitmap);
                break;

            case R.id.doneBtn:
                // Each tap starts a new task, and each save increments the counter.
                new SaveTask().execute();
                break;

            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.brushSizeSeekbar:
                // The seek bar value is taken as dp and converted to pixels. Example: progress 30
                // at density 3.0 gives a 90px radius.
                brushSize = progress;
                canvas.setBrushRadius(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, brushSize, getResources()
                        .getDisplayMetrics()));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDestroy() {
        // Both the temp snapshot and the numbered copy are deleted when the activity is destroyed,
        // including after SaveTask's finish.
        if (eraseTempFile.exists()) {
            eraseTempFile.delete();
            eraseTempFile = null;
        }
        if (savedFile != null) {
            if (savedFile.exists()) {
                savedFile.delete();
                savedFile = null;
            }
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (helper != null) {
            helper.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
