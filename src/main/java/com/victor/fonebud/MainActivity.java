/*
 * Entry screen that starts FonebudService with a "create" command, registers MediaButtonReceiver
 * for media buttons, and opens the feature screens or web pages from its buttons. Foreground and
 * background changes become MSG_SERVICE messages, posted through the static myActivity to
 * main_handler on the UI thread; they come either from BaseActivity's counter or from broadcasts
 * caught by InnerReceiver. Back sends the user to the home screen instead of finishing, and first
 * presses of volume and media keys are consumed. Destroying the activity stops the service and
 * unregisters the media button receiver.
 */
package com.victor.fonebud;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsanix.fonebud.R;
import com.victor.service.FonebudService;
import com.victor.service.MediaButtonReceiver;

/**
 * @ClassName: MainActivity
 * @Description: 程序的入口界面，功能按钮的入口
 * 
 */
public class MainActivity extends BaseActivity {
	private	static final String TAG = "Fonebud";
	private final static boolean _DEBUG = true;
	private static final int MSG_SERVICE = 100;
	private static final int CMD_ENTER_FOREGROUND = 6;
	private static final int CMD_ENTER_BACKGROUND = 7;
	private ImageButton btnPower;
	private TextView ctrl_log_info;
	/**
	 * Set in onCreate; applicationDidEnterForeground, applicationDidEnterBackground and
	 * InnerReceiver all reach the handler through it, so they rely on onCreate having run first.
	 */
	private static MainActivity myActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (_DEBUG) {
			Log.e(TAG, "onCreate");
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_ex);

		btnPower = findViewById(R.id.button_power_main);
		btnPower.setVisibility(View.VISIBLE);
		
		ctrl_log_info = findViewById(R.id.textView1);
		ctrl_log_info.setText("@2016 fonebud");
		
		myActivity = MainActivity.this;

