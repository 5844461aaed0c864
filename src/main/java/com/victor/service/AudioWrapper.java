/*
 * Turns a command's data bytes into a frame, then into PCM tones, and plays them on a single
 * worker thread one job at a time. Callers use setSendData, which keeps a copy of the data and may
 * play it, and EnableAudioOut, which cancels by raising mGeneration or replays the kept copy. Each
 * queued job carries the generation it saw when queued. It is dropped before synthesis, or cut off
 * between write chunks, once a stop has raised that value. Subclasses provide receiveListen and
 * may override debugMessage, which is told when each playback starts and ends.
 */
package com.victor.service;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a command to the accessory as sound on the audio output.
 * <p>
 * A frame is {@code total} bytes: {@link #FRAME_START}, the {@code valid} data bytes, and a check
 * byte, the sum of the data bytes modulo 256. Each byte is sent most significant bit first, each
 * bit as a tone burst of {@link #BIT_MS} ms: {@link #TONE_ONE_HZ} for 1, {@link #TONE_ZERO_HZ} for
 * 0. A frame is played {@code repeat} times, each copy followed by {@link #FRAME_GAP_MS} ms of
 * silence. The sound is 16-bit mono little-endian PCM at the tx sample rate, written to an
 * AudioTrack on STREAM_MUSIC from a worker thread, so the caller's thread never waits for it.
 */
public abstract class AudioWrapper {

	/**
	 * Codes that writeToTrack passes to debugMessage before and after each playback.
	 */
	public static final int DEF_AUDIO_CMD_OUT_PROC_START = 4;
	public static final int DEF_AUDIO_CMD_OUT_PROC_STOP = 5;

	public static final int FRAME_START = 0xA5;
	public static final int BIT_MS = 10;
	public static final int TONE_ONE_HZ = 4000;
	public static final int TONE_ZERO_HZ = 2000;
	public static final int FRAME_GAP_MS = 20;
	private static final int DEFAULT_SAMPLE_RATE = 44100;
	/**
	 * 0.8 × 32767 ≈ 26213.6, the peak value of every tone sample.
	 */
	private static final double AMPLITUDE = 0.8 * Short.MAX_VALUE;

	private final int mTotal;
	private final int mValid;
	private final int mRepeat;
	private int mTxSampleRate = DEFAULT_SAMPLE_RATE;
	private int mRxSampleRate = DEFAULT_SAMPLE_RATE;

	private byte[] mLastData = null;
	/** Raised by every stop; a frame queued or playing under an older value goes silent. */
	private volatile int mGeneration = 0;
	private final ExecutorService mPlayer = Executors.newSingleThreadExecutor();

	public AudioWrapper(Context context, int total, int valid, int repeat) {
		mTotal = total;
		mValid = valid;
		mRepeat = repeat;
		setTxSampleRate(DEFAULT_SAMPLE_RATE);
		setRxSampleRate(DEFAULT_SAMPLE_RATE);
	}

	protected void setTxSampleRate(int rate) {
		mTxSampleRate = rate;
	}

	protected void setRxSampleRate(int rate) {
		mRxSampleRate = rate;
	}

	protected abstract void receiveListen(short[] data, int length);

	protected boolean debugMessage(int cmd) {
		return false;
	}

	/**
	 * Keeps data as the last command and, when send is true, plays it. Returns the number of data
	 * bytes played, or 0 when nothing was played.
	 */
	protected synchronized int setSendData(byte[] data, boolean send) {
		// A copy, so later changes to the caller's array don't alter what a resend plays.
		mLastData = data.clone();
		if (!send) {
			return 0;
		}
		play(mLastData);
		// Reports mValid even for shorter data, because buildFrame pads the missing bytes with
		// zeros.
		return mValid;
	}

	/**
	 * false stops a frame that is playing or waiting to play; true with resend plays the last
	 * command again.
	 */
	protected synchronized void EnableAudioOut(boolean enable, boolean resend) {
		if (!enable) {
			// Only the counter moves. Because it is volatile, the worker sees it at its next check
			// and drops queued jobs or stops between chunks.
			mGeneration++;
		} else if (resend && mLastData != null) {
			play(mLastData);
		}
	}

	private void play(byte[] data) {
		// Read before queuing, under the caller's lock, so any stop made after this call cancels
		// the job.
		final int generation = mGeneration;
		final byte[] frame = buildFrame(data);
		mPlayer.execute(new Runnable() {
			@Override
			public void run() {
				if (generation == mGeneration) {
					// Checked before synthesis, so a cancelled job costs no PCM work.
					writeToTrack(buildPcm(frame), generation);
				}
			}
		});
	}

	/**
	 * Example with valid 2 and data {0x01, 0xFF}: check = 1 + 255 = 256, stored as byte 0x00. With
	 * total 4 the frame is FRAME_START, 0x01, 0xFF, 0x00. Data bytes past valid are ignored.
	 */
	private byte[] buildFrame(byte[] data) {
		byte[] frame = new byte[mTotal];
		int check = 0;
		frame[0] = (byte) FRAME_START;
		for (int i = 0; i < mValid; i++) {
			byte b = i < data.length ? data[i] : 0;
			frame[1 + i] = b;
			check += b & 0xFF;
		}
		frame[mValid + 1] = (byte) check;
		return frame;
	}

	private byte[] buildPcm(byte[] frame) {
		// At 44100 Hz a bit is 441 samples and a gap is 882. A 4-byte frame is then 4·8·441 + 882
		// = 14994 samples, times repeat, times 2 bytes per sample.
		int bitSamples = mTxSampleRate * BIT_MS / 1000;
		int gapSamples = mTxSampleRate * FRAME_GAP_MS / 1000;
		int frameSamples = frame.length * 8 * bitSamples + gapSamples;
		byte[] pcm = new byte[frameSamples * mRepeat * 2];
		int pos = 0;
		for (int r = 0; r < mRepeat; r++) {
			for (byte b : frame) {
				for (int bit = 7; bit >= 0; bit--) {
					int hz = ((b >> bit) & 1) == 1 ? TONE_ONE_HZ : TONE_ZERO_HZ;
					for (int n = 0; n < bitSamples; n++) {
						// n restarts at 0 for every bit, so each tone burst begins at phase zero.
						short s = (short) (AMPLITUDE * Math.sin(2 * Math.PI * hz * n / mTxSampleRate));
						// Low byte first, then high byte: the little-endian order the 16-bit track
						// expects.
						pcm[pos++] = (byte) s;
						pcm[pos++] = (byte) (s >> 8);
					}
				}
			}
			// Gap bytes are skipped, not written. The array's zero fill makes them silence.
			pos += gapSamples * 2;
		}
		return pcm;
	}

	private void writeToTrack(byte[] pcm, int generation) {
		int minSize = AudioTrack.getMinBufferSize(mTxSampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// Writes go in chunks at least as large as the track's buffer. In stream mode each write
		// waits for room, so the generation check runs once per chunk of played audio.
		int chunk = Math.max(minSize, 1024);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, mTxSampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, chunk,
				AudioTrack.MODE_STREAM);
		debugMessage(DEF_AUDIO_CMD_OUT_PROC_START);
		try {
			track.play();
			// Stops between chunks once the generation has moved on; otherwise the whole PCM array
			// is written.
			for (int off = 0; off < pcm.length && generation == mGeneration; off += chunk) {
				track.write(pcm, off, Math.min(chunk, pcm.length - off));
			}
			track.stop();
		} finally {
			// Release and the stop notice run even when play or write throws.
			track.release();
			debugMessage(DEF_AUDIO_CMD_OUT_PROC_STOP);
		}
	}
}
