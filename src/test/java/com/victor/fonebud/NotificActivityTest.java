/*
 * Checks the alarm sounds screen: only row B is shown. Its song button asks the music list for key
 * 2 with request code 2, its play button passes the path stored under key 2 to the player, and the
 * back button finishes the screen.
 */
package com.victor.fonebud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.base.function.BaseFunction;
import com.pelsanix.fonebud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The alarm sounds screen, opened from the main screen's notify button. */
@RunWith(RobolectricTestRunner.class)
public class NotificActivityTest {

	@Test
	public void rowBChoosesAndPlaysItsSoundAndRowsAAndCStayHidden() {
		NotificActivity activity = AppHost.follow(AppHost.launch().get(), R.id.button_notify_main, NotificActivity.class).get();

		assertEquals(View.GONE, activity.findViewById(R.id.notific_setting_item_a).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.notific_setting_item_c).getVisibility());
		View rowB = activity.findViewById(R.id.notific_setting_item_b);
		assertEquals(View.VISIBLE, rowB.getVisibility());
		assertEquals("Devices", ((TextView) rowB.findViewById(R.id.textView_setting_bar_content)).getText().toString());

		rowB.findViewById(R.id.button_setting_bar_song_sel).performClick();
		IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MusicListActivity.class.getName(), choose.intent.getComponent().getClassName());
		// The userId extra matches key 2, under which the list stores the chosen path.
		assertEquals(2, choose.intent.getIntExtra("userId", -1));
		assertEquals(2, choose.requestCode);

		// Written straight to the settings file as if a sound had already been chosen; the play
		// button reads it back.
		BaseFunction.WriteKeyPreferencesString(activity, PublicDefine.App_log_file, PublicDefine.getKey(2), "/sdcard/devices.wav");
		rowB.findViewById(R.id.button_setting_bar_play).performClick();
		// The player starts without a request for a result, unlike the music list.
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(MusicPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("/sdcard/devices.wav", play.getStringExtra("music_path"));

		activity.findViewById(R.id.button_back_notific).performClick();
		assertTrue(activity.isFinishing());
	}
}
