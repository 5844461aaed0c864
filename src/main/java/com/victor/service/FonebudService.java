/*
 * Android service that holds the user's Fonebud settings, packs them into four-byte commands sent
 * through FonebudSDK, and reacts to call, SMS and connection events. onCreate loads settings from
 * preferences, writing defaults where a value is negative, registers an outgoing-call receiver, a
 * call-state listener and an SMS observer, then creates the SDK and sends a first command.
 * "setting" start commands, each new SMS and each SCO-off report from the SDK call updateCommand
 * to resend. Ringing, off-hook and outgoing calls disable sending; idle re-enables it. SDK
 * connection messages update a stored flag, broadcast it, and on disconnect may start a 30 second
 * alarm sound.
 */
package com.victor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.base.function.BaseFunction;
import com.victor.fonebud.PublicDefine;
import com.victor.listener.MissedSMSContentObserver;

import java.io.IOException;
import java.util.Random;

/**
 * 广播事件 "com.service.broadcast.fonebud"
 * 命令： create 启动, setting 设置 (param = 3,n,value) (param = 4,n,value)
 */
public class FonebudService extends Service {

	private static final String TAG = "FonebudService";

	private static final boolean NEW_COMMAND = true;

	// 调试信息
	private static final boolean _DEBUG = true;

	/**
	 * Created in onCreate for outgoing calls and unregistered in onDestroy.
	 */
	private BroadcastReceiverMgr mBroadcastReceiver;

	// 广播消息发送
	private Intent intentSend = new Intent("com.service.broadcast.fonebud");

	// 广播消息state
	private int is_min_fonebud_device = 0;

	// 参数定义
	private int iparam_power_onoff = 0; // 充电提醒开关设置

	private int iparam_power_level = 0; // 充电提醒警报音设置

	private int iparam_device_id_num = 0; // 设备编号

	private int iparam_range_limit_alarm_onoff = 0; // 防丢器范围 限制提醒

	private int iparam_fonebud_alarm_onoff = 0; // fonebud 丢失提醒 开关设置

	private int iparam_device_alarm_onoff = 0; // 设备 丢失提醒 开关设置

	private int iparam_fonebud_alarm_volume_level = 0; // fonebud警报音量等级

	private int iparam_fonebud_vibrate = 0; // 设置fonebud震动

	/**
	 * Only whether this is above zero matters, as bit 4 of the first byte; updateCommand clears it
	 * once a send succeeds, so a failed send leaves the SMS flag for the next command.
	 */
	private int iparam_phone_sms_in = 0; // 是否有短信 0 没有 > 0 有短信

	/**
	 * Set to 1 by ringing or off-hook; at idle sending is re-enabled only if this or
	 * iPhone_callout was set.
	 */
	private int iPhone_status = 0; // fonebud 是否在电话状态 try 1 free 0

	private int iPhone_callout = 0; // fonebud 是否去电 try 1 free 0

	private boolean bluetoothConnected = false; // 当前蓝牙连接状态

	/**
	 * Created in onCreate before the first updateCommand, which needs it for three of the four
	 * bytes.
	 */
	private Random random = null; // 产生随机数

	// fonebud处理
	private FonebudSDK mFonebud = null;
	

	// 音乐处理部分===========================
	private MediaPlayer mp = null;
	
	/**
	 * Runs runnableDelay after a delay to stop a looping alarm; created in onCreate.
	 */
	private Handler soundDelay = null;
	Runnable runnableDelay = new Runnable() {
		@Override
		public void run() {
			stopMusic();
		}
	};

	// 手机监听部分===========================
	private MyPhoneCallStateListener phoneListener = null;
	private MissedSMSContentObserver smsListener = null;

	@Override
	public IBinder onBind(Intent arg0) {
		Log.e(TAG, "onBind");
		return null;
	}

	// 初始化参数
	private void initParam() {

		// The stored mini-device flag is reset to 0 on every start, before any connection message
		// can set it.
		BaseFunction.WriteKeyPreferencesInt(getApplicationContext(),
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_is_min_fonebud), 0);

