/*
 * Turns call-state changes into broadcasts with action com.phone.listener.action.MESSAGE, whose
 * SERVICE extra holds IDLE_CALL, IN_CALL for ringing, or HOOK_CALL for off-hook.
 */
package com.victor.listener;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class MyPhoneStateListener extends PhoneStateListener {
	private Context ctx;	
	/**
	 * One Intent is reused for every broadcast, and each putExtra overwrites the previous SERVICE
	 * value. States outside the three cases send nothing.
	 */
	private Intent intentSend = new Intent ("com.phone.listener.action.MESSAGE");
	
	public MyPhoneStateListener(Context context) {
		ctx = context;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			intentSend.putExtra("SERVICE", "IDLE_CALL");
			ctx.sendBroadcast(intentSend);
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			intentSend.putExtra("SERVICE", "IN_CALL");
			ctx.sendBroadcast(intentSend);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			intentSend.putExtra("SERVICE", "HOOK_CALL");
			ctx.sendBroadcast(intentSend);
			break;
		default:
			break;
		}
	}
}
