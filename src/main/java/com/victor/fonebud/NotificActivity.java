/*
 * Shows a settings screen with rows for incoming call, received SMS and hang-up; only the SMS row
 * is left visible. Each row's play button opens MusicPlayer with the audio path stored in
 * preferences for that row's id. Its song button opens MusicListActivity for a result, using the
 * same id as extra and request code. The results are only logged. Moving the app to the foreground
 * or background sends a broadcast naming the new state.
 */
package com.victor.fonebud;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.function.BaseFunction;
import com.pelsanix.fonebud.R;

public class NotificActivity extends BaseActivity {
    /**
     * The same three ids serve as request codes in startMusicSearch, so onActivityResult can tell
     * which row a result belongs to.
     */
    private int request_codes[] = {PublicDefine.dLogId_str_incoming_call,
            PublicDefine.dLogId_str_receive_sms, PublicDefine.dLogId_str_hang_phone};
    /**
     * One Intent is reused for every broadcast; each putExtra replaces the previous "SERVICE"
     * value, so a broadcast carries only the latest state.
     */
    private Intent intentSend = new Intent("com.phone.listener.action.MESSAGE");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notific_activity);
		initWindowCtrl();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void applicationDidEnterForeground(){
		// Sent through the application context under the action
		// "com.phone.listener.action.MESSAGE".
		intentSend.putExtra("SERVICE", "ENTER_FOREGROUND");
		this.getApplicationContext().sendBroadcast(intentSend);	
	}
	@Override
	protected void applicationDidEnterBackground(){
		intentSend.putExtra("SERVICE", "ENTER_BACKGROUND");
		this.getApplicationContext().sendBroadcast(intentSend);	
	}
	
	/**
	 * Closes the screen without calling setResult, so a caller waiting for a result gets
	 * RESULT_CANCELED.
	 */
	public void onButtonAction(View view) {
		finish();
	}
		
	/************************************************************
	 *      初始化UI控件
	 ************************************************************/
	private void initWindowCtrl(){
		// Every row holds the same child ids, so children are looked up inside the row view rather
		// than on the whole screen.
		View itemViewA = findViewById(R.id.notific_setting_item_a);
		TextView textItemTitleA = itemViewA.findViewById(R.id.textView_setting_bar_item);
		TextView textItemContentA = itemViewA.findViewById(R.id.textView_setting_bar_content);
		ImageButton btnPlayA = itemViewA.findViewById(R.id.button_setting_bar_play);
		ImageButton btnSongA = itemViewA.findViewById(R.id.button_setting_bar_song_sel);
		
		textItemTitleA.setText("1");
		textItemContentA.setText("incoming Call");
		// Row A is hidden, and row C is hidden below too, so only row B shows.
		itemViewA.setVisibility(View.GONE);
		
		btnPlayA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playMusic(MusicPlayer.class, PublicDefine.dLogId_str_incoming_call);
			}
		});
		btnSongA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startMusicSearch(MusicListActivity.class, PublicDefine.dLogId_str_incoming_call);
			}
		});
		
		View itemViewB = findViewById(R.id.notific_setting_item_b);
		TextView textItemTitleB = itemViewB.findViewById(R.id.textView_setting_bar_item);
		TextView textItemContentB = itemViewB.findViewById(R.id.textView_setting_bar_content);
		ImageButton btnPlayB = itemViewB.findViewById(R.id.button_setting_bar_play);
		ImageButton btnSongB = itemViewB.findViewById(R.id.button_setting_bar_song_sel);
		
		// Row B is given the title "1", the same as row A.
		textItemTitleB.setText("1");
		textItemContentB.setText("Devices");		
		btnPlayB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playMusic(MusicPlayer.class, PublicDefine.dLogId_str_receive_sms);
			}
		});
		btnSongB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startMusicSearch(MusicListActivity.class, PublicDefine.dLogId_str_receive_sms);
			}
		});
				
		View itemViewC = findViewById(R.id.notific_setting_item_c);
		TextView textItemTitleC = itemViewC.findViewById(R.id.textView_setting_bar_item);
		TextView textItemContentC = itemViewC.findViewById(R.id.textView_setting_bar_content);
		ImageButton btnPlayC = itemViewC.findViewById(R.id.button_setting_bar_play);
		ImageButton btnSongC = itemViewC.findViewById(R.id.button_setting_bar_song_sel);
		
		textItemTitleC.setText("3");
		textItemContentC.setText("Hang phone");
		itemViewC.setVisibility(View.GONE);
		
		btnPlayC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playMusic(MusicPlayer.class, PublicDefine.dLogId_str_hang_phone);
			}
		});
		btnSongC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startMusicSearch(MusicListActivity.class, PublicDefine.dLogId_str_hang_phone);
			}
		});
	}
	
	/**
	 * 启动音乐查找Activity
	 * @param cls：类定义
	 * @param requestcode：请求码
	 */
	private void startMusicSearch(Class<?> cls, int requestcode) { 
	    Intent intent = new Intent();
	    intent.setClass(this, cls);
	    // The id goes out both as the "userId" extra and as the request code, so the chosen song
	    // can be matched to its row.
	    intent.putExtra("userId", requestcode);
        startActivityForResult(intent, requestcode);
	}

	/**
	 * 播放存在的音乐文件
	 * @param cls：
	 * @param userId：
	 */
	private void playMusic(Class<?> cls, int userId) { 
		// The stored path is passed on unchecked; MusicPlayer closes itself when it does not name
		// a regular file.
		String path = BaseFunction.ReadKeyPreferencesString(getApplicationContext(), 
				PublicDefine.App_log_file, PublicDefine.getKey(userId));		
	    Intent intent = new Intent();
	    intent.setClass(this, cls);
	    intent.putExtra("music_path", path);
        startActivity(intent);
	}
	   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only successful results are logged, the matching branch does nothing, and super is
    	// called in every case.
    	if(resultCode == RESULT_OK) {
        	Log.e("OK0", "CODE = " + requestCode);
       	    if((requestCode == request_codes[0]) || 
       	    	  (requestCode == request_codes[1]) ||
       	    	  (requestCode == request_codes[2])		  
       	    	){
       	    	
       	    }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
