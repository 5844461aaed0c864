package com.victor.fonebud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelsanix.fonebud.R;
import com.victor.service.FonebudService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Job 1, and the README's start: the launcher screen, its service, and a screenshot. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launcherShowsMainScreenAndStartsService() throws Exception {
		ActivityController<MainActivity> controller = AppHost.launch().visible();
		MainActivity activity = controller.get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_power_main).getVisibility());
		assertEquals("@2016 fonebud", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());

		Intent service = shadowOf(AppHost.app()).peekNextStartedService();
		assertEquals(FonebudService.class.getName(), service.getComponent().getClassName());
		assertEquals("create", service.getStringExtra("command"));
		AppHost.runStartedService();
		AppHost.idle();

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main_screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
	}
}
