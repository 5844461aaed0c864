/*
 * Drives the power alarm screen in Robolectric through the app's own host. open() follows the main
 * screen's power button, drag() feeds a real down-move-up gesture to the level picker, and
 * shownLevel() reads the level back from the picture on screen. Each test checks the same three
 * results of a change: the picture, the preference read through AppHost.pref, and the string
 * AppHost.nextSetting hands back. That string holds 3, then 0 for the on/off switch or 1 for the
 * level, then the value.
 */
package com.victor.fonebud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelsanix.fonebud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The power alarm screen, opened from the main screen's power button. */
@RunWith(RobolectricTestRunner.class)
public class PowerActivityTest {
	private ActivityController<PowerActivity> open() {
		return AppHost.follow(AppHost.launch().get(), R.id.button_power_main, PowerActivity.class);
	}

	private int shownLevel(Activity activity) {
		ImageView range = (ImageView) activity.findViewById(R.id.imageView_power_alarm_bg);
		// The level is the drawable's resource id minus that of power_0, so this holds only while
		// the power_N drawables have consecutive ids; level 3 means power_3 is shown.
		return shadowOf(range.getDrawable()).getCreatedFromResId() - R.drawable.power_0;
	}

	/** Drags the picker's line by dy pixels, as a finger on the screen would. */
	private void drag(View line, int dy) {
		int[] at = new int[2];
		line.getLocationInWindow(at);
		// Touches the line's centre in window coordinates, the coordinates the root view routes
		// events by.
		int x = at[0] + line.getWidth() / 2;
		int y = at[1] + line.getHeight() / 2;
		View root = line.getRootView();
		long now = SystemClock.uptimeMillis();
		// All three events go through the root, so the hierarchy routes them as it would a finger;
		// the 10 ms steps give each event a later time than the one before.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y + dy, 0));
		AppHost.idle();
	}

	@Test
	public void switchAndLevelPickerStoreAndSendTheirValues() {
		AppHost.setPref(PublicDefine.dLogId_device_power_alarm_level, 3);
		// Window focus is given before the level is read, since the picker is placed from it.
		ActivityController<PowerActivity> controller = open().windowFocusChanged(true);
		PowerActivity activity = controller.get();
		AppHost.idle();
		assertEquals(3, shownLevel(activity));

		activity.findViewById(R.id.include_power_a).findViewById(R.id.button_item_setting_switch).performClick();
		assertEquals(1, AppHost.pref(PublicDefine.dLogId_device_power_alarm_onoff));
		assertEquals("setting 3,0,1", AppHost.nextSetting());

		View line = activity.findViewById(R.id.imageView_power_alarm_line);
		// Moving down by one line height lowers the level by one step, from 3 to 2.
		drag(line, line.getHeight());
		assertEquals(2, shownLevel(activity));
		assertEquals(2, AppHost.pref(PublicDefine.dLogId_device_power_alarm_level));
		assertEquals("setting 3,1,2", AppHost.nextSetting());

		activity.onBackPressed();
		// Leaving by onBackPressed after a change finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void storedLevelIsShownWhenFocusComesBeforeTheFirstLayout() {
		AppHost.setPref(PublicDefine.dLogId_device_power_alarm_level, 3);
		MainActivity main = AppHost.launch().get();
		main.findViewById(R.id.button_power_main).performClick();
		// Builds the power screen by hand without visible(), so the focus below arrives before the
		// window's first layout.
		ActivityController<PowerActivity> controller = Robolectric.buildActivity(PowerActivity.class,
				shadowOf(main).getNextStartedActivity()).create().start().postCreate(null).resume();
		PowerActivity activity = controller.get();
		activity.onWindowFocusChanged(true);
		AppHost.idle();
		controller.visible();
		AppHost.idle();
		View line = activity.findViewById(R.id.imageView_power_alarm_line);
		View range = activity.findViewById(R.id.imageView_power_alarm_bg);
		assertEquals(3, shownLevel(activity));
		// At level 3 the line's bottom sits at the vertical middle of the range picture.
		assertEquals(range.getTop() + range.getHeight() / 2, line.getBottom());
	}

	@Test
	public void levelIsClampedToOneToFourAndNoChangeCancels() {
		PowerActivity activity = open().windowFocusChanged(true).get();
		AppHost.idle();
		View line = activity.findViewById(R.id.imageView_power_alarm_line);
		View range = activity.findViewById(R.id.imageView_power_alarm_bg);

		// Dragging to the bottom of the range clamps to 1; dragging to the top shows picture 5 but
		// stores and sends 4.
		drag(line, range.getBottom() - line.getBottom());
		assertEquals(1, AppHost.pref(PublicDefine.dLogId_device_power_alarm_level));
		assertEquals("setting 3,1,1", AppHost.nextSetting());

		drag(line, range.getTop() - line.getTop());
		assertEquals(5, shownLevel(activity));
		assertEquals(4, AppHost.pref(PublicDefine.dLogId_device_power_alarm_level));
		assertEquals("setting 3,1,4", AppHost.nextSetting());

		// A screen closed by its own back button with nothing changed reports RESULT_CANCELED.
		PowerActivity unchanged = open().get();
		unchanged.findViewById(R.id.button_back_power).performClick();
		assertTrue(unchanged.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());
	}
}
