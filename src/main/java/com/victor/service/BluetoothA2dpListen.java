/*
 * Listens for Bluetooth A2DP, headset, ACL and SCO broadcasts, keeps only devices whose name is in
 * BLE_NAME, and reports them through a BluetoothA2dpListenInterface. Two flags record whether the
 * A2DP and headset profiles are connected to a matching device. A connection is reported once both
 * flags are true, and a disconnection when the A2DP flag falls from true. Callbacks and toasts
 * happen only when the object is built with a listener; the Handler constructor only stores the
 * handler that SendMessage uses.
 */
package com.victor.service;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class BluetoothA2dpListen extends BroadcastReceiver {
	private static final String TAG = "BluetoothA2dpListen";
	/**
	 * These are comma-separated names matched against device names. A name's position in this list
	 * is the index passed to the listener, e.g. a device called "Essential Mini" gives 1.
	 */
	private final static String BLE_NAME = "essential plus,essential mini,essential series,essential guard";
	private BluetoothHeadset mBluetoothHeadset  = null;
	private BluetoothA2dp mBluetoothA2dp = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothA2dpListenInterface mBluetoothListener = null;
	public static final int MSG_BLUE_TOOTH = 100;
	private Handler myhandler = null;
	private Context mContext = null;
	private boolean mbBlueA2dpOk = false;
	private boolean mbBlueHeadsetOk = false;

	public BluetoothA2dpListen(Context context, Handler handler){
		myhandler = handler;
		mContext = context;
		initReceiverEvent();
	}

	public BluetoothA2dpListen(Context context, BluetoothA2dpListenInterface bluetoothListener){
		mBluetoothListener = bluetoothListener;
		mContext = context;
		initReceiverEvent();
	}

	// Returns the index of the name in BLE_NAME, or -1 if the device is not a supported one
	private int checkDeviceName(String name){
		int idx = -1;		
		String []strName = BLE_NAME.split(",");
		int size = strName.length;
		// Example: "ESSENTIAL GUARD" matches entry 3, while "essential" matches nothing and gives
		// -1.
		for(int i=0; i<size; i++){
			// The match ignores case but needs the whole name. A device with no name (null)
			// matches none.
			if(strName[i].equalsIgnoreCase(name)){
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * The same receiver is registered once per action, so onReceive sees all five. Proxies are
	 * requested only when Bluetooth is already enabled at this moment; otherwise the flags are set
	 * only by later broadcasts.
	 */
	private void initReceiverEvent(){
		mContext.registerReceiver(this, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
		mContext.registerReceiver(this, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));		
		mContext.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));			
		mContext.registerReceiver(this, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
		mContext.registerReceiver(this, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
		if(null == mBluetoothAdapter){
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(mBluetoothAdapter != null ){
				if(mBluetoothAdapter.isEnabled()){
					mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.A2DP);	
					mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
				}
			}
		}
	}
	
	/**
	 * Closes whichever profile proxies onServiceConnected stored. A proxy that never arrived, or
	 * that onServiceDisconnected cleared, is null and skipped.
	 */
	public void freeBluetoothA2dpListen(){
		if(mBluetoothAdapter != null){
			if(mBluetoothA2dp != null){
				mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
			}
			if(mBluetoothHeadset != null ){
				mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
			}
		}
	}

	/**
	 * Forwards a connect or disconnect for the device at this index in BLE_NAME, then shows a
	 * toast with its name. Both steps need a listener.
	 */
	private void BluetoothState(boolean connect, int index, String name) {
		if (mBluetoothListener != null) {
			mBluetoothListener.onBluetoothState(connect, index);
			if (connect){
				Toast.makeText(mContext, name+" Bluetooth connected \uff01", Toast.LENGTH_LONG).show();				
			}
			else{
				Toast.makeText(mContext, name+" Bluetooth disconnected \uff01", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void BluetoothScoState(int state) {
		if (mBluetoothListener != null) {
			mBluetoothListener.onBluetoothScoState(state);
		}
	}	

	private void BluetoothHeadsetMode(boolean open, int index, String name) {
		if (mBluetoothListener != null) {
			mBluetoothListener.onBluetoothHeadSetMode(open, index);
		}
	}	

	/**
	 * Posts a message with what set to iMsg and arg1 and arg2 set to cmd1 and cmd2. With no
	 * handler it does nothing.
	 */
	private void SendMessage(int iMsg, int cmd1, int cmd2) {
		if (myhandler != null) {
			Message msg = myhandler.obtainMessage(iMsg, cmd1, cmd2);
			myhandler.sendMessage(msg);			
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {		
		String action = intent.getAction();
		if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			int iResult = checkDeviceName(device.getName());
			if(iResult >= 0){
				int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
				switch(state){
				case BluetoothA2dp.STATE_CONNECTED:
					mbBlueA2dpOk = true; 
					// A2DP and headset connections can arrive in either order, and whichever comes
					// second reports the connection. For example, a headset connect sets only its
					// flag, and a later A2DP CONNECTED finds both flags true and calls
					// BluetoothState(true, ...).
					if(mbBlueHeadsetOk && mbBlueA2dpOk){
						BluetoothState(true, iResult, device.getName());
					}
					break;
				case BluetoothA2dp.STATE_DISCONNECTING:											
					// The flag check reports a drop only once: DISCONNECTING clears the flag, so
					// the DISCONNECTED that follows finds it false and stays silent.
					if(mbBlueA2dpOk){
						BluetoothState(false, iResult, device.getName());
					}
					mbBlueA2dpOk = false; 
					break;
				// A drop straight to DISCONNECTED is reported the same way.
				case BluetoothA2dp.STATE_DISCONNECTED:
					if(mbBlueA2dpOk){
						BluetoothState(false, iResult, device.getName());
					}
					mbBlueA2dpOk = false; 
					break;
				}			
			}
		}
		else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
			// Loss of the ACL link clears both flags and reports a disconnect only if A2DP was up.
			// A new connection must then bring up both profiles again before it is reported.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			int iResult = checkDeviceName(device.getName());
			if(iResult >= 0){
				Log.e(TAG, "BluetoothDevice.ACTION_ACL_DISCONNECTED   ["+device.getName()+"]");
				if(mbBlueA2dpOk){
					BluetoothState(false, iResult, device.getName());
				}
				mbBlueA2dpOk = false; 
				mbBlueHeadsetOk = false;
			}
		}
		else if(action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)){
			int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
			// SCO states are passed on as 2 for connected, 1 for connecting, 0 for disconnected
			// and -1 for error. Other values send nothing.
			switch(state){
			case AudioManager.SCO_AUDIO_STATE_CONNECTED:
				BluetoothScoState(2);	
				break;
			case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
				BluetoothScoState(0);	
				break;
			case AudioManager.SCO_AUDIO_STATE_ERROR:
				BluetoothScoState(-1);	
				break;
			case AudioManager.SCO_AUDIO_STATE_CONNECTING: 
				BluetoothScoState(1);
				break;

			}
		}		
		else if(action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)){
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			int iResult = checkDeviceName(device.getName());
			if(iResult >= 0){
				// Only audio connected and disconnected are forwarded; other audio states and
				// unmatched devices are ignored.
				switch(state){
				case BluetoothHeadset.STATE_AUDIO_CONNECTED:
					BluetoothHeadsetMode(true, iResult, device.getName());
					break;
				case  BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
					BluetoothHeadsetMode(false, iResult, device.getName());
					break;
				}			
			}
		}
		else if(action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			int iResult = checkDeviceName(device.getName());
			if(iResult >= 0){
				switch(state){
				case BluetoothHeadset.STATE_CONNECTED:
					mbBlueHeadsetOk = true;
					if(mbBlueHeadsetOk && mbBlueA2dpOk){
						BluetoothState(true, iResult, device.getName());
					}
					break;
				// A headset disconnect clears its flag without reporting. Disconnection is
				// reported only from the A2DP and ACL branches.
				case  BluetoothHeadset.STATE_DISCONNECTED:
					mbBlueHeadsetOk = false;
					break;
				}			
			}
		}

	}


	/**
	 * Each requested profile arrives here separately. The proxy is stored, then its connected
	 * devices are scanned so that matching devices connected before construction set the flags,
	 * with the same both-flags rule for reporting. Any exception ends the scan with no report.
	 */
	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			try{
				if (proxy instanceof BluetoothHeadset) {
					mBluetoothHeadset = (BluetoothHeadset) proxy;
				}
				else if (proxy instanceof BluetoothA2dp) {
					mBluetoothA2dp = (BluetoothA2dp) proxy;
				}
				else {
					return;
				}
				List<BluetoothDevice> devices = proxy.getConnectedDevices();	
				for (BluetoothDevice mDevice : devices) {
					// The identity check tells which profile's device list is being walked,
					// because mBluetoothHeadset was set just above when proxy is the headset.
					if (proxy == mBluetoothHeadset) {
						if(mBluetoothHeadset.getConnectionState(mDevice) == BluetoothHeadset.STATE_CONNECTED){
							int iResult = checkDeviceName(mDevice.getName());
							if(iResult < 0){
								continue;
							}
							mbBlueHeadsetOk = true;
							if(mbBlueHeadsetOk && mbBlueA2dpOk){
								BluetoothState(true, iResult, mDevice.getName());
							}
						}	
					}
					else if (mBluetoothA2dp != null
							&& mBluetoothA2dp.getConnectionState(mDevice) == BluetoothA2dp.STATE_CONNECTED) {
						int iResult = checkDeviceName(mDevice.getName());
						if(iResult >= 0){
							mbBlueA2dpOk = true; 
							if(mbBlueHeadsetOk && mbBlueA2dpOk){
								BluetoothState(true, iResult, mDevice.getName());
							}
						}
					}
				}
			}catch(Exception e){
			}
		}

		// Drops the stored proxy for the lost profile; the connection flags are left as they were.
		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.HEADSET) {
				mBluetoothHeadset = null;
			} 
			else if (profile == BluetoothProfile.A2DP) {
				mBluetoothA2dp = null;
			} 
		}
	};
}