		// Each setting below follows one pattern: a negative stored value is replaced by a default
		// that is also written back, so later reads find it; switches and the device number
		// default to 0.
		int iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(),
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_power_alarm_onoff));
		if (iOff < 0) {
			iOff = 0;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(),
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_power_alarm_onoff),
					iOff);
		}
		iparam_power_onoff = iOff; // 充电提醒开关设置

		iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(),
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_power_alarm_level));
		// The charge alarm sound level defaults to 1 rather than 0.
		if (iOff < 0) {
			iOff = 1;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(),
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_power_alarm_level),
					iOff);
		}
		iparam_power_level = iOff; // 充电提醒警报音设置

		iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(),
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_id));
		if (iOff < 0) {
			iOff = 0;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(),
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_id),
					iOff);
		}
		iparam_device_id_num = iOff; // 设备编号

		iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(),
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_range_limit_alarm_onoff));
		if (iOff < 0) {
			iOff = 0; // 防丢范围限制开关
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(),
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_range_limit_alarm_onoff),
					iOff);
		}
		iparam_range_limit_alarm_onoff = iOff; // 防丢器范围 限制提醒  ,否则警报无法触发

		iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(),
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_alarm_onoff));
		if (iOff < 0) {
			iOff = 0;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(),
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_alarm_onoff),
					iOff);
		}
		iparam_device_alarm_onoff = iOff; // 设备 丢失提醒 开关设置

		iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(),
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_alarm_onoff));
		if (iOff < 0) {
			iOff = 0;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(),
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_alarm_onoff),
					iOff);
		}
		iparam_fonebud_alarm_onoff = iOff; // fonebud 丢失提醒 开关设置

		iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(),
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_vibrate_onoff));
		if (iOff < 0) {
			iOff = 0;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(),
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_vibrate_onoff),
					iOff);
		}
		iparam_fonebud_vibrate = iOff; // 设置fonebud震动

		iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(),
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_vibrate_volume));
		// Unlike the others this test is <= 0, so a stored 0 also becomes 1 and the level is
		// always at least 1.
		if (iOff <= 0) {
			iOff = 1;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(),
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_vibrate_volume),
					iOff);
		}
		// This level is what updateCommand puts in the low four bits of the first byte.
		iparam_fonebud_alarm_volume_level = iOff; // fonebud警报音量等级

	}

	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate");
		
		// random must exist before updateCommand runs at the end of onCreate.
		random = new Random();
		initParam();
		
		mBroadcastReceiver = new BroadcastReceiverMgr();
		
		//控制去电部份
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			// Maximum priority places this receiver early in the ordered outgoing-call broadcast.
			intentFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(mBroadcastReceiver, intentFilter);
		}				

		// 检索电话是否触发
		{
			phoneListener = new MyPhoneCallStateListener();
			phoneListener
					.setPhoneCallback(new MyPhoneCallStateListener.PhoneListenCallback() {
						
						@Override
						public void phoneStatusChange(int iStatus) {
							if (iStatus == 1) { // 来电
								Log.e(TAG, "来电");
								// disable
								mFonebud.enableSendCommand(false);
								iPhone_status = 1;
							} else if (iStatus == 2) { // 摘机 -> 正在通话状态
								Log.e(TAG, "摘机（正在通话中）");

								// disable
								mFonebud.enableSendCommand(false);
								iPhone_status = 1;
							} else if (iStatus == 0) { // 挂机
								Log.e(TAG, "空闲");
								// At idle each set flag is cleared and re-enables sending, so
								// after an outgoing call that also went off-hook
								// enableSendCommand(true) runs twice.
								if (iPhone_callout > 0) {
									iPhone_callout = 0;
									// enable
									mFonebud.enableSendCommand(true);
								}

								if (iPhone_status > 0) {
									iPhone_status = 0;
									// enable
									mFonebud.enableSendCommand(true);
								}

							}
						}
					});
		}
		//******************************************************************************
		//监听短信部份
		{
			smsListener = new MissedSMSContentObserver(getApplicationContext(),
					new Handler());

			smsListener
					.setListenerCallback(new MissedSMSContentObserver.SMSListenCallback() {
						@Override
						public void newSmsNotify(int icounts) {
							// 命令处理: 标记新短信并重新发送数据
							iparam_phone_sms_in++;
							// Raising the counter sets the SMS bit in the command sent right
							// after.
							updateCommand(iparam_fonebud_alarm_volume_level);

							if (_DEBUG)
								Log.e(TAG, "SMS >> " + icounts);
						}
					});

			getApplicationContext().getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"), true, smsListener);

		}
 
		{
			TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Only call state changes are delivered; onDestroy stops them with LISTEN_NONE.
			tpm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// service_handler receives the SDK's DEF_AUDIO_DEV and DEF_BLUE_A2DP messages.
		mFonebud = new FonebudSDK(getApplicationContext(), service_handler);
		updateCommand(iparam_fonebud_alarm_volume_level);

		try {
			soundDelay = new Handler();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent carries no command, so only the base behaviour runs.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// The extras must hold "command"; "create" changes nothing.
		String cmd = intent.getExtras().getString("command");
		Log.e(TAG, "onStartCommand = " + cmd);

		if (cmd.compareTo("create") == 0) { // 初始化处理

		} else if (cmd.compareTo("setting") == 0) { // 设置参数
			boolean bUpdate = false;
			String data = intent.getExtras().getString("param");
			// param is "page,item,value"; for example "4,5,3" selects page 4, item 5 and sets the
			// alarm volume level to 3.
			String[] params = data.split(",");

			int iPage = Integer.parseInt(params[0]);
			int iItem = Integer.parseInt(params[1]);
			int iValue = Integer.parseInt(params[2]);

			// Only page 3 items 0 and 1 and page 4 items 0 to 5 set bUpdate; anything else sends
			// no command.
			switch (iPage) {
			case 3: // 基础设置
				if (iItem == 0) {
					bUpdate = true;
					iparam_power_onoff = iValue;
				} else if (iItem == 1) {
					bUpdate = true;
					iparam_power_level = iValue;
				}
				break;
			case 4: // 防丢设置
				switch (iItem) {
				case 0:
					bUpdate = true;
					iparam_device_id_num = iValue;
					break;
				case 1:
					bUpdate = true;

					iparam_range_limit_alarm_onoff = iValue;

					// Turning the range limit or the device alarm off also stops an alarm that is
					// playing.
					if (iparam_range_limit_alarm_onoff == 0) {
						stopMusic();
					}
					break;
				case 2:
					bUpdate = true;
					iparam_device_alarm_onoff = iValue;
					if (iparam_device_alarm_onoff == 0) {
						stopMusic();
					}
					break;
				case 3:
					bUpdate = true;
					iparam_fonebud_alarm_onoff = iValue;
					break;
				case 4:
					bUpdate = true;
					iparam_fonebud_vibrate = iValue; // 设置震动
					break;
				case 5:
					bUpdate = true;
					iparam_fonebud_alarm_volume_level = iValue; // fonebud
																// 警报音量等级
					break;
				default:
					break;
				}
				break;
			}

			if (bUpdate) {
				updateCommand(iparam_fonebud_alarm_volume_level);
			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		// A playing alarm is stopped before the SDK and listeners are released.
		stopMusic();
		
		unregisterReceiver(mBroadcastReceiver);
		// The SMS observer and the call listener registered in onCreate stop with the service.
		getApplicationContext().getContentResolver().unregisterContentObserver(smsListener);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		mFonebud.freeFonebudSDK();
		super.onDestroy();
	}

	// 组合4个字节的命令数据并发送
	private void updateCommand(int command) {

		// nextInt(7) gives 0..6, which fits the three bits 5..7 of the first byte.
		iparam_device_id_num = random.nextInt(7); // 设备编号

		// {{ 第一个字节: 编号(bit5~7) | 短信(bit4) | 命令(bit0~3)
		int icode1 = 0; // 第一个字节
		{

			// Example: number 5, an SMS pending and command 1 give 0xA0 | 0x10 | 0x01 = 0xB1.
			icode1 |= (iparam_device_id_num << 5) & 0xE0;
			icode1 |= (iparam_phone_sms_in > 0 ? 1 : 0) << 4;
			icode1 |= (command & 0x0F);
		}
		icode1 &= 0xFF;
		// }}

		// {{ 第二个字节: 震动(bit6) | 丢失提醒(bit5) | 充电提醒(bit4) | 充电警报音(bit0~3)
		int icode2 = 0; // 第二个字节
		{
			int istate = 0;
			// The loss-alarm bit is set only when both the range limit and the fonebud alarm are
			// on.
			if (iparam_range_limit_alarm_onoff > 0) { // 防丢范围限制 (主)
				istate = iparam_fonebud_alarm_onoff;
			}

			// Example: level 1, charge alert on, both alarm switches on and vibrate off give 0x01
			// | 0x10 | 0x20 = 0x31.
			icode2 |= (iparam_power_level & 0x0F);
			icode2 |= (iparam_power_onoff > 0 ? 1 : 0) << 4;
			icode2 |= (istate > 0 ? 1 : 0) << 5;
			icode2 |= (iparam_fonebud_vibrate > 0 ? 1 : 0) << 6;
		}
		icode2 &= 0xFF;
		// }}

		// {{ 第三个字节 (随机)
		int icode3 = 0;
		{
			// random.nextInt(255) returns 0..254, sent as its 8 bits.
			icode3 = random.nextInt(255);
		}
		// }}

		// {{ 第四个字节 (随机)
		int icode4 = 0;
		{
			// Mask 0xF0 keeps the random high nibble. The low nibble is 0..14, never 15. For
			// example, 183 gives 0xB0, and OR-ing in 9 gives 0xB9.
			icode4 = random.nextInt(255);
			icode4 &= 0xF0;
			icode4 = icode4 | random.nextInt(15);
		}
		// }}

		int iret = this.mFonebud.setSendData((byte) icode1, (byte) icode2,
				(byte) icode3, (byte) icode4);

		// Any result above zero counts as sent; only then is the SMS counter cleared.
		if (iret > 0) {
			if (iparam_phone_sms_in > 0)
				iparam_phone_sms_in = 0;
		}
	}

	/**
	 * Does nothing when no player exists, so callers need no check; afterwards mp is null.
	 */
	private void stopMusic() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	//播放音乐, Delay 单位为秒
	private void playMusic(String audioPath, int Delay) {

		
		// A stop still pending from an earlier alarm is cancelled so it cannot cut this one short.
		if( soundDelay != null  ){
			soundDelay.removeCallbacks(runnableDelay);
		}
		
		stopMusic();
		mp = new MediaPlayer();

		try {
			// An empty path selects the default_alarm.mp3 asset.
			if (audioPath.length() > 0) {
				mp.setDataSource(audioPath);
			} else {
				AssetFileDescriptor fileDescriptor = getApplicationContext()
						.getAssets().openFd("default_alarm.mp3");// 缺省报警音乐
				mp.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				// The descriptor is closed once the player has its data source.
				fileDescriptor.close();
			}
			mp.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A stored sound that cannot be opened or prepared gives way to the default alarm.
			if (audioPath.length() > 0) {
				// The retry passes an empty path, so it recurses at most once.
				playMusic("", Delay);
				return;
			}
		}

		// Left channel at full volume, right channel silent.
		mp.setVolume(1, 0);
		// With Delay above zero the sound loops until runnableDelay stops it; Delay 0 plays once
		// with no timer.
		if (Delay > 0)
			mp.setLooping(true); // 循环播放

		mp.start();

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

			}
		});

		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					mp.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The released player is dropped, so a later stopMusic does not stop it again.
				FonebudService.this.mp = null;
				return false;
			}
		});

		// Delay is in seconds; for example 30 schedules the stop after 30000 ms.
		if (Delay > 0)
			soundDelay.postDelayed(runnableDelay, (1000 * Delay));

	}
	

	private Handler service_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// arg1 above zero means connected and arg2 gives the stored interface type;
			// bluetoothConnected makes repeated connect or disconnect reports do nothing.
			if (msg.what == FonebudSDK.DEF_AUDIO_DEV) { // 设备状态更新
				if (msg.arg1 > 0) {
					Log.e(TAG, "FonebudSDK.DEF_AUDIO_DEV Connect 1");
					if (bluetoothConnected == false) {
						bluetoothConnected = true;
						is_min_fonebud_device = msg.arg2;

						BaseFunction.WriteKeyPreferencesInt(
								getApplicationContext(),
								PublicDefine.App_log_file,
								PublicDefine.getKey(PublicDefine.dLogId_is_min_fonebud), // 广播 连接状态
								is_min_fonebud_device);

						Log.e(TAG, "FonebudSDK.DEF_AUDIO_DEV Connect 2");
						// 广播
						intentSend.putExtra("fonebud-mini",
								is_min_fonebud_device);

						// The same intent object is reused, so each broadcast carries only the
						// latest "fonebud-mini" value.
						sendBroadcast(intentSend);
					}
				} else {
					Log.e(TAG, "FonebudSDK.DEF_AUDIO_DEV Diconnect 1");
					if (bluetoothConnected == true) {

						Log.e(TAG, "FonebudSDK.DEF_AUDIO_DEV Diconnect 2");
						bluetoothConnected = false;

						// On disconnect the stored and broadcast value is 0.
						is_min_fonebud_device = 0;
						BaseFunction.WriteKeyPreferencesInt(
								getApplicationContext(),
								PublicDefine.App_log_file,
								PublicDefine.getKey(PublicDefine.dLogId_is_min_fonebud), // 广播 连接状态
								is_min_fonebud_device);
						// On disconnect the 30 second alarm plays only when both the range limit
						// and the device alarm are on. An empty path stored under the key
						// dLogId_str_fonebud_alarm selects the default sound.
						if (iparam_range_limit_alarm_onoff > 0 && // 判断是否需要播放警报
								iparam_device_alarm_onoff > 0)
						{
							String audioPath = BaseFunction
									.ReadKeyPreferencesString(
											getApplicationContext(),
											PublicDefine.App_log_file,
											PublicDefine.getKey(PublicDefine.dLogId_str_fonebud_alarm));
							// 30S 警报提示
							playMusic(audioPath, 30);
						}

						// 广播
						intentSend.putExtra("fonebud-mini",
								is_min_fonebud_device);

						sendBroadcast(intentSend);
					}
				}
			} else if (msg.what == FonebudSDK.DEF_BLUE_A2DP) {// 小蓝牙SCO状态

				// arg1 is the SDK's SCO state; the command is resent only when it is 0 or below,
				// the only case in which FonebudSDK.setSendData passes a true flag.
				if (msg.arg1 <= 0) { // SCO未打开时重新发送命令
					updateCommand(iparam_fonebud_alarm_volume_level);
				}

			}
			return false;
		}
		
	});

	
	

	// ===================================================================================================
	// monitor
	// ===================================================================================================
			
	//监听去电操作
	private class BroadcastReceiverMgr extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
            // An outgoing call disables sending and sets iPhone_callout so the idle call state
            // re-enables it.
            if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
            { 
            	//去电			
            	Log.e(TAG,"去电");
        		mFonebud.enableSendCommand(false);
            	
            	iPhone_callout = 1;          	
            	
            }
			
		}
		
	}		         
       
	
	
}
