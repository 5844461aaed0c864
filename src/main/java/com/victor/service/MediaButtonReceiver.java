/*
 * Logs the name of the key in each media button broadcast, for example KEYCODE_MEDIA_NEXT, at
 * error level under TAG. Other actions, and intents without a key event, are ignored.
 */
package com.victor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Receives the media buttons while MainActivity has registered it, and logs the key pressed.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
	private static final String TAG = "MediaButtonReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event != null) {
				Log.e(TAG, ">> " + KeyEvent.keyCodeToString(event.getKeyCode()));
			}
		}
	}
}
