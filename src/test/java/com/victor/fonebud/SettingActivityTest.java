/*
 * Checks the settings screen opened from the main screen's setting button. Each control writes a
 * preference, queues a "setting 4,n,v" string, or starts another screen, and the vibrate rows show
 * or hide by the stored device type. row() finds a view inside one of the included rows, since
 * every row reuses the same child ids, such as button_item_setting_switch. The device type is
 * changed by writing the preference and then sending the broadcast the open screen listens for.
 */
package com.victor.fonebud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.function.BaseFunction;
import com.pelsanix.fonebud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The settings screen, opened from the main screen's setting button. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private SettingActivity open() {
		return AppHost.follow(AppHost.launch().get(), R.id.button_setting_main, SettingActivity.class).get();
	}

	private View row(Activity activity, int include, int view) {
		return activity.findViewById(include).findViewById(view);
	}

	@Test
	public void switchesStoreAndSendAndSoundButtonsOpenListAndPlayer() {
		// Type 1 is stored before opening so the vibrate switch row is shown and can be clicked.
		AppHost.setPref(PublicDefine.dLogId_is_min_fonebud, 1);
		SettingActivity activity = open();
		// Each entry gives the included row, the preference it writes and the second field of the
		// string it sends; all four start off, so one click stores and sends 1.
		int[][] switches = {
				{R.id.include_setting_device_range_alarm_control, PublicDefine.dLogId_range_limit_alarm_onoff, 1},
				{R.id.include_setting_phone_alarm_control, PublicDefine.dLogId_device_alarm_onoff, 2},
				{R.id.include_setting_device_alarm_control, PublicDefine.dLogId_fonebud_alarm_onoff, 3},
				{R.id.include_setting_fonebud_vibrate_control, PublicDefine.dLogId_fonebud_vibrate_onoff, 4}};
		for (int[] s : switches) {
			row(activity, s[0], R.id.button_item_setting_switch).performClick();
			assertEquals(1, AppHost.pref(s[1]));
			assertEquals("setting 4," + s[2] + ",1", AppHost.nextSetting());
		}

		activity.findViewById(R.id.imageView_title_setting).performClick();
		// Both the title image and the pair row's song button open the system Bluetooth settings.
		assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		row(activity, R.id.include_setting_device_pair_control, R.id.imageButton_setting_bar_ex_song).performClick();
		assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

		row(activity, R.id.include_setting_phone_alarm_control, R.id.imageButton_setting_bar_ex_song).performClick();
		IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MusicListActivity.class.getName(), choose.intent.getComponent().getClassName());
		// The phone alarm row asks the music list for key 5 and waits for its result under request
		// code 5.
		assertEquals(5, choose.intent.getIntExtra("userId", -1));
		assertEquals(5, choose.requestCode);

		// The path is written under getKey(5) first so the play button can find it and pass it to
		// the player as music_path.
		BaseFunction.WriteKeyPreferencesString(activity, PublicDefine.App_log_file, PublicDefine.getKey(5), "/sdcard/alarm.mp3");
		row(activity, R.id.include_setting_phone_alarm_control, R.id.imageButton_setting_bar_ex_play).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(MusicPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("/sdcard/alarm.mp3", play.getStringExtra("music_path"));

		activity.onBackPressed();
		// Leaving by onBackPressed after changes finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void vibrateRowsFollowTheDeviceTypeAndVolumeIsOneToFifteen() {
		SettingActivity activity = open();
		View vibrate = activity.findViewById(R.id.include_setting_fonebud_vibrate_control);
		View volume = activity.findViewById(R.id.include_setting_fonebud_vibrate_control_volume);
		// With no type stored the id switch row is gone, and both vibrate rows are invisible
		// rather than gone, so they keep their space in the layout.
		assertEquals(View.GONE, activity.findViewById(R.id.include_setting_device_id_switch_control).getVisibility());
		assertEquals(View.INVISIBLE, vibrate.getVisibility());
		assertEquals(View.INVISIBLE, volume.getVisibility());

		// Each rule holds the device type, then the visibility the vibrate row and the volume row
		// must take for it.
		int[][] rules = {{1, View.VISIBLE, View.INVISIBLE}, {2, View.VISIBLE, View.VISIBLE}, {0, View.INVISIBLE, View.INVISIBLE}};
		for (int[] rule : rules) {
			AppHost.setPref(PublicDefine.dLogId_is_min_fonebud, rule[0]);
			AppHost.app().sendBroadcast(new Intent("com.service.broadcast.fonebud"));
			AppHost.idle();
			assertEquals(rule[1], vibrate.getVisibility());
			assertEquals(rule[2], volume.getVisibility());
		}

		SeekBar seek = (SeekBar) volume.findViewById(R.id.seekBar_volume);
		// The bar runs from 0 to 14 and the volume is progress plus one, so progress 14 is stored,
		// shown and sent as 15.
		assertEquals(14, seek.getMax());
		seek.setProgress(14);
		AppHost.idle();
		assertEquals("15", ((TextView) volume.findViewById(R.id.textView_volume)).getText().toString());
		assertEquals(15, AppHost.pref(PublicDefine.dLogId_fonebud_vibrate_volume));
		assertEquals("setting 4,5,15", AppHost.nextSetting());

		activity.findViewById(R.id.button_back_setting).performClick();
		// The title bar's back button reports RESULT_CANCELED even after the volume change.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		// The volume row takes the same rule from the stored device type when the screen opens.
		for (int[] atOpen : new int[][] {{1, View.INVISIBLE}, {2, View.VISIBLE}}) {
			AppHost.setPref(PublicDefine.dLogId_is_min_fonebud, atOpen[0]);
			// Each open() launches a fresh main screen and settings screen, so the type stored
			// just before is read when the screen is created.
			assertEquals(atOpen[1], open().findViewById(R.id.include_setting_fonebud_vibrate_control_volume).getVisibility());
		}
	}
}
