/*
 * Checks the main screen as started from the launcher: what it shows, the service command it
 * sends, its media button registration, and the screen and request code behind each button. It
 * also checks the two web pages and how back, key presses and destroy behave. Each test starts
 * MainActivity through AppHost.launch, with the SMS provider in place.
 */
package com.victor.fonebud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelsanix.fonebud.R;
import com.victor.service.FonebudService;
import com.victor.service.MediaButtonReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The README's start: the launcher screen, its service, and a screenshot. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launcherShowsMainScreenAndStartsService() throws Exception {
		// With NATIVE graphics mode set above, drawing the decor view produces real pixels for the
		// screenshot.
		ActivityController<MainActivity> controller = AppHost.launch().visible();
		MainActivity activity = controller.get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_power_main).getVisibility());
		assertEquals("@2016 fonebud", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());

		// peek leaves the intent queued, so runStartedService below still receives it.
		Intent service = shadowOf(AppHost.app()).peekNextStartedService();
		assertEquals(FonebudService.class.getName(), service.getComponent().getClassName());
		assertEquals("create", service.getStringExtra("command"));
		// The service starts from the very intent the screen sent. idle then runs whatever it
		// posted to the main looper.
		AppHost.runStartedService();
		AppHost.idle();

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Written under target/, relative to the working directory. A non-empty file shows that
		// drawing and PNG encoding both worked.
		File png = new File("target/main_screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
	}

	/** MediaButtonReceiver gets the media buttons while the main screen lives. */
	@Test
	public void mediaButtonsReachTheReceiver() throws Exception {
		AppHost.launch();
		Intent media = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.setComponent(new ComponentName(AppHost.app(), MediaButtonReceiver.class));
		// FLAG_NO_CREATE returns an existing matching PendingIntent or null. A non-null result
		// shows the screen created a broadcast PendingIntent for this intent.
		PendingIntent registered = PendingIntent.getBroadcast(AppHost.app(), 0, media,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		assertNotNull(registered);
		// What the system sends to the registered receiver on a media key.
		AppHost.app().sendBroadcast(media.putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
		// The broadcast is delivered on the main looper, so the receiver's log exists only after
		// idling.
		AppHost.idle();
		boolean logged = false;
		// Passes when any entry under the receiver's tag contains the key's name.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MediaButtonReceiver")) {
			logged |= item.msg.contains(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_MEDIA_NEXT));
		}
		assertTrue(logged);
	}

	/** Each button's screen and request code, and the two web addresses. */
	@Test
	public void buttonsOpenTheirScreensAndPages() {
		MainActivity activity = AppHost.launch().get();
		// Each row holds a button id, the screen it must open and the request code it must use.
		Object[][] screens = {
				{R.id.button_power_main, PowerActivity.class, 3},
				{R.id.button_setting_main, SettingActivity.class, 4},
				{R.id.button_camera_main, CameraActivity.class, 2},
				{R.id.button_notify_main, NotificActivity.class, 1}};
		for (Object[] screen : screens) {
			activity.findViewById((Integer) screen[0]).performClick();
			// Intents are taken in click order, so each row is matched with its own click.
			IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(((Class<?>) screen[1]).getName(), started.intent.getComponent().getClassName());
			assertEquals(screen[2], started.requestCode);
		}
		activity.findViewById(R.id.button_main_user).performClick();
		// The account button starts a VIEW intent with a web address instead of opening one of the
		// app's screens.
		Intent user = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, user.getAction());
		assertEquals(Uri.parse("http://app-vendor.example/account/login"), user.getData());
		activity.findViewById(R.id.button_main_home).performClick();
		assertEquals(Uri.parse("http://app-vendor.example"), shadowOf(activity).getNextStartedActivity().getData());
	}

	/** Back leaves the app to the home screen and the service running; destroying stops it. */
	@Test
	public void backGoesHomeKeysAreConsumedAndDestroyStopsTheService() {
		ActivityController<MainActivity> controller = AppHost.launch();
		MainActivity activity = controller.get();
		activity.onBackPressed();
		// Back starts the home screen instead of finishing, so the activity survives and no
		// service stop is recorded.
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(AppHost.app()).getNextStoppedService());

		// Volume up is consumed and returns true; an ordinary key falls through and returns false.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		// The stop is checked only after the full teardown through destroy.
		controller.pause().stop().destroy();
		assertEquals(FonebudService.class.getName(),
				shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
	}
}
