/*
 * Drives the camera screen through Robolectric's shadow camera. It registers one back camera at 90
 * degrees, opens the screen from the main screen's button and fires the surface callbacks by hand.
 * It then checks the upright preview, a saved JPEG, release on pause and finish on back.
 */
package com.victor.fonebud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelsanix.fonebud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The camera screen, opened from the main screen's camera button. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	@Test
	public void previewRunsUprightShutterSavesAJpegAndBackCloses() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// The activity opens only a back camera, so this entry is the camera it finds.
		ShadowCamera.addCameraInfo(0, back);
		ActivityController<CameraActivity> controller =
				AppHost.follow(AppHost.launch().get(), R.id.button_camera_main, CameraActivity.class);
		CameraActivity activity = controller.get();

		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) activity.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
		// The fake holder does not call surfaceCreated on its own. The test calls it to meet the
		// preview's second condition.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Read by reflection because the activity keeps its camera private.
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		ShadowCamera shadowCamera = shadowOf(camera);
		assertTrue(shadowCamera.isPreviewing());
		assertSame(holder, shadowCamera.getPreviewDisplay());
		assertEquals(90, shadowCamera.getDisplayOrientation());
		assertEquals(90, shadowOf(camera.getParameters()).getRotation());

		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		activity.findViewById(R.id.imageButton_camera_picker).performClick();
		// Expects exactly one file, so the JPEG callback must have run before performClick
		// returns.
		File[] saved = pictures.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		// True again because the callback restarts the preview after saving.
		assertTrue(shadowCamera.isPreviewing());

		controller.pause();
		assertTrue(shadowCamera.isReleased());
		// Resume opens a camera again before the back button is checked.
		controller.resume();
		activity.findViewById(R.id.imageButton_camera_bar_top_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
