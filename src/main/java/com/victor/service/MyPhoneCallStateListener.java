/*
 * Maps each Android call-state change to one of the three local status codes and passes it to a
 * single optional callback set through setPhoneCallback; until one is set, changes are dropped.
 */
package com.victor.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

//电话监听类
public class MyPhoneCallStateListener extends PhoneStateListener {

	/**
	 * 空闲状态
	 */
	public static final int PHONE_STATUS_IDLE = 0;

	/**
	 * 响铃状态
	 */
	public static final int PHONE_STATUS_CALLIN = 1;

	/**
	 * 接听状态
	 */
	public static final int PHONE_STATUS_CALLING = 2;

	/**
	 * 回调接口
	 */
	public interface PhoneListenCallback {
		/**
		 * Receives 0, 1 or 2 as defined above; the incoming number is not passed on.
		 */
		public void phoneStatusChange(int status);
	}

	// 监听的回调接口对象
	private PhoneListenCallback phoneCallback = null;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Off-hook maps to CALLING, so answering a ringing call reports 1 then 2; unknown states
		// are ignored.
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE: // 空闲
			if (phoneCallback != null) {
				phoneCallback.phoneStatusChange(PHONE_STATUS_IDLE);
			}

			break;
		case TelephonyManager.CALL_STATE_OFFHOOK: // 接听
			if (phoneCallback != null) {
				phoneCallback.phoneStatusChange(PHONE_STATUS_CALLING);
			}

			break;
		case TelephonyManager.CALL_STATE_RINGING: // 响铃
			if (phoneCallback != null) {
				phoneCallback.phoneStatusChange(PHONE_STATUS_CALLIN);
			}
			break;
		default:
			break;
		}
	}

	public PhoneListenCallback getPhoneCallback() {
		return phoneCallback;
	}

	/**
	 * Replaces any earlier callback; passing null stops delivery.
	 */
	public void setPhoneCallback(PhoneListenCallback phoneCallback) {
		this.phoneCallback = phoneCallback;
	}

}
