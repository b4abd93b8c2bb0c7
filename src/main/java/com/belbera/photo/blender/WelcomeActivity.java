/*
 * Start screen with three buttons, each of which stores a mode in the static pendingMode and then
 * checks storage permission. Once write access is granted, or on releases before M,
 * openSelectedEditor either starts the blend or mix screen or, for double exposure, opens the
 * image picker. A picked image is copied into the static imageFile, cropped square by CropImage,
 * and the cropped path is handed to EraserActivity. The request codes 112 (permission), 113 (pick)
 * and 114 (crop) link each request to its handler.
 */
package com.belbera.photo.blender;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class WelcomeActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds 121, 122 or 123, set by onClick and read later by openSelectedEditor, possibly after
	 * the permission callback.
	 */
	static int pendingMode;
	Intent pickIntent;
	/**
	 * Shared target for the picked image. It is written on pick, and its path is given to
	 * CropImage.
	 */
	static File imageFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		//Creating Temp file for crop operation
		String sdcardPath = Environment.getExternalStorageDirectory().toString();
		new File(sdcardPath +"/" +getString(R.string.app_name)+"/temp").mkdirs();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			imageFile = new File(sdcardPath + "/" + getString(R.string.app_name) +"/temp/","img_temp.jpg");
		} else {
			imageFile = new File(getFilesDir(), "img_temp.jpg");
		}
		// A failure here is only printed. The copy in onActivityResult opens the file again
		// anyway.
		try {
			imageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		final AdView adView = findViewById(R.id.adView);
		final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
		
		findViewById(R.id.btn_blendmode).setOnClickListener(this);
		findViewById(R.id.btn_mixmode).setOnClickListener(this);
		findViewById(R.id.btn_double_exposure).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		// Each button records its mode before the permission check, because the check may finish
		// later in onRequestPermissionsResult.
		switch(v.getId()){
		case R.id.btn_blendmode:
			pendingMode = 121;
			checkStoragePermission();
			break;
		case R.id.btn_mixmode:
			pendingMode = 122;
			checkStoragePermission();
			break;
		case R.id.btn_double_exposure:
			pendingMode = 123;
			checkStoragePermission();
			break;
		}
	}
	
	private void checkStoragePermission(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // WRITE_EXTERNAL_STORAGE is checked and requested, as the picked image is written to
            // the external temp file; it also grants reading.
            int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (write != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //if yes it shows user a dialog explaining the use of the requested permission (you need to explain what do you do with them)
                    //another option can be toast with appropriate message
                    showPermissionDialog();

                } else {
                    //else which means the first time request is made
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            112);
                }
            } else{
				openSelectedEditor();
            }
        } else {
            // Before Marshmallow permissions are granted at install time
			openSelectedEditor();
        }
	}
	private void openSelectedEditor(){
		// Reads the stored mode, so a direct call and a call from the permission callback open the
		// same screen. Any other value does nothing.
		switch (pendingMode) {
		case 121:
			startActivity(new Intent(WelcomeActivity.this, PhotoBlendActivity.class));
			break;
		case 122:
			startActivity(new Intent(WelcomeActivity.this, PhotoMixActivity.class));
			break;
		case 123:
			pickIntent = new Intent(Intent.ACTION_PICK);
			pickIntent.setType("image/*");
			startActivityForResult(pickIntent, 113);
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Both entries default to granted, so a permission missing from the callback arrays reads
		// as granted. For example, empty arrays leave WRITE_EXTERNAL_STORAGE at granted, and the
		// editor opens.
		HashMap<String,Integer> permissionResults = new HashMap<String, Integer>();
		permissionResults.put(Manifest.permission.CAMERA,PackageManager.PERMISSION_GRANTED);
		permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,PackageManager.PERMISSION_GRANTED);
		
		for (int i = 0; i < permissions.length; i++)
			permissionResults.put(permissions[i], grantResults[i]);
		
		switch (requestCode) {
	        case 112:
	        	if(permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
	        		openSelectedEditor();
	        	} else{
	        		// A refusal shows the settings dialog instead of asking again.
	        		showPermissionDialog();
	        	}
	            return;
	        default:
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	private void showPermissionDialog(){
		final Dialog dialog = new Dialog(WelcomeActivity.this, R.style.alert_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_alert_dialog);
		// The dialog is not cancelable, so only its two buttons close it.
		dialog.setCancelable(false);
		dialog.findViewById(R.id.btn_permission_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.btn_permission_dialog_setting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the system details screen for this app's own package, where the user can
				// grant the permission by hand.
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				dialog.cancel();
			}
		});
		dialog.show();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Only RESULT_OK results are handled. A cancelled pick or crop does nothing, and super is
		// not called either.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 113:
				try {
					// Any failure while copying is shown to the user, and no crop screen is started.
					final InputStream imageStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
					// The nested finally blocks close the output before the input, even when the
					// copy throws.
					try {
						final FileOutputStream outStream = new FileOutputStream(imageFile);
						try {
							copyStream(imageStream, outStream);
						} finally {
							outStream.close();
						}
					} finally {
						imageStream.close();
					}

					final Intent intent = new Intent(WelcomeActivity.this, CropImage.class);
					intent.putExtra(CropImage.IMAGE_PATH, imageFile.getPath());
					intent.putExtra(CropImage.SCALE, true);
					// An aspect of 3 by 3 asks CropImage for a square crop.
					intent.putExtra(CropImage.ASPECT_X, 3);
					intent.putExtra(CropImage.ASPECT_Y, 3);
					startActivityForResult(intent, 114);
				} catch (final Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Can't open this image", Toast.LENGTH_SHORT).show();
				}
				break;
			case 114:
				// If no path comes back, the method returns before calling super.
				String path = imageReturnedIntent.getStringExtra(CropImage.IMAGE_PATH);
				if (path == null) {
					return;
				}
				Intent eraserIntent = new Intent(WelcomeActivity.this,EraserActivity.class);
				eraserIntent.putExtra("mImageUri", path);
				startActivity(eraserIntent);
			// Case 114 has no break and falls into default, which only breaks, so super is still
			// reached.
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		}
	}
   
	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1, writing only the count read each
	 * time. For example, a 2500-byte image is written as 1024, 1024 and 452 bytes.
	 */
	private static void copyStream(final InputStream input, final OutputStream output) throws IOException {
		final byte[] buffer = new byte[1024];
		int read;
		while ((read = input.read(buffer)) != -1)
			output.write(buffer, 0, read);
    }
}
