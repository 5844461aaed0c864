/*
 * Counts started activities across all subclasses so the app learns when it enters the foreground
 * (count 0 to 1) or the background (back to 0). Each resume also forces portrait, and option menus
 * never open.
 */
package com.victor.fonebud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Menu;

/**
 * @ClassName: BaseActivity
 * @Description: 基类activity的公共功能的实现,用来判断程序的前后台
 * 
 */
@SuppressLint("Registered")
public abstract class BaseActivity extends Activity {

	/**
	 * Static, so every subclass adds to one count; overrides of onStart or onStop must call super
	 * to keep it balanced.
	 */
	private static long startedActivityCount = 0;

	@Override
	protected void onResume() {
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
		startedActivityCount++;
		if (1 == startedActivityCount) {
			applicationDidEnterForeground();
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		startedActivityCount--;
		if (0 == startedActivityCount) {
			applicationDidEnterBackground();
		}
	}
	/**
	 * @fun 应用程序进入后台.
	 * */
	protected abstract void applicationDidEnterBackground();
	/**
	 * @fun 应用程序进入前台.
	 * */
	protected abstract void applicationDidEnterForeground();

}
