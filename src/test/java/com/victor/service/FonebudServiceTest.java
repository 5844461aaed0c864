/*
 * Runs the service as the app starts it and listens to it through Robolectric's audio track. Every
 * byte the service writes is captured, and frame() turns the captured 16-bit samples back into
 * six-byte frames by measuring each bit's tone. Bluetooth, SCO, phone and SMS events are sent as
 * the platform would send them, and the screens' changes arrive as a "setting" start command. The
 * tests then check whether sound is written, what the frames hold, and how the alarm MediaPlayer,
 * recorded when created, is played and released.
 */
package com.victor.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.victor.fonebud.AppHost;
import com.victor.fonebud.PublicDefine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The service as MainActivity starts it, heard through the audio output. */
@RunWith(RobolectricTestRunner.class)
public class FonebudServiceTest {
	/**
	 * Samples in one bit's tone at 44.1 kHz; with a BIT_MS of 10, say, that is 441 samples.
	 */
	private static final int BIT_SAMPLES = 44100 * AudioWrapper.BIT_MS / 1000;
	/**
	 * A frame is 6 bytes of 8 bits each plus a silent gap, counted in 16-bit samples of 2 bytes
	 * each.
	 */
	private static final int FRAME_BYTES = 2 * (6 * 8 * BIT_SAMPLES + 44100 * AudioWrapper.FRAME_GAP_MS / 1000);
	/**
	 * One command is written as three frames; the tests check that frame 0 and frame 2 match.
	 */
	private static final int COMMAND_BYTES = 3 * FRAME_BYTES;

	private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
	private volatile CountDownLatch holdWrites = null;
	/**
	 * Runs on the thread that writes the audio; heard is locked because the test thread reads and
	 * resets it.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> {
		synchronized (heard) {
			heard.write(bytes, 0, bytes.length);
		}
		// The field is read once so a test may clear it while a write waits; a set latch holds the
		// writer after its first chunk until the test counts it down.
		CountDownLatch hold = holdWrites;
		if (hold != null) {
			try {
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	};
	/**
	 * Every player created is added here, so the newest alarm is the last entry in the list.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private ServiceController<FonebudService> service;
	private BluetoothDevice accessory;

	@Before
	public void startApp() {
		ShadowAudioTrack.addAudioDataListener(listener);
		// Gives every data source media info of 5000 ms, which the shadow player needs before it
		// can load a source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AppHost.launch();
		service = AppHost.runStartedService();
		accessory = device("Essential Mini");
	}

	@After
	public void stop() {
		// The audio listener is registered statically, so it must be removed here or later tests
		// would keep writing into this capture.
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	private BluetoothDevice device(String name) {
		// The last address byte is 10 plus the name's length, so names of different lengths give
		// different devices.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:" + (10 + name.length()));
		shadowOf(device).setName(name);
		return device;
	}

	private void bluetooth(String action, BluetoothDevice device, int state) {
		AppHost.app().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothProfile.EXTRA_STATE, state));
		AppHost.idle();
	}

	private void connect(BluetoothDevice device) {
		bluetooth(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, device, BluetoothProfile.STATE_CONNECTED);
		// Both the A2DP and the headset profile report connected, as a phone does for a paired
		// speaker.
		bluetooth(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, device, BluetoothProfile.STATE_CONNECTED);
	}

	private void setting(String param) {
		// Start flags 0 and start id 2; the param carries the same fields as the screens'
		// "setting" strings.
		service.withIntent(new Intent().putExtra("command", "setting").putExtra("param", param)).startCommand(0, 2);
		AppHost.idle();
	}

	private byte[] heardBytes() {
		synchronized (heard) {
			return heard.toByteArray();
		}
	}

	/** Waits for the given number of bytes of sound, then empties the capture. */
	private byte[] await(int bytes) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Polls for at most 5 s, then waits 100 ms more so that bytes written past the expected
		// count still land in the capture and an exact length check can catch them.
		while (heardBytes().length < bytes && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		synchronized (heard) {
			byte[] pcm = heard.toByteArray();
			heard.reset();
			return pcm;
		}
	}

	/** Reads frame n back from the samples: each bit's tone told by how often it crosses zero. */
	static int[] frame(byte[] pcm, int n) {
		int[] bytes = new int[6];
		for (int bit = 0; bit < 48; bit++) {
			// This is a sample index, not a byte index, so FRAME_BYTES is halved because each
			// sample takes two bytes.
			int start = n * FRAME_BYTES / 2 + bit * BIT_SAMPLES;
			int crossings = 0;
			for (int i = start + 1; i < start + BIT_SAMPLES; i++) {
				if ((sample(pcm, i) >= 0) != (sample(pcm, i - 1) >= 0)) {
					crossings++;
				}
			}
			// A tone of f Hz crosses zero about 2f times a second; with 441 samples per bit, 20
			// crossings give 20 × 44100 / 2 / 441 = 1000 Hz.
			int hz = crossings * 44100 / 2 / BIT_SAMPLES;
			// A bit is 1 when its tone is nearer TONE_ONE_HZ than TONE_ZERO_HZ, and bits fill each
			// byte from the high end.
			int one = Math.abs(hz - AudioWrapper.TONE_ONE_HZ) < Math.abs(hz - AudioWrapper.TONE_ZERO_HZ) ? 1 : 0;
			bytes[bit / 8] = (bytes[bit / 8] << 1) | one;
		}
		// Byte 0 must be FRAME_START and byte 5 the low eight bits of the sum of bytes 1 to 4, so
		// a misread bit fails here.
		assertEquals(AudioWrapper.FRAME_START, bytes[0]);
		assertEquals((bytes[1] + bytes[2] + bytes[3] + bytes[4]) & 0xFF, bytes[5]);
		return bytes;
	}

