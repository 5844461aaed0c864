/*
 * Custom view that stacks a background image for the level range and a marker that the user drags
 * up and down. A drag turns the marker's bottom edge into a level by dividing the range into six
 * steps. It then swaps the background drawable and tells the listener. setCurrentAlarmLevel sets
 * the level in code and moves the marker through a levelhandler message, waiting for the first
 * layout when the range has no height yet. The range bounds are read once and shared by both
 * paths.
 */
package com.victor.fonebud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelsanix.fonebud.R;

public class PowerAlarmPickerView extends FrameLayout {
	private ImageView iv_power_range;
	private ImageView iv_power_picker;
	/**
	 * Indexed by level; a drag reports only 1 to 5, so index 0 is shown only when
	 * setCurrentAlarmLevel is given 0.
	 */
	private int[] images = {R.drawable.power_0, R.drawable.power_1, R.drawable.power_2 
			, R.drawable.power_3, R.drawable.power_4, R.drawable.power_5};
	private Context  m_context;
    private boolean bFirst = true;
    /**
     * Last shown level, -1 for none; it stops repeat listener calls during a drag and repeat work
     * in setCurrentAlarmLevel.
     */
    private	int mLevel = -1;
	/**
	 * Bounds of the range image in its parent's coordinates, read lazily once the height is
	 * nonzero.
	 */
	private int range_bottom, range_top, range_height;
	private onAlarmLevelChangedListener levelChangedListener;

	interface onAlarmLevelChangedListener {
		void levelChanged(int level);
	}
	public PowerAlarmPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCtrl(context);
	}
	
	public PowerAlarmPickerView(Context context) {
		super(context);		
		initCtrl(context);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if(bFirst) {
			bFirst = false;
		}
        super.onWindowFocusChanged(hasWindowFocus);  
	}
		
	//初始化UI控件
	private void initCtrl(Context context) {
		m_context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.power_alarm_picker, this);
		iv_power_range = view.findViewById(R.id.imageView_power_alarm_bg);
		iv_power_picker = view.findViewById(R.id.imageView_power_alarm_line);
		  // In the layout editor no touch listener is installed.
		  if(isInEditMode()) {
		  }else {
			  iv_power_picker.setOnTouchListener(new View.OnTouchListener() {
					int lastY;
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						// The bounds are read on the first touch, because the views have no size
						// when the constructor runs.
						if(range_height == 0) {
							range_height = iv_power_range.getHeight();
							range_bottom = iv_power_range.getBottom();
							range_top = iv_power_range.getTop();               
						}
						switch (action) {
							case MotionEvent.ACTION_DOWN:
								lastY = (int) event.getRawY();
								// Keeps an enclosing parent from taking over the vertical gesture.
								getParent().requestDisallowInterceptTouchEvent(true);
								break;
							case MotionEvent.ACTION_MOVE:
								int raw = (int) event.getRawY();
								// Measured in screen coordinates from the previous event, because
								// raw Y does not shift as the marker moves.
								int offy = raw - lastY;
								int l = v.getLeft();
								int t = v.getTop() + offy;
								int r = v.getRight();
								int b = v.getBottom() + offy;
								// A move that would push the marker outside the range is dropped;
								// lastY is left unchanged, so the next move is measured from the
								// same point.
								if(t < range_top || b > range_bottom) {
									getParent().requestDisallowInterceptTouchEvent(true);
									break;
								}
								int level = 0;
								// Example: height 300 gives unit 50; b 170 leaves 20, not over 25,
								// so 3 and level 3; b 180 leaves 30, so 4 and level 2.
								int unit = range_height / 6;
								if(b % unit > (unit / 2)) {                                     
									level = (b / unit) + 1;
								}else {
									level = (b / unit);
								}
								level = 6 - level;
								// When b reaches six or more units, the marker stays put and the
								// level is reported as 1.
								if(level > 0)                               
									v.layout(l, t, r, b);
								else
									level = 1;
								if(levelChangedListener != null && mLevel != level) {
									// A result of 6 moves the marker but is neither shown nor
									// reported, since only indexes 0 to 5 exist.
									if(level < images.length) {
										mLevel = level;
										iv_power_range.setImageDrawable(m_context.getResources().getDrawable(images[level]));
										Log.e("LEVEL", "Level = " + level);
										levelChangedListener.levelChanged(level);
									}
								}
								lastY = (int) event.getRawY();
								getParent().requestDisallowInterceptTouchEvent(true);
								break;
							case MotionEvent.ACTION_CANCEL:
								break;
							case MotionEvent.ACTION_UP:
								break;
						}
						return false;
					}
				});
		  }
	}

	//发送消息
	@SuppressLint("HandlerLeak")
	private Handler levelhandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {	          
	        switch(msg.what){
	        case 100:
				int level = msg.arg1;
				int unit = range_height / 6;
				// The inverse of the drag: level 2 with unit 50 puts the marker's bottom at 4 * 50
				// = 200, and its top is that minus the marker height.
				level = 6 - level;
				int iy = (level * unit);
	        	int iheight = iv_power_picker.getHeight();
				int left = iv_power_picker.getLeft();
				int top = iy - iheight;
				int right = iv_power_picker.getRight(); 
				int bottom = top + iheight;
				iv_power_picker.layout(left, top, right, bottom);
	        	break;
	        default:
	        	break;
	        }
			return false;
		}
	});

	private Boolean SendMessage(int inMsg,int cmd1, int cmd2){
		// Queued on levelhandler, so the marker is laid out after the current work on the thread
		// that built the view.
		Message msg = levelhandler.obtainMessage(inMsg, cmd1, cmd2);
		levelhandler.sendMessage(msg);
		return true;
	}
	
	public void setCurrentAlarmLevel(int level){
		// Negative levels, the current level and calls made before the views exist are all
		// ignored.
		if(level < 0)
			return;
		if(mLevel == level)
			return;
		if(iv_power_range == null)
			return;
		mLevel = level;
		if(range_height == 0) {
			range_height = iv_power_range.getHeight();
			range_bottom = iv_power_range.getBottom();
			range_top = iv_power_range.getTop();
		}
		
		// The listener is not called here, so setting a level in code is not written back or sent
		// to the service.
		iv_power_range.setImageDrawable(m_context.getResources().getDrawable(images[level]));
		if(range_height == 0) {
			// Before the first layout pass the range has no height, and that pass would put the
			// marker back anyway, so the marker is moved once the pass is done.
			addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					removeOnLayoutChangeListener(this);
					range_height = iv_power_range.getHeight();
					range_bottom = iv_power_range.getBottom();
					range_top = iv_power_range.getTop();
					// Uses mLevel rather than the argument, so the marker follows the value
					// current when layout completes.
					SendMessage(100, mLevel, 0);
				}
			});
			return;
		}
		SendMessage(100, level, 0);	    
	}
	
	public onAlarmLevelChangedListener getLevelChangedListener() {
		return levelChangedListener;
	}

	public void setLevelChangedListener(
			onAlarmLevelChangedListener levelChangedListener) {
		// Only drag changes reach this listener; setCurrentAlarmLevel never calls it.
		this.levelChangedListener = levelChangedListener;
	}	
}
