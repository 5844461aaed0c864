/*
 * Plays one audio file whose path arrives in the "music_path" intent extra, showing its name,
 * total and elapsed time and a seek bar. onCreate checks that the path names a regular file,
 * prepares the MediaPlayer, sizes the seek bar to the duration and starts MyThread. Every 500 ms
 * MyThread copies the position to the seek bar and hands the formatted time to handler for the
 * main thread. A toggle button starts and pauses playback, and dragging the bar seeks. The screen
 * closes on a bad file, a failed prepare, completion or a playback error, and onDestroy uses flag
 * and the activity's lock to stop the thread before releasing the player.
 */
package com.victor.fonebud;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelsanix.fonebud.R;

import java.io.File;
import java.io.IOException;

public class MusicPlayer extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		SeekBar.OnSeekBarChangeListener { 
	
	private TextView ctrl_text_title ;
	private TextView ctrl_text_total;
	private TextView ctrl_text_current;
	private SeekBar ctrl_seekBar;
	private String strpath; //音乐路径
    //创建一个MediaPlayer对象
    private MediaPlayer mediaPlayer;
    /**
     * Keeps MyThread looping while true; a missing file, completion, onDestroy or the loop itself
     * reaching the end sets it false.
     */
    private boolean flag = true;
    private Typeface fontTypeface;
    
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CURR_TIME_VALUE:
				ctrl_text_current.setText(msg.obj.toString());
				break;
	        default:
	        	break;
			}
		}
	};
	
	//给时间赋值的常量
	private static final int CURR_TIME_VALUE = 100;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_activity);
        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/tt0855m_.ttf");
        mediaPlayer = new MediaPlayer();
        //设置事件监听
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        //得到被点击条目路径
        Intent intent = getIntent();
        // Set by the screen that starts this one; the path is checked below before the player sees
        // it.
        strpath = intent.getStringExtra("music_path");
        ctrl_text_title = findViewById(R.id.textView_player_titale);
        ctrl_text_title.setTextColor(Color.BLACK);
        ctrl_seekBar = findViewById(R.id.seekBar_play_progress);
        ctrl_text_total = findViewById(R.id.textView_play_progress_total_times);
        ctrl_text_current = findViewById(R.id.textView_play_progress_current_times);
        ctrl_text_total.setTextColor(Color.BLACK);
        ctrl_text_current.setTextColor(Color.BLACK);
        
        ctrl_text_total.setTypeface(fontTypeface);
        ctrl_text_total.setTextSize(17);
        ctrl_text_current.setTypeface(fontTypeface);
        ctrl_text_current.setTextSize(17);
        ctrl_text_title.setTypeface(fontTypeface);
        ctrl_text_title.setTextSize(20);
        
        //注册监听事件
        ctrl_seekBar.setOnSeekBarChangeListener(this);
        File file = new File(strpath);
        // A directory or a missing file closes the screen, and clearing flag means no progress
        // loop runs; the return also skips wiring the toggle button.
        if(file == null || !file.isFile()){
        	finish();
        	flag = false;
        	return;
        }
        String fileName = file.getName();
        // Only the first dot counts, so "my.song.mp3" becomes the title "my".
        int iPos = fileName.indexOf('.');
        // 去掉扩展名作为标题，没有扩展名时使用完整文件名
        String strTemp = iPos >= 0 ? fileName.substring(0, iPos) : fileName;
        ctrl_text_title.setText(strTemp);
        try {
        	//把音乐文件放入MediaPlayer中
            mediaPlayer.setDataSource(strpath);
            //加载多媒体文件
            mediaPlayer.prepare();
            //初始化进度条
            initSeekBar();
            //音乐播放时让进度条动
            new Thread(new MyThread()).start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            finish();
        } catch (SecurityException e) {
            e.printStackTrace();
            finish();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            // A file that cannot be opened or prepared closes the screen too.
            e.printStackTrace();
            finish();
        }
		// Wired even when prepare failed, because finish() above only asks for the screen to close
		// and does not stop onCreate.
		ToggleButton control = findViewById(R.id.toggleButton_play_controller);
		control.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				//判断开关状态控制播放器
				if(isChecked)
					mediaPlayer.start();
				else 
					mediaPlayer.pause();			
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Taken with MyThread's lock, so the player is never released while the thread reads it.
		synchronized (this) {
			flag = false;
			if (mediaPlayer != null) {
				mediaPlayer.stop();  
				mediaPlayer.release();
			}
		}
		super.onDestroy();
	}
	@Override
	protected void applicationDidEnterForeground(){
	}
	@Override
	protected void applicationDidEnterBackground(){
	}
	    	    
	// 当改变播放的位置时触发的方法
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is in milliseconds because initSeekBar sets the maximum to the duration;
		// updates from MyThread arrive with fromUser false, so only a drag by the user seeks.
		if(fromUser)
			mediaPlayer.seekTo(progress);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 *  当停止拖动滚动条时触发的方法
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	// 当播放过程中出现错误时触发的方法
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion next, which closes the screen.
		mediaPlayer.reset();
		return false;
	}
	
	// 播放完成时触发的方法
	@Override
	public void onCompletion(MediaPlayer mp) {	
		// MyThread sees this at its next check and leaves its loop.
		flag = false;
		finish();
	}
	
	/**
	 *  初始化进度条
	 *  mediaPlayer:多媒体文件
	 *  ctrl_seekBar:进度条对象
	 *  getDuration():得到多媒体文件的总时间
	 *  SeekBar.setProgress(int):给进度条赋值
	 */
	private void initSeekBar(){
		// The maximum in milliseconds lets seek bar progress, getCurrentPosition and seekTo share
		// one unit.
		ctrl_seekBar.setMax(mediaPlayer.getDuration());
		ctrl_seekBar.setProgress(0);
		ctrl_text_total.setText(toTime(mediaPlayer.getDuration()));
		ctrl_text_current.setText(toTime(0));
	}
	
	//把毫秒转化为具体的时间,Time毫秒
	//Return:返回时间
	private String toTime(int time)
	{
		final int cnSecondValue = 60;
		final int cnMillSecondValue = 1000;
		String mm;
		String ss;
		//毫秒转化为分钟
		int minute = time / cnMillSecondValue / cnSecondValue;
		//得到秒数
		int second = time / cnMillSecondValue % cnSecondValue;
		// Example: 125000 ms gives minute 2 and second 5, so "02:05"; minutes are not capped, so
		// 6000000 ms gives "100:00".
		if(minute < 10)
			mm = "0" + minute;
		else
			mm = minute + "";
		if(second < 10)
			ss = "0" + second;
		else
			ss = second + "";
		return mm + ":" + ss;
			
	}
	
	//线程体
	public class MyThread implements Runnable{
		@Override
		public void run() {
			// This loop runs on a background thread every 500 ms. It stops when the position
			// reaches the seek bar maximum, or when onCompletion or onDestroy clears flag, which
			// starts true; a screen already destroyed never enters it. It holds the activity's lock
			// except while it waits, so onDestroy releases the player only between iterations.
			synchronized (MusicPlayer.this) {
			while(flag)
			{		
				//判断当前位置是否播放完成
				if(mediaPlayer.getCurrentPosition() < ctrl_seekBar.getMax()) 
				{
					// Stops before the position reaches the maximum, so the elapsed label can stop
					// one update short of the total.
					ctrl_seekBar.setProgress(mediaPlayer.getCurrentPosition());
					// The text goes through handler so the time label is set on the main thread.
					Message msg = handler.obtainMessage(CURR_TIME_VALUE, toTime(mediaPlayer.getCurrentPosition()));
					handler.sendMessage(msg);
					try{
	                    //每500毫秒更新一次位置
						MusicPlayer.this.wait(500);
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					flag = false;
				}
			}
			}
		}
	}
}
