/*
 * Logs, at error level, a one-line description of each A2DP and headset broadcast it receives: the
 * action, the raw state number, the device name and, for known states, the state's constant name.
 * The constructor registers the receiver for four actions on the given context. Each broadcast
 * goes through onReceive to updateBluetooth, which builds the line and logs it. Nothing else is
 * kept or reported.
 */
package com.victor.service;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BluetoothStateListener extends BroadcastReceiver {
	private static String TAG = "BluetoothStateListener";
	/**
	 * This field is static, so all instances share one context and each new constructor overwrites
	 * the previous value.
	 */
	private static Context mContext = null;
	
	public BluetoothStateListener (Context context){
		mContext = context;
		mContext.registerReceiver(this, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
		mContext.registerReceiver(this, new IntentFilter(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED));
		mContext.registerReceiver(this, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
		mContext.registerReceiver(this, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
	}
	
	public void freeBluetoothStateListener(){

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		updateBluetooth(context, intent);
	}
	
	private final void updateBluetooth(Context context, Intent intent) {
		String action = intent.getAction();
		// The line is built by appending to this empty string. For example, an A2DP connect from a
		// device named X gives "BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED >> 2 [X] >>
		// STATE_CONNECTED", with two spaces before the state name.
		String sState = "";
		int state;
		BluetoothDevice device;
		if(action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)){
			// A missing state extra reads as -1, and a value that no case matches leaves the line
			// ending in ">> " with no state name.
			state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			sState += "BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED >> " + state + " [" + device.getName() + "]" + " >> ";
			switch(state){
			case BluetoothA2dp.STATE_CONNECTED:
				sState += " STATE_CONNECTED";
				break;
			case BluetoothA2dp.STATE_CONNECTING:
				sState += " STATE_CONNECTING";
				break;
			case BluetoothA2dp.STATE_DISCONNECTED:
				sState += " STATE_DISCONNECTED";
				break;
			case BluetoothA2dp.STATE_DISCONNECTING:
				sState += " STATE_DISCONNECTING";
				break;
			}
		}
		else if(action.equals(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)){
			state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			sState += "BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED >> " + state + " [" + device.getName() + "]" + " >> ";
			switch(state){
			case BluetoothA2dp.STATE_PLAYING:
				sState += " STATE_PLAYING";
				break;
			case BluetoothA2dp.STATE_NOT_PLAYING:
				sState += " STATE_NOT_PLAYING";
				break;
			}
		}
		else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
			state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
	        device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			sState += "BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED >> " + state + " [" + device.getName() + "]" + " >> ";
	        switch(state){
	        case BluetoothHeadset.STATE_AUDIO_CONNECTED:
				sState += " STATE_AUDIO_CONNECTED";
	        	break;
	        case BluetoothHeadset.STATE_AUDIO_CONNECTING:
				sState += " STATE_AUDIO_CONNECTING";
	        	break;
	        case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
				sState += " STATE_AUDIO_DISCONNECTED";
	        	break;
	        }
		}		
		else if(action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){
			// BluetoothA2dp.EXTRA_STATE, BluetoothHeadset.EXTRA_STATE and
			// BluetoothProfile.EXTRA_STATE are the same inherited constant, so every branch reads
			// the same extra key.
			state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			sState += "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED >> " + state + " [" + device.getName() + "]" + " >> ";
			switch(state){
			case BluetoothHeadset.STATE_CONNECTED:
				sState += " STATE_CONNECTED";
				break;
			case BluetoothHeadset.STATE_CONNECTING:
				sState += " STATE_CONNECTING";
				break;
			case BluetoothHeadset.STATE_DISCONNECTED:
				sState += " STATE_DISCONNECTED";
				break;
			case BluetoothHeadset.STATE_DISCONNECTING:
				sState += " STATE_DISCONNECTING";
				break;
			}
		}
		else{
			// Any other action replaces the line with just the action string.
			sState = action;
		}
		// Every outcome, including ordinary connection changes, goes to Log.e under the tag
		// BluetoothStateListener.
		Log.e(TAG, sState);
	}
}