	private static int sample(byte[] pcm, int i) {
		// Little-endian: the low byte is masked to stay unsigned, while the high byte keeps its
		// sign through the shift and the cast to short.
		return (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
	}

	private List<Intent> stateBroadcasts() {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
			// Only the service's own state broadcasts count; in the tests, index 0 is the connect
			// and index 1 the loss.
			if ("com.service.broadcast.fonebud".equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	@Test
	public void settingsAreHeardOnlyWhileConnected() throws Exception {
		// A setting sent while nothing is connected is not played, but it is held and becomes the
		// command heard on connect, with 0x11 in byte 2.
		setting("3,0,1");
		Thread.sleep(300);
		assertEquals(0, heardBytes().length);

		connect(accessory);
		byte[] pcm = await(COMMAND_BYTES);
		assertEquals(COMMAND_BYTES, pcm.length);
		int[] first = frame(pcm, 0);
		assertArrayEquals(first, frame(pcm, 2));
		assertEquals(0x11, first[2]);
		assertEquals(1, first[1] & 0x0F);

		setting("3,0,0");
		// Switching off gives 0x01 in byte 2, and "4,5,7" puts 7 in the low half of byte 1.
		assertEquals(0x01, frame(await(COMMAND_BYTES), 0)[2]);
		setting("4,5,7");
		assertEquals(7, frame(await(COMMAND_BYTES), 0)[1] & 0x0F);
	}

	@Test
	public void nothingIsHeardWhileScoIsOnAndScoOffResendsTheCommand() throws Exception {
		connect(accessory);
		await(COMMAND_BYTES);
		AudioManager audio = (AudioManager) AppHost.app().getSystemService(Context.AUDIO_SERVICE);
		// Both the audio manager flag and the SCO broadcast are set, so the service sees SCO as on
		// whichever one it checks.
		audio.setBluetoothScoOn(true);
		sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
		setting("3,0,1");
		Thread.sleep(300);
		assertEquals(0, heardBytes().length);

		audio.setBluetoothScoOn(false);
		// Turning SCO off plays the setting held back while it was on.
		sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
		assertEquals(0x11, frame(await(COMMAND_BYTES), 0)[2]);
	}

	private void sco(int state) {
		AppHost.app().sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
				.putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
		AppHost.idle();
	}

	@Test
	public void namedAccessoryConnectsAndItsLossSoundsTheAlarmFor30Seconds() throws Exception {
		connect(device("Other speaker"));
		// Neither a device with another name nor one with no name changes the stored type or sends
		// a state broadcast.
		connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99"));
		assertEquals(0, AppHost.pref(PublicDefine.dLogId_is_min_fonebud));
		assertTrue(stateBroadcasts().isEmpty());

		// Both alarm switches are turned on before the accessory is lost, since the alarm sounds
		// only with both on.
		setting("4,1,1");
		setting("4,2,1");
		connect(accessory);
		assertEquals(1, AppHost.pref(PublicDefine.dLogId_is_min_fonebud));
		assertEquals(1, stateBroadcasts().get(0).getIntExtra("fonebud-mini", -1));
		frame(await(COMMAND_BYTES), 0);

		// DISCONNECTING already counts as a loss: the type goes back to 0 and the looping alarm
		// starts.
		bluetooth(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, accessory, BluetoothProfile.STATE_DISCONNECTING);
		assertEquals(0, AppHost.pref(PublicDefine.dLogId_is_min_fonebud));
		assertEquals(0, stateBroadcasts().get(1).getIntExtra("fonebud-mini", -1));
		MediaPlayer alarm = players.get(players.size() - 1);
		assertTrue(alarm.isPlaying());
		assertTrue(alarm.isLooping());

		// The alarm still plays at 29 s and has been released, state END, at 30 s.
		ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
		assertTrue(alarm.isPlaying());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
	}

	@Test
	public void alarmPlaysTheChosenSoundOnlyWithBothSwitchesOnAndStopsWhenOneIsTurnedOff() throws Exception {
		Context app = AppHost.app();
		app.getSharedPreferences(PublicDefine.App_log_file, 0).edit()
				.putString(PublicDefine.getKey(PublicDefine.dLogId_str_fonebud_alarm), "/sdcard/alarm.mp3").commit();
		setting("4,1,1");
		connect(accessory);
		// An ACL disconnect also sounds the alarm, but only once the 4,2 switch is on as well;
		// with 4,1 alone no player is created.
		bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, accessory, 0);
		assertTrue("range alarm alone sounds nothing", players.isEmpty());

		setting("4,2,1");
		connect(accessory);
		bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, accessory, 0);
		MediaPlayer alarm = players.get(0);
		assertEquals(DataSource.toDataSource("/sdcard/alarm.mp3"), shadowOf(alarm).getDataSource());
		assertTrue(alarm.isPlaying());

		// Turning the 4,2 switch off releases the playing alarm.
		setting("4,2,0");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
	}

	@Test
	public void aDropStraightToDisconnectedSoundsTheDefaultAlarmWhenTheChosenOneFailsAndAnErrorEndsItQuietly() throws Exception {
		String missing = "/sdcard/missing.mp3";
		// setDataSource on the missing path throws FileNotFoundException, so the alarm must play
		// from another source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));
		AppHost.app().getSharedPreferences(PublicDefine.App_log_file, 0).edit()
				.putString(PublicDefine.getKey(PublicDefine.dLogId_str_fonebud_alarm), missing).commit();
		setting("4,1,1");
		setting("4,2,1");
		connect(accessory);
		// A drop straight to DISCONNECTED, with no DISCONNECTING before it, still sounds the
		// alarm.
		bluetooth(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, accessory, BluetoothProfile.STATE_DISCONNECTED);
		assertEquals(0, AppHost.pref(PublicDefine.dLogId_is_min_fonebud));
		assertEquals(0, stateBroadcasts().get(1).getIntExtra("fonebud-mini", -1));
		MediaPlayer alarm = players.get(players.size() - 1);
		assertNotEquals(DataSource.toDataSource(missing), shadowOf(alarm).getDataSource());
		assertTrue(alarm.isPlaying());

		// As on a phone, a released player throws when it is stopped. The service's error listener
		// releases it; the shadow marks it ERROR after the listener returns, so END is put back.
		shadowOf(alarm).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(alarm).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		shadowOf(alarm).setState(ShadowMediaPlayer.State.END);
		setting("4,2,0");
		// After the error, neither switching off nor the 30 s timeout may stop the released
		// player, which would throw under EMULATE.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
	}

	@Test
	public void aStoppedServiceNoLongerHearsCallsOrSms() throws Exception {
		// With the service destroyed, an unread SMS and a ringing call must leave no log under its
		// tag, which shows its listeners are gone.
		service.destroy();
		ShadowLog.clear();
		ContentValues unread = new ContentValues();
		unread.put("read", 0);
		AppHost.app().getContentResolver().insert(AppHost.INBOX, unread);
		TelephonyManager phone = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		AppHost.idle();
		assertEquals(0, ShadowLog.getLogsForTag("FonebudService").size());
	}

	@Test
	public void aCallStopsTheSoundAndIdleResendsTheLastCommand() throws Exception {
		// The latch holds the writer after its first chunk, so the call below arrives in the
		// middle of a frame.
		holdWrites = new CountDownLatch(1);
		connect(accessory);
		for (long end = System.currentTimeMillis() + 5000; heardBytes().length == 0 && System.currentTimeMillis() < end; ) {
			Thread.sleep(5);
		}
		TelephonyManager phone = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		holdWrites.countDown();
		holdWrites = null;
		byte[] cut = await(COMMAND_BYTES);
		// Ringing stops the writing partway through, so less than one frame is heard.
		assertTrue("the frame was cut short: " + cut.length, cut.length < FRAME_BYTES);

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		int[] resent = frame(await(COMMAND_BYTES), 0);
		// Idle resends the last command, here the one sent on connect, with 0x01 in byte 2.
		assertEquals(0x01, resent[2]);

		// An outgoing call also stops the sound, and the idle that follows sends the same frame
		// again.
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		AppHost.idle();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertArrayEquals(resent, frame(await(COMMAND_BYTES), 0));
	}

	@Test
	public void aNewSmsSetsBit4OfTheFirstByteOnce() throws Exception {
		connect(accessory);
		// Bit 4 (0x10) of byte 1 stays clear until an unread SMS arrives.
		assertEquals(0, frame(await(COMMAND_BYTES), 0)[1] & 0x10);

		ContentValues unread = new ContentValues();
		unread.put("read", 0);
		AppHost.app().getContentResolver().insert(AppHost.INBOX, unread);
		AppHost.idle();
		assertEquals(0x10, frame(await(COMMAND_BYTES), 0)[1] & 0x10);

		setting("3,0,1");
		// The next command clears the bit again, and every cursor the service opened on the inbox
		// has been closed.
		assertEquals(0, frame(await(COMMAND_BYTES), 0)[1] & 0x10);
		for (Cursor cursor : AppHost.SmsProvider.CURSORS) {
			assertTrue(cursor.isClosed());
		}
	}
}
