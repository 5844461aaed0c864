/*
 * Test helpers that stand in for the device. An in-memory SQLite table serves the SMS inbox URI,
 * launch installs that provider before starting MainActivity, and the follow and runStartedService
 * helpers take intents that Robolectric recorded to build the next screen or the service. Each
 * helper consumes the oldest queued intent, so calling one changes what the next call sees. The
 * pref helpers use the same settings file and key names as the app.
 */
package com.victor.fonebud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.base.function.BaseFunction;
import com.victor.service.FonebudService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** The host's side of the app under Robolectric: the phone's SMS inbox, the launcher, and the settings file. */
public class AppHost {
	public static final Uri INBOX = Uri.parse("content://sms/inbox");

	/** The phone's SMS provider, which Robolectric lacks: an inbox table with a read column. */
	public static class SmsProvider extends ContentProvider {
		/** Every cursor the provider has handed out, so a test can see that each was closed. */
		public static final List<Cursor> CURSORS = new ArrayList<>();
		/**
		 * SQLiteDatabase.create(null) gives each provider instance a fresh, empty in-memory
		 * database, so inbox rows never carry over between launches.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, read INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			Cursor cursor = db.query("inbox", projection, selection, args, null, null, sort);
			CURSORS.add(cursor);
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			Uri row = ContentUris.withAppendedId(uri, db.insert("inbox", null, values));
			// Observers of the inbox URI are told after every insert, so code watching the inbox
			// sees new rows.
			getContext().getContentResolver().notifyChange(uri, null);
			return row;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts MainActivity as the launcher does, with the SMS provider in place. */
	public static ActivityController<MainActivity> launch() {
		// The list is static, so it is cleared here or it would still hold cursors from earlier
		// tests.
		SmsProvider.CURSORS.clear();
		// Registered under the authority "sms", the one that INBOX uses.
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), MainActivity.class.getName());
		// setup drives the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	/** Runs the service from the next intent that the app started it with. */
	public static ServiceController<FonebudService> runStartedService() {
		Intent intent = shadowOf(app()).getNextStartedService();
		// Creates the service and delivers one start command with no flags and start id 1.
		return Robolectric.buildService(FonebudService.class, intent).create().startCommand(0, 1);
	}

	/** Opens the screen that the given one started last, with the intent it used. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		// Takes the oldest unread started activity, so call it once for each screen opened.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Clicks the button on the given screen and opens the screen that it started. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, int button, Class<T> cls) {
		// The click must start the screen before follow reads the queue.
		from.findViewById(button).performClick();
		return follow(from, cls);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static int pref(int key) {
		// PublicDefine.getKey turns the key number into its name. A key never written reads as -1.
		return BaseFunction.ReadKeyPreferencesInt(app(), PublicDefine.App_log_file, PublicDefine.getKey(key));
	}

	public static void setPref(int key, int value) {
		BaseFunction.WriteKeyPreferencesInt(app(), PublicDefine.App_log_file, PublicDefine.getKey(key), value);
	}

	/** The next "setting" command that a screen sent to the service, as "setting page,item,value". */
	public static String nextSetting() {
		// Skips the "create" commands that screens send when they start. Returns null once the
		// queue is empty; for example, a "setting" intent with param "1,2,0" gives "setting
		// 1,2,0".
		Intent intent;
		do {
			intent = shadowOf(app()).getNextStartedService();
		} while (intent != null && "create".equals(intent.getStringExtra("command")));
		return intent == null ? null : intent.getStringExtra("command") + " " + intent.getStringExtra("param");
	}
}
