/*
 * Settings screen that loads stored integers from the App_log_file preferences and shows them as a
 * device id stepper, alarm and vibrate toggles and a vibrate volume slider. Each user change
 * increments iChangeCount, writes the new value back under its PublicDefine key and sends
 * FonebudService a "setting" command whose param is "4,<item>,<value>". On back or the close
 * button the caller gets RESULT_OK if anything changed. A receiver registered in onResume re-reads
 * is_min_fonebud when the service broadcasts and shows or hides the two vibrate rows. Volume and
 * media key presses are swallowed by onKeyDown.
 */
package com.victor.fonebud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.base.function.BaseFunction;
import com.pelsanix.fonebud.R;
import com.victor.service.FonebudService;

public class SettingActivity  extends BaseActivity{
	
	/**
	 * Action matched twice: once by the IntentFilter built in onResume and again inside onReceive.
	 */
	private static final String SERVICE_ACTION = "com.service.broadcast.fonebud";
	private static final String TAG = "SettingActivity";
	private ImageView blueImageView;
	private Typeface fontTypeface;
	/**
	 * One intent is reused for both foreground and background broadcasts; each call overwrites the
	 * SERVICE extra before sending.
	 */
	private Intent intentSend = new Intent("com.phone.listener.action.MESSAGE");
	private TextView ctrl_deviceId;
	/**
	 * Holds -1 only until initWindowCtrl loads the stored id, where a negative value is treated as
	 * unset and replaced by 0.
	 */
	private int iDeviceId  = -1; 
	/**
	 * Counts user changes on this screen; any value above 0 makes onButtonAction and onBackPressed
	 * report RESULT_OK.
	 */
	private int iChangeCount = 0;
	private SeekBar ctrlVolumeSeekBar;
	/**
	 * Volume as shown, 1 to 15; the seek bar holds mCurVolume-1 because its range is 0 to 14.
	 */
	private int mCurVolume = 1;
	private TextView ctrlVolumeValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
				
