/*
 * Robolectric tests for WelcomeActivity's buttons and the permission flow. With write access,
 * Blend and Mix open their editors and Double exposure asks for a pick with code 113. Without it,
 * a tap requests the permission with code 112 and opens the screen only after a grant. A refusal
 * shows a dialog whose Settings button opens the app's details. A picked photo goes to CropImage
 * with code 114, and the crop result opens EraserActivity with the same path. nextScreen reads the
 * started intents that Robolectric records.
 */
package com.belbera.photo.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import eu.janmuller.android.simplecropimage.CropImage;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private WelcomeActivity activity;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadow = shadowOf(activity);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
	}

	private String nextScreen() {
		final Intent intent = shadow.getNextStartedActivity();
		// null means no screen was started since the last read.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void withStorageEachButtonOpensItsEditor() {
		// With write access granted, taps skip the permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		tap(R.id.btn_blendmode);
		assertEquals(PhotoBlendActivity.class.getName(), nextScreen());
		tap(R.id.btn_mixmode);
		assertEquals(PhotoMixActivity.class.getName(), nextScreen());
		tap(R.id.btn_double_exposure);
		final ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(113, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
	}

	@Test
	public void withoutWritableStorageATapAsksAndAGrantOpens() {
		// Only read access is granted, so the missing write access makes the tap ask.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		tap(R.id.btn_mixmode);
		assertEquals(112, shadow.getLastRequestedPermission().requestCode);
		assertEquals(WRITE, shadow.getLastRequestedPermission().requestedPermissions[0]);
		// The request is shown by the system's own screen; no editor opens yet.
		assertNull(shadow.getNextStartedActivity().getComponent());

		// The test plays the grant back as if the system screen returned it.
		activity.onRequestPermissionsResult(112, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(PhotoMixActivity.class.getName(), nextScreen());
	}

	@Test
	public void refusedStorageShowsTheDialog() {
		// No permission is granted in this test, so the tap asks first.
		tap(R.id.btn_blendmode);
		// Clearing the request's intent lets the later null check see only what comes after.
		shadow.clearNextStartedActivities();
		activity.onRequestPermissionsResult(112, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancel closes the dialog and opens nothing.
		dialog.findViewById(R.id.btn_permission_dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(nextScreen());

		// After a refusal the next tap explains first, and its Settings opens this app's details.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
		tap(R.id.btn_blendmode);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_permission_dialog_setting).performClick();
		final Intent settings = shadow.getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The details screen is aimed at this app's own package.
		assertEquals(Uri.parse("package:com.belbera.photo.blender"), settings.getData());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pickedPhotoIsCroppedThenErased() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		tap(R.id.btn_double_exposure);
		// The picked photo is 60 x 40, which is not square.
		final File photo = EraserActivityTest.writePhoto(60, 40);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));

		final ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals(114, crop.requestCode);
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		final String path = crop.intent.getStringExtra(CropImage.IMAGE_PATH);
		// The cropper works on the shared WelcomeActivity.imageFile.
		assertEquals(WelcomeActivity.imageFile.getPath(), path);
		// Equal aspect values ask for a square crop.
		assertEquals(3, crop.intent.getIntExtra(CropImage.ASPECT_X, 0));
		assertEquals(3, crop.intent.getIntExtra(CropImage.ASPECT_Y, 0));

		final ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImage.class, crop.intent).create().get());
		// Once the cropper is created, the image at the path is 40 px wide, the shorter side of
		// the 60 x 40 photo.
		assertEquals(40, BitmapFactory.decodeFile(path).getWidth());
		// The cropper's own result code and intent are handed back to the welcome screen.
		shadow.receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());
		final Intent eraser = shadow.getNextStartedActivity();
		assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
		// The eraser gets the cropped file's path under mImageUri, the same extra that
		// EraserActivityTest.startEraser uses.
		assertEquals(path, eraser.getStringExtra("mImageUri"));
	}

	@Test
	public void cancelledPickOrCropOpensNothing() {
		// Neither a cancelled pick nor a crop result with an empty intent may start anything.
		activity.onActivityResult(113, Activity.RESULT_CANCELED, null);
		activity.onActivityResult(114, Activity.RESULT_OK, new Intent());
		assertNull(shadow.getNextStartedActivity());
		assertNull(shadow.getNextStartedActivityForResult());
	}
}
