/*
 * Full-screen preview from the back camera on a SurfaceView, with a shutter and a back button. The
 * preview needs two things: a camera opened in onResume and a surface from surfaceCreated. Either
 * can come second, so both call startPreview, and startPreview returns until both hold. onPause
 * stops and releases the camera, and the next onResume opens it again. The bPreviewing flag lets
 * the shutter act only while the preview runs, until the JPEG callback restarts it. Moves to and
 * from the foreground go out as broadcasts on a fixed action with a SERVICE extra.
 */
package com.victor.fonebud;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pelsanix.fonebud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera screen: shows the back camera's preview, and the shutter saves a JPEG in the pictures
 * folder.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
	private static final String TAG = "CameraActivity";
	private Camera mCamera = null;
	private SurfaceHolder mHolder = null;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview does nothing while it is
	 * false.
	 */
	private boolean bSurfaceReady = false;
	// True while the preview runs. A shot stops the preview, so it is also false while a shot is
	// in flight.
	private boolean bPreviewing = false;
	/**
	 * One intent serves both broadcasts. Each send overwrites its SERVICE extra, so only the
	 * latest state goes out.
	 */
	private Intent intentSend = new Intent("com.phone.listener.action.MESSAGE");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		SurfaceView preview = findViewById(R.id.camera_preview);
		mHolder = preview.getHolder();
		mHolder.addCallback(this);

		findViewById(R.id.imageButton_camera_picker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A click before the preview runs, or while a shot is still being saved, does
				// nothing, so only one shot is ever in flight.
				if (mCamera != null && bPreviewing) {
					bPreviewing = false;
					mCamera.takePicture(null, null, jpegCallback);
				}
			}
		});
		findViewById(R.id.imageButton_camera_bar_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first back camera, as Camera.open() takes it. The screen is always portrait, so the
		// sensor's orientation is the angle that turns the preview and the photo upright.
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The mCamera == null test ends the loop at the first back camera. With no back camera
		// mCamera stays null, and startPreview returns at once.
		for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				mCamera = Camera.open(id);
				mCamera.setDisplayOrientation(info.orientation);
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setRotation(info.orientation);
				mCamera.setParameters(parameters);
			}
		}
		startPreview();
	}

	@Override
	protected void onPause() {
		// Cleared so the shutter does nothing until a new preview starts.
		bPreviewing = false;
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			// Back to null so that the next onResume runs its open loop again instead of skipping
			// it.
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		if (mCamera == null || !bSurfaceReady) {
			return;
		}
		try {
			// The holder is bound before startPreview. If this throws, bPreviewing stays false and
			// the shutter stays inert.
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			bPreviewing = true;
		} catch (IOException e) {
			Log.e(TAG, "preview: " + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		bSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera stays open; only the preview stops. The next surfaceCreated restarts it on
		// the same camera.
		bSurfaceReady = false;
		bPreviewing = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			// The time in milliseconds gives successive shots different names in the public
			// pictures folder.
			File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					// close runs even when write throws. Either failure is only logged, and the
					// preview below still restarts.
					out.close();
				}
				Log.e(TAG, "saved " + file.getPath());
			} catch (IOException e) {
				Log.e(TAG, "save: " + e);
			}
			// Taking a picture stops the preview; it starts again for the next shot, which ends this one.
			camera.startPreview();
			bPreviewing = true;
		}
	};

	@Override
	protected void applicationDidEnterForeground() {
		// Sent through the application context. Both overrides reuse intentSend and differ only in
		// the SERVICE value.
		intentSend.putExtra("SERVICE", "ENTER_FOREGROUND");
		this.getApplicationContext().sendBroadcast(intentSend);
	}

	@Override
	protected void applicationDidEnterBackground() {
		intentSend.putExtra("SERVICE", "ENTER_BACKGROUND");
		this.getApplicationContext().sendBroadcast(intentSend);
	}
}
