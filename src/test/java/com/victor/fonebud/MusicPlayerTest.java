/*
 * Tests the player screen with Robolectric's fake MediaPlayer. A create listener collects every
 * player made, and addMediaInfo gives the test file its length. The screen is reached from row B's
 * play button after the path has been stored under key 2, the key that button reads.
 */
package com.victor.fonebud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.function.BaseFunction;
import com.pelsanix.fonebud.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The player, opened from the alarm sounds screen's play button with the key 2 path. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<MediaPlayer> players = new ArrayList<>();

	private MusicPlayer play(String path) {
		// Registered before launch, so any player created while the screens open is collected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		NotificActivity notific = AppHost.follow(AppHost.launch().get(), R.id.button_notify_main, NotificActivity.class).get();
		BaseFunction.WriteKeyPreferencesString(notific, PublicDefine.App_log_file, PublicDefine.getKey(2), path);
		notific.findViewById(R.id.notific_setting_item_b).findViewById(R.id.button_setting_bar_play).performClick();
		return AppHost.follow(notific, MusicPlayer.class).get();
	}

	private String text(MusicPlayer activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTitleAndTimesPlaysPausesSeeksAndClosesWhenDone() throws Exception {
		String path = folder.newFile("Morning Bell.mp3").getPath();
		// MediaInfo(125000, 0): 125000 ms long, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(125000, 0));
		MusicPlayer activity = play(path);
		MediaPlayer player = players.get(0);

		assertEquals("Morning Bell", text(activity, R.id.textView_player_titale));
		// 125000 ms is 2 min 5 s, shown as 02:05. The title is the file name without .mp3.
		assertEquals("02:05", text(activity, R.id.textView_play_progress_total_times));
		assertEquals("00:00", text(activity, R.id.textView_play_progress_current_times));
		assertFalse(player.isPlaying());

		View toggle = activity.findViewById(R.id.toggleButton_play_controller);
		toggle.performClick();
		assertTrue(player.isPlaying());
		toggle.performClick();
		assertFalse(player.isPlaying());

		SeekBar seek = (SeekBar) activity.findViewById(R.id.seekBar_play_progress);
		assertEquals(125000, seek.getMax());
		// Calls the listener as a user drag would, with fromUser true; 61000 ms is 01:01.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 61000, true);
		AppHost.idle();
		assertEquals(61000, player.getCurrentPosition());

		toggle.performClick();
		// Resumes play and advances 65 s of fake time, past the 64 s left after the seek (125 −
		// 61). Playback then completes and the screen closes.
		ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closesAtOnceWhenThePathIsNotAFile() throws Exception {
		// A folder and an empty path both close the screen right away.
		assertTrue(play(folder.newFolder("songs").getPath()).isFinishing());
		assertTrue(play("").isFinishing());
	}
}