		// Passes "create" to FonebudService through startService, which starts the service if it
		// is not already running.
		sendMessageToService("create");
		startListenerMediaButton(true);
	}

	@Override
	protected void onDestroy() {
		if (_DEBUG) {
			Log.e(TAG, "onDestroy");
        }
		Intent in = new Intent(this, FonebudService.class);
		// The service started in onCreate is stopped, and the media button receiver registered
		// there is released.
		this.stopService(in);
		startListenerMediaButton(false);
		super.onDestroy();
	}

	public void onButtonAction(View view) {
		switch (view.getId()) {
		
		case R.id.button_power_main:
			// Request codes 3, 4, 2 and 1 are not checked by onActivityResult, which only defers to
			// super.
			startActivityForResult(new Intent(this, PowerActivity.class), 3);
			break;
		case R.id.button_setting_main:
			startActivityForResult(new Intent(this, SettingActivity.class), 4);
			break;	
		case R.id.button_camera_main:
			startActivityForResult(new Intent(this, CameraActivity.class), 2);
			break;
		case R.id.button_notify_main:
			startActivityForResult(new Intent(this, NotificActivity.class), 1);
			break;
		case R.id.button_main_user:
			Uri uri=Uri.parse("http://app-vendor.example/account/login");
			Intent it=new Intent(Intent.ACTION_VIEW,uri);
			startActivity(it);
			break;
		case R.id.button_main_home:
			Uri uri2=Uri.parse("http://app-vendor.example");
			Intent it2=new Intent(Intent.ACTION_VIEW,uri2);
			startActivity(it2);
			break;
		default:
			break;
		}
	}
	/**
	 * @Title: sendMessageToService <br/>
	 *         @Description: 向Service传递数据 <br/>
	 * @return void 返回类型<br/>
	 */
	private void sendMessageToService(String cmd) {
		Intent i = new Intent(this, FonebudService.class);
		// A null or empty command is sent as the literal text "null", so the service always
		// receives a non-empty extra; for example, cmd "" gives "null".
		i.putExtra("command", ((cmd == null || cmd.length() < 1) ? "null" : cmd));
		startService(i);
	}
	/**
	 * @Title: SendMessage 
	 *         @Description: 消息的发送 <br/>
	 * @return Boolean 返回类型<br/>
	 */
	private Boolean SendMessage(final int inMsg, final int cmd1, final int cmd2) {
		// Posts to the UI thread so the message is always enqueued from there, even when called
		// from a broadcast; the return value is always true and does not report delivery.
		runOnUiThread(new Runnable() {
			public void run() {

				Message msg = main_handler.obtainMessage(inMsg, cmd1, cmd2);
				main_handler.sendMessage(msg);
			}
		});
		return true;
	}
    private Handler main_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Both service commands are matched but take no action here; returning false lets the
			// Handler fall back to its own handleMessage.
			switch (msg.what) {
			case MSG_SERVICE:
				int cmd1 = msg.arg1;
				switch (cmd1) {
				case CMD_ENTER_FOREGROUND:
					break;
				case CMD_ENTER_BACKGROUND:
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void applicationDidEnterForeground() {
		// Called by BaseActivity when the started-activity count goes from 0 to 1; arg2 is always
		// 1.
		myActivity.SendMessage(MSG_SERVICE, CMD_ENTER_FOREGROUND, 1);
	}

	@Override
	protected void applicationDidEnterBackground() {
		myActivity.SendMessage(MSG_SERVICE, CMD_ENTER_BACKGROUND, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * @Title: startListenerMediaButton 
	 *         @Description: 媒体按键监听 <br/>
	 * @return void 返回类型<br/>
	 */
	private void startListenerMediaButton(boolean bStart){
		AudioManager mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// Names MediaButtonReceiver in this package as the target for the audio manager's media
		// button routing; the same name must be passed to unregister it.
		ComponentName mbCN = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
		if(bStart){
			mAudioManager.registerMediaButtonEventReceiver(mbCN);
		}
		else{
			mAudioManager.unregisterMediaButtonEventReceiver(mbCN);
		}
	}
	/*打印程序的生命周期方法*/
	@Override
	protected void onStart() {
		if (_DEBUG) {
			Log.e(TAG, "onStart");
        }
		super.onStart();
	}
	@Override
    protected void onStop() {
		if (_DEBUG) {
			Log.e(TAG, "onStop");
        }
        super.onStop();
    }
	@Override
    protected void onRestart() {
		if (_DEBUG) {
			Log.e(TAG, "onRestart");
        }
        super.onRestart();
    }
	@Override
    protected void onResume() {
		if (_DEBUG) {
			Log.e(TAG, "onResume");
        }
        super.onResume();
    }
	/*返回键，不直接销毁程序*/
	@SuppressLint("MissingSuperCall")
	@Override
	public void onBackPressed() {
	    // Starts the home screen as a new task rather than calling super, so back never finishes
	    // this activity and it stays alive in the background.
	    Intent i = new Intent(Intent.ACTION_MAIN);
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    i.addCategory(Intent.CATEGORY_HOME);
	    startActivity(i);
	}
	/*
	 * 按键响应
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press is checked; held-key repeats fall through to super. For
		// example, holding volume up consumes repeat 0, while repeats 1, 2 and onward reach the
		// default handling.
		if (event.getRepeatCount() == 0) {
			if (isKillKey(event.getKeyCode())) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/*
	 * 监听到按键之后处理
	 * */
	private boolean isKillKey(int keyCode) {
		if (_DEBUG) {
			Log.e(TAG, ">> keyCode");
        }
		// Starts true so every listed volume and media key, including mute, is reported as
		// consumed; only the default branch clears it.
		boolean bResult = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (_DEBUG) {
				Log.e(TAG, ">> KEYCODE_VOLUME_UP");
	        }
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (_DEBUG) {
				Log.e(TAG, ">> KEYCODE_VOLUME_DOWN");
	        }
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			if (_DEBUG) {
				Log.e(TAG, ">> KEYCODE_MEDIA_PLAY");
	        }
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			if (_DEBUG) {
				Log.e(TAG, ">> KEYCODE_MEDIA_PAUSE");
	        }
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (_DEBUG) {
				Log.e(TAG, ">> KEYCODE_MEDIA_PLAY_PAUSE");
	        }
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			if (_DEBUG) {
				Log.e(TAG, ">> KEYCODE_MEDIA_NEXT");
	        }
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			if (_DEBUG) {
				Log.e(TAG, ">> KEYCODE_MEDIA_PREVIOUS");
	        }
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			if (_DEBUG) {
				Log.e(TAG, ">> KEYCODE_MEDIA_STOP");
	        }
			break;
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			break;
		default:
			bResult = false;
			break;
		}
		return bResult;
	}

	// 内部类接收信息
	public static class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to the action MusicListActivity broadcasts, mapping its SERVICE extra
			// ENTER_FOREGROUND or ENTER_BACKGROUND to the same handler messages as the lifecycle
			// hooks; other values are ignored.
			String action = intent.getAction();
			if (action.equals("com.phone.listener.action.MESSAGE")) {
				String message = intent.getStringExtra("SERVICE");
				if (message.equals("ENTER_FOREGROUND")) {
					myActivity.SendMessage(MSG_SERVICE, CMD_ENTER_FOREGROUND, 1);
				}
				else if(message.equals("ENTER_BACKGROUND")) {
					myActivity.SendMessage(MSG_SERVICE, CMD_ENTER_BACKGROUND, 1);
				}
			}
		}
	}
	
}
