/*
 * Settings screen for the device power alarm: a switch turns the alarm on or off and a
 * PowerAlarmPickerView chooses its level. Each change is written to preferences and sent to
 * FonebudService as a "setting" command, "3,0,<0|1>" for the switch and "3,1,<level>" for the
 * level. iChangeCount counts edits so leaving the screen reports RESULT_OK only when something
 * changed. The stored level is put back on the picker at the first window focus. Volume and media
 * keys are swallowed on their first press.
 */
package com.victor.fonebud;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.base.function.BaseFunction;
import com.pelsanix.fonebud.R;
import com.victor.service.FonebudService;

public class PowerActivity extends BaseActivity {
    private final static String TAG = "PowerActivity";
    private Typeface fontTypeface;
    /**
     * True until the first window focus, so the stored level is loaded into the picker only once.
     */
    private boolean bFocus = true;
    private	int iDevicePowerAlarmLevel = -1;
    /**
     * Counts every edit, so switching on and back off still gives 2 and RESULT_OK.
     */
    private int iChangeCount = 0;
    private PowerAlarmPickerView picker;
    private Intent intentSend = new Intent("com.phone.listener.action.MESSAGE");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.power_activity);
		initWindowCtrl();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Hands the launching intent back as result data.
		setResult((iChangeCount > 0) ? RESULT_OK : RESULT_CANCELED, this.getIntent());
		super.onBackPressed();
	}
	
	public void onButtonAction(View view) {
		setResult((iChangeCount > 0) ? RESULT_OK : RESULT_CANCELED, this.getIntent());
		finish();
	}
		
	/************************************************************
	 *      初始化UI控件
	 ************************************************************/
	private void initWindowCtrl(){
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/tt0855m_.ttf");
		  //TITLE content
		  TextView title_content = findViewById(R.id.textView_title_power);
		  title_content.setTypeface(fontTypeface);
		  title_content.setTextSize(24);
		  
		  //device alarm power
		  View itemViewA = findViewById(R.id.include_power_a);
		  TextView textItemTitleA = itemViewA.findViewById(R.id.textView_item_setting_content);
		  ToggleButton btnOnOffA = itemViewA.findViewById(R.id.button_item_setting_switch);
		  textItemTitleA.setText(R.string.action_power_device_naem);
		  textItemTitleA.setTypeface(fontTypeface);
		  textItemTitleA.setTextSize(20);
		  btnOnOffA.setTypeface(fontTypeface);
		  btnOnOffA.setTextSize(17);
		  View vv = itemViewA.findViewById(R.id.linearlayout_setting_bar_ex_right);
		  vv.setVisibility(View.INVISIBLE);
	
		  // A negative value is replaced by 0 and written back, so the switch starts off and the
		  // key then holds a valid value.
		  int iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(),
					  PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_power_alarm_onoff));		
		  if(iOff < 0){
				iOff = 0;
				BaseFunction.WriteKeyPreferencesInt(getApplicationContext(),
					  PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_power_alarm_onoff), iOff);		
		  }
		  // Set before the listener is attached, so the starting state neither counts as a change
		  // nor reaches the service.
		  btnOnOffA.setChecked(iOff > 0);
		  btnOnOffA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
			  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
				iChangeCount += 1;
				BaseFunction.WriteKeyPreferencesInt(getApplicationContext(),
						PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_power_alarm_onoff), (isChecked ? 1 : 0));
				// For example, switching on sends "3,0,1".
				sendMessageToService("setting", "3,0," + (isChecked ? 1 : 0));
			  }
		  });

		  //device alarm power level picker
		  picker = findViewById(R.id.power_level_picker);
		  picker.setLevelChangedListener(new PowerAlarmPickerView.onAlarmLevelChangedListener() {
			@Override
			public void levelChanged(int level) {
				// The picker reports levels 1 to 5, so this clamp turns 5 into 4 before it is
				// stored or sent, e.g. "3,1,4".
				if(level < 1)
					level = 1;
				if(level > 4)
					level = 4;      
				iDevicePowerAlarmLevel = level;
				iChangeCount += 1;
				BaseFunction.WriteKeyPreferencesInt(getApplicationContext(),
						PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_power_alarm_level), level);
				sendMessageToService("setting", "3,1," + level);
			}});
	}
	
	/*************************************************
	 *      向后台Service发送消息请求
	 *************************************************/
	private void sendMessageToService(String cmd, String param){
		Intent intent = new Intent(this, FonebudService.class);
		// A null or empty command is sent as the text "null".
		intent.putExtra("command", ((cmd == null || cmd.length() < 1) ? 
				"null" : cmd));
		intent.putExtra("param", param);
		startService(intent);		          
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus); 	    
		// By the first focus the layout has run, so the picker can place its marker; a negative
		// stored level is ignored by setCurrentAlarmLevel.
		if(bFocus && (picker != null)) {
				bFocus = false;
				iDevicePowerAlarmLevel = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(),
						PublicDefine.App_log_file,PublicDefine.getKey(PublicDefine.dLogId_device_power_alarm_level));
				picker.setCurrentAlarmLevel(iDevicePowerAlarmLevel);
		}
	}
	@Override
	protected void applicationDidEnterForeground() {
		intentSend.putExtra("SERVICE", "ENTER_FOREGROUND");
        this.getApplicationContext().sendBroadcast(intentSend);	
	}
	@Override
	protected void applicationDidEnterBackground() {
		intentSend.putExtra("SERVICE", "ENTER_BACKGROUND");
        this.getApplicationContext().sendBroadcast(intentSend);	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key; only the first press is checked, so repeats still reach
		// super.
		if (event.getRepeatCount() == 0 && isKillKey(event.getKeyCode())) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private boolean isKillKey(int keyCode){
		// The same text is logged for every key code, including keys that are not consumed.
		Log.e(TAG, ">> keyCode");
		boolean bResult = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP:
            Log.e(TAG, ">> KEYCODE_VOLUME_UP");
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
            Log.e(TAG, ">> KEYCODE_VOLUME_DOWN");
			break;

		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            Log.e(TAG, ">> KEYCODE_MEDIA_PLAY_PAUSE");
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
            Log.e(TAG, ">> KEYCODE_MEDIA_NEXT");
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            Log.e(TAG, ">> KEYCODE_MEDIA_PREVIOUS");
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
            Log.e(TAG, ">> KEYCODE_MEDIA_PLAY");
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
            Log.e(TAG, ">> KEYCODE_MEDIA_PAUSE");
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
            Log.e(TAG, ">> KEYCODE_MEDIA_STOP");
			break;
		// Mute is consumed like the keys above, but without a log line.
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			break;
		default:
			bResult = false;
			break;
		}
		
		return bResult;
	}
}