		// Must follow setContentView, because initWindowCtrl looks up views in that layout.
		initWindowCtrl();
	}
	
	/**
	 * Receives the service broadcast and re-applies the is_min_fonebud visibility rules, so the
	 * vibrate rows follow the stored value while this screen is open.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, final Intent intent) {
			//收到广播后执行下面代码
			if(SERVICE_ACTION.equals(intent.getAction())){
				runOnUiThread(new Runnable(){
					public void run() {						
							int iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(), 
								PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_is_min_fonebud));
							
							View itemViewG  = findViewById(R.id.include_setting_fonebud_vibrate_control);
							// 0 hides the vibrate toggle and any other value shows it; for example
							// 1 shows the toggle but the next rule still hides the volume row,
							// while 2 shows both.
							itemViewG.setVisibility((iOff)==0?View.INVISIBLE:View.VISIBLE);
							View itemViewH  = findViewById(R.id.include_setting_fonebud_vibrate_control_volume);
							itemViewH.setVisibility((iOff<2)?View.INVISIBLE:View.VISIBLE);
							
					}
				});
			}
		}
	};
	
	
	@Override
	protected void onDestroy(){
		// Removes the receiver that onResume registers.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * Sends one command to FonebudService through startService; a null or empty cmd goes out as
	 * the literal "null", and param passes through unchanged, e.g. "4,5,7" for volume 7.
	 */
	private void sendMessageToService(String cmd, String param){
		Intent intent = new Intent(SettingActivity.this, FonebudService.class); 
		intent.putExtra("command",(cmd!=null && cmd.length()>=1)?cmd:"null");
		intent.putExtra("param", param);
		 
		startService(intent);	        	  
	}	
	
    public void onButtonAction(View view)
    {
    	// RESULT_OK when at least one setting changed, otherwise RESULT_CANCELED; the original
    	// intent is returned as the data.
    	setResult(iChangeCount>0?RESULT_OK:RESULT_CANCELED, getIntent());
    	finish();
    }	
	
	/**
	 * Most rows follow one pattern: read the stored int, turn a negative value into 0 and save it,
	 * set the control from it, and on change count it, save it and send "4,n,value", where n is 0
	 * device id, 1 range alarm, 2 device alarm, 3 the alarm row, 4 vibrate, 5 volume.
	 */
	private void initWindowCtrl(){
		blueImageView=this.findViewById(R.id.imageView_title_setting);
		// Tapping the title image opens the system Bluetooth settings screen, like the pairing row
		// below.
		blueImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent("android.settings.BLUETOOTH_SETTINGS");
				startActivity(intent);
			}
		});
		
		// A single typeface loaded from assets is applied to the titles and toggles below.
		fontTypeface=Typeface.createFromAsset(getAssets(), "fonts/tt0855m_.ttf");
		TextView title_content=this.findViewById(R.id.textView_title_setting);
		title_content.setText(R.string.action_setting_title);
		title_content.setTypeface(fontTypeface);
		title_content.setTextSize(24);
		
		TextView title_device_name=this.findViewById(R.id.textView_setting_activity_device_name);
		title_device_name.setText(R.string.setting_device_list);
		title_device_name.setTypeface(fontTypeface);
		title_device_name.setTextSize(20);
		
		this.iDeviceId = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(), 
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_id));
		// A negative stored id counts as unset; it is reset to 0 and saved so later reads find a
		// valid id.
		if (this.iDeviceId<0){
			this.iDeviceId =0;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_id), this.iDeviceId);
		}
		
		View itemView  = this.findViewById(R.id.include_setting_device_id_switch_control);
		// The row is hidden, yet its controls are still set up below.
		itemView.setVisibility(View.GONE);
		TextView textItemTitle = itemView.findViewById(R.id.textView_number_switch_content);
		ctrl_deviceId = itemView.findViewById(R.id.textView_device_id_content);
		ImageButton btnadd = itemView.findViewById(R.id.imageButton_switch_add);
		ImageButton btnreduction = itemView.findViewById(R.id.imageButton_switch_reduction);
		
		textItemTitle.setText(R.string.setting_device_id_selected);
		ctrl_deviceId.setText(String.valueOf(iDeviceId));
		
		btnadd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Increments only while the id is 6 or below, so the highest reachable value is 7;
				// at 6 a tap gives 7, and a further tap does nothing.
				if (iDeviceId<=6){
					iChangeCount++;
					iDeviceId++;
					ctrl_deviceId.setText(String.valueOf(iDeviceId));	
					BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
							PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_id), iDeviceId);
					// Param carries the new id, e.g. "4,0,3" after stepping to 3.
					sendMessageToService("setting","4,0,"+iDeviceId);
				}
				
			}
		});
		
		btnreduction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Keeps the id at 0 or above: at 1 a tap gives 0, and at 0 a tap does nothing.
				if (iDeviceId>=1){
					iChangeCount++;
					iDeviceId--;
					ctrl_deviceId.setText(String.valueOf(iDeviceId));
					BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
							PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_id), iDeviceId);
					sendMessageToService("setting","4,0,"+iDeviceId);
				}
				
			}
		}); 
		//bluetooth
		itemView  = this.findViewById(R.id.include_setting_device_pair_control);		 
		TextView textItemTitleA = itemView.findViewById(R.id.textView_item_setting_content);		
		textItemTitleA.setText(R.string.setting_bluetooth_pairing);		
		textItemTitleA.setTypeface(fontTypeface);
		textItemTitleA.setTextSize(20);
		
		ImageButton btnSongA = itemView.findViewById(R.id.imageButton_setting_bar_ex_song);
		// Opens the system Bluetooth settings; this row stores nothing and does not count as a
		// change.
		btnSongA.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent("android.settings.BLUETOOTH_SETTINGS");
				startActivity(intent);
			}
		});	
		
		//range alarm		
		itemView  = this.findViewById(R.id.include_setting_device_range_alarm_control);
		
		TextView textItemTitleD = itemView.findViewById(R.id.textView_item_setting_content);
		ToggleButton btnOnOffD = itemView.findViewById(R.id.button_item_setting_switch);
		
		textItemTitleD.setText(R.string.setting_range_limit_alarm);		
		textItemTitleD.setTypeface(fontTypeface);
		textItemTitleD.setTextSize(20);
		
		btnOnOffD.setTypeface(fontTypeface);
		btnOnOffD.setTextSize(17);
		
		int iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(), 
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_range_limit_alarm_onoff));
		// Same unset rule: a negative stored flag becomes 0 (off) and is saved.
		if (iOff<0){
			iOff = 0;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_range_limit_alarm_onoff), iOff);
		}
	
		// Any positive stored value shows as checked.
		btnOnOffD.setChecked((iOff>0));
		
		// Attached after setChecked, so setting the initial state neither counts as a change nor
		// sends a command.
		btnOnOffD
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						iChangeCount++;
						BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
								PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_range_limit_alarm_onoff), isChecked?1:0);
						
						// 1 for on and 0 for off, e.g. "4,1,1" when switched on.
						sendMessageToService("setting","4,1,"+(isChecked?1:0));						
					}
				});
		//phone alarm		
		itemView  = this.findViewById(R.id.include_setting_phone_alarm_control);
		
		TextView textItemTitleE = itemView.findViewById(R.id.textView_item_setting_content);
		ToggleButton btnOnOffE = itemView.findViewById(R.id.button_item_setting_switch);
		ImageButton btnSongE  = itemView.findViewById(R.id.imageButton_setting_bar_ex_song);
		ImageButton btnPlayE  = itemView.findViewById(R.id.imageButton_setting_bar_ex_play);
		
		textItemTitleE.setText(R.string.setting_range_limit_alarm_device);     
		textItemTitleE.setTypeface(fontTypeface);
		textItemTitleE.setTextSize(20);
		
		iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(), 
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_alarm_onoff));
		if (iOff<0){
			iOff = 0;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_alarm_onoff), iOff);
		}

		btnOnOffE.setTypeface(fontTypeface);
		btnOnOffE.setTextSize(17);
		btnOnOffE.setChecked((iOff>0));
		
		
		btnOnOffE
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						iChangeCount++;
						BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
								PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_device_alarm_onoff), isChecked?1:0);						
						// Item 2 of the setting command, with 1 or 0 as above.
						sendMessageToService("setting","4,2,"+(isChecked?1:0));	
					}
				});
		
		// Opens MusicListActivity for a result under the dLogId_str_fonebud_alarm id; iChangeCount
		// rises before the list opens, so leaving it without a choice still counts as a change.
		btnSongE.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				iChangeCount++;
				startMusicSearch(MusicListActivity.class, PublicDefine.dLogId_str_fonebud_alarm);
			}
		});
		
		btnPlayE.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Plays the path stored under the dLogId_str_fonebud_alarm key, read by playMusic.
				playMusic(MusicPlayer.class, PublicDefine.dLogId_str_fonebud_alarm);
			}
		});	
		//fonebud alarm		
		itemView  = this.findViewById(R.id.include_setting_device_alarm_control);
		
		TextView textItemTitleF = itemView.findViewById(R.id.textView_item_setting_content);
		ToggleButton btnOnOffF = itemView.findViewById(R.id.button_item_setting_switch);
		
		textItemTitleF.setText(R.string.setting_range_limit_alarm_fonebud);		
		textItemTitleF.setTypeface(fontTypeface);
		textItemTitleF.setTextSize(20);
		
		iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(), 
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_alarm_onoff));
		if (iOff<0){
			iOff = 0;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_alarm_onoff), iOff);
		}
		btnOnOffF.setTypeface(fontTypeface);
		btnOnOffF.setTextSize(17);
		btnOnOffF.setChecked((iOff>0));
		btnOnOffF
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						iChangeCount++;
						BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
								PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_alarm_onoff), isChecked?1:0);						
						// Item 3 of the setting command.
						sendMessageToService("setting","4,3,"+(isChecked?1:0));	
					}
				});
		
		iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(), 
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_is_min_fonebud));
		itemView  = this.findViewById(R.id.include_setting_fonebud_vibrate_control);
		// 0 or less hides the vibrate row and stores 0; the broadcast receiver applies the same
		// rule later.
		if (iOff<=0){
			iOff = 0;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_is_min_fonebud), iOff);	
			itemView.setVisibility(View.INVISIBLE);
		}
		
		// The toggle is set up even while its row is hidden, so it is ready if a broadcast makes
		// the row visible.
		TextView  textItemTitleG = itemView.findViewById(R.id.textView_item_setting_content);
		ToggleButton btnOnOffG  = itemView.findViewById(R.id.button_item_setting_switch);
		
		textItemTitleG.setText(R.string.setting_fonebud_vibrate);		
		textItemTitleG.setTypeface(fontTypeface);
		textItemTitleG.setTextSize(20);
		
		iOff = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(), 
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_vibrate_onoff));
		if (iOff<0){
			iOff = 0;
			BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
					PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_vibrate_onoff), iOff);
		}

		btnOnOffG.setTypeface(fontTypeface);
		btnOnOffG.setTextSize(17);
		btnOnOffG.setChecked((iOff>0));
	
		btnOnOffG
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						iChangeCount++;
						BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
								PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_vibrate_onoff), isChecked?1:0);						
						// Item 4 of the setting command.
						sendMessageToService("setting","4,4,"+(isChecked?1:0));	
					}
				});

		// Read before the row's visibility is decided; a value of 0 or less is raised to 1 a few
		// steps below.
		this.mCurVolume  = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(), 
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_vibrate_volume));
  
		 
		itemView  = this.findViewById(R.id.include_setting_fonebud_vibrate_control_volume);
		// Visible when is_min_fonebud is 2 or more, the same rule as the service broadcast.
		itemView.setVisibility((BaseFunction.ReadKeyPreferencesInt(getApplicationContext(), 
				PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_is_min_fonebud))<2)?View.INVISIBLE:View.VISIBLE);
	
		// Raises an unset or non-positive volume to 1, the slider's lowest value; e.g. stored 0
		// gives progress 0 and label 1.
		if (mCurVolume<=0)mCurVolume = 1;
		
		this.ctrlVolumeSeekBar = itemView.findViewById(R.id.seekBar_volume);	 
		this.ctrlVolumeValue = itemView.findViewById(R.id.textView_volume);	 
		        
		// Progress 0 to 14 maps to volume 1 to 15.
		ctrlVolumeSeekBar.setMax(14);
		
		// Set before the listener is attached, so loading the stored value sends no command.
		ctrlVolumeSeekBar.setProgress(mCurVolume-1); 
		// Already on the UI thread here, so runOnUiThread runs the label update at once.
		this.runOnUiThread(new Runnable(){
			public void run() {
				ctrlVolumeValue.setText(String.valueOf(mCurVolume));
			}
		});

		ctrlVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			  
			        @Override  
			        public void onStopTrackingTouch(SeekBar seekBar) {  
			    		
			        }  
			  
			        @Override  
			        public void onStartTrackingTouch(SeekBar seekBar) {// 滚动时开始调用  
			  
			        }  
			  
			        @Override  
			        public void onProgressChanged(SeekBar seekBar, int progress,  
			                boolean fromUser) {// 滚动时调用  
			        	// Reads the bar rather than the progress argument, which carries the same
			        	// value; progress 6 gives volume 7 and param "4,5,7".
			        	mCurVolume = ctrlVolumeSeekBar.getProgress()+1;  					
					    // Sent on each progress change, so dragging across the bar sends one
					    // command per step.
					    sendMessageToService("setting","4,5,"+mCurVolume);
					    SettingActivity.this.runOnUiThread(new Runnable(){
							public void run() {
								ctrlVolumeValue.setText(String.valueOf(mCurVolume));
								// Saved inside the posted Runnable, right after the label update.
								BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), 
										PublicDefine.App_log_file, PublicDefine.getKey(PublicDefine.dLogId_fonebud_vibrate_volume), mCurVolume);
							}
					    });
			        }  
			    });
	}
	
	/**
	 * requestcode is also sent as the userId extra; onActivityResult only calls super, so the
	 * returned choice is not read here.
	 */
	private void startMusicSearch(Class<?> cls,int requestcode){
		Intent intent=new Intent();
		intent.setClass(this, cls);
		intent.putExtra("userId", requestcode);
		startActivityForResult(intent, requestcode);	
	}
	
	private void playMusic(Class<?> cls,int userId){
		// userId must be a PublicDefine id within 0 to 14 or getKey throws; the string stored
		// under that key becomes the music_path extra.
		String path = BaseFunction.ReadKeyPreferencesString(getApplicationContext(), PublicDefine.App_log_file, PublicDefine.getKey(userId));
		
		Intent intent=new Intent();
		intent.setClass(this, cls);
		intent.putExtra("music_path", path);
		startActivity(intent);			
	}
	
    /**
     * 返回键触发的事件
     */
	@Override
	public void onBackPressed() {
		// Same result rule as onButtonAction; setResult must precede super.onBackPressed, which
		// finishes the activity.
		setResult(iChangeCount>0?RESULT_OK:RESULT_CANCELED, getIntent());
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	protected void applicationDidEnterForeground() {	
		// Broadcasts com.phone.listener.action.MESSAGE with SERVICE set to ENTER_FOREGROUND.
		intentSend.putExtra("SERVICE", "ENTER_FOREGROUND");
		getApplicationContext().sendBroadcast(intentSend);
	}  
    @Override  
    protected void applicationDidEnterBackground() { 
    	// Same broadcast with SERVICE set to ENTER_BACKGROUND.
    	intentSend.putExtra("SERVICE", "ENTER_BACKGROUND");
		getApplicationContext().sendBroadcast(intentSend);
    }

	@Override
	protected void onResume() {
		
		IntentFilter filter = new IntentFilter();
		// SERVICE_ACTION is the only action in this filter, and onReceive checks it again.
		filter.addAction(SERVICE_ACTION);
		//注册广播
		registerReceiver(mBroadcastReceiver, filter);
		super.onResume();
 
	}	
    
	// Volume and media keys are consumed by this screen
	private boolean isKillKey(int keyCode)
	{
		// Starts true, so each listed key returns true; only the default branch clears it.
		boolean bResult = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				Log.e(TAG, ">> KEYCODE_VOLUME_UP");
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				Log.e(TAG, ">> KEYCODE_VOLUME_DOWN");
				break;

			// Mute is consumed without a log line.
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				break;

			case KeyEvent.KEYCODE_MEDIA_NEXT:
				Log.e(TAG, ">> KEYCODE_MEDIA_NEXT");
				break;

			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				Log.e(TAG, ">> KEYCODE_MEDIA_PREVIOUS");
				break;

			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				Log.e(TAG, ">> KEYCODE_MEDIA_PAUSE");
				break;

			case KeyEvent.KEYCODE_MEDIA_PLAY:
				Log.e(TAG, ">> KEYCODE_MEDIA_PLAY");
				break;

			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				Log.e(TAG, ">> KEYCODE_MEDIA_PLAY_PAUSE");
				break;

			case KeyEvent.KEYCODE_MEDIA_STOP:
				Log.e(TAG, ">> KEYCODE_MEDIA_STOP");
				break;

			default:
				bResult = false;
				break;
		}
		return bResult;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes only the first press (repeat count 0) of a listed key; held-key repeats and all
		// other keys fall through to super.onKeyDown.
		return ((event.getRepeatCount()==0)&&isKillKey(event.getKeyCode()))?true:super.onKeyDown(keyCode, event);
	}
}
