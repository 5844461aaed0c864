/*
 * Tests the music list screen against fake storage volumes in a temporary folder. The first open
 * should scan mounted volumes for sound files, store them in the music_list table of
 * myMusicList.db and record the count in a setting. A later open must show the same rows from that
 * table even after a file is gone, and a tap stores the chosen path under key 2. The list fills
 * off the main thread, so the helpers poll with short sleeps and looper idles.
 */
package com.victor.fonebud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.function.BaseFunction;
import com.pelsanix.fonebud.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** The music list, opened from the alarm sounds screen's row B (userId 2). */
@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The folder name is also the volume's id, description and last argument, its state. So
	 * "mounted" and "unmounted" give one volume that should be scanned and one that should not.
	 */
	private File volume(String state) throws Exception {
		File root = folder.newFolder(state);
		StorageManager storage = (StorageManager) AppHost.app().getSystemService(Context.STORAGE_SERVICE);
		shadowOf(storage).addStorageVolume(new StorageVolume(state, root, root, state, false, true, false, false,
				false, 0, UserHandle.CURRENT, null, null, state));
		return root;
	}

	private MusicListActivity open() throws Exception {
		// Follows a user's path: main screen, notify screen, row B's song button, then the list.
		NotificActivity notific = AppHost.follow(AppHost.launch().get(), R.id.button_notify_main, NotificActivity.class).get();
		notific.findViewById(R.id.notific_setting_item_b).findViewById(R.id.button_setting_bar_song_sel).performClick();
		return AppHost.follow(notific, MusicListActivity.class).get();
	}

	/** The rows shown once the list has been read: number to title. */
	private Map<String, String> shown(MusicListActivity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.listView_list_items);
		// Polls up to 500 × 10 ms, about 5 s, idling the main looper each time so a result posted
		// by the background work can run.
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			AppHost.idle();
		}
		ListAdapter adapter = list.getAdapter();
		Map<String, String> rows = new TreeMap<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds every row's view from the adapter, so rows scrolled off screen are counted
			// too.
			View row = adapter.getView(i, null, list);
			rows.put(((TextView) row.findViewById(R.id.textView_list_item_id)).getText().toString(),
					((TextView) row.findViewById(R.id.textView_list_item_name_content)).getText().toString());
		}
		return rows;
	}

	private int tableRows() {
		// Flags 0 open the app's database file read-write, only to count the stored paths.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("myMusicList.db").getPath(), null, 0);
		try (Cursor cursor = db.rawQuery("SELECT _path FROM music_list", null)) {
			return cursor.getCount();
		} finally {
			db.close();
		}
	}

	@Test
	public void firstOpenScansMountedVolumesLaterOpensReadTheTableAndATapStoresThePath() throws Exception {
		File sd = volume("mounted");
		// Only the .mp3 and the .wav in the subfolder should be listed. The .txt file is skipped,
		// and the unmounted volume's file is never seen.
		new File(sd, "Alarm.mp3").createNewFile();
		new File(sd, "notes.txt").createNewFile();
		new File(sd, "ring").mkdir();
		new File(sd, "ring/Bell.wav").createNewFile();
		new File(volume("unmounted"), "Hidden.mp3").createNewFile();

		MusicListActivity activity = open();
		Map<String, String> rows = shown(activity);
		assertEquals(2, rows.size());
		assertTrue(rows.containsKey("1") && rows.containsKey("2"));
		assertTrue(rows.containsValue("Alarm") && rows.containsValue("Bell"));
		// The setting holds how many files the scan found.
		assertEquals(2, AppHost.pref(PublicDefine.dLogId_fonebud_search_music));
		assertEquals(2, tableRows());

		// Deleting the file before reopening shows that the second open reads the table instead of
		// rescanning.
		new File(sd, "Alarm.mp3").delete();
		MusicListActivity again = open();
		assertEquals(rows, shown(again));

		ListView list = (ListView) again.findViewById(R.id.listView_list_items);
		@SuppressWarnings("unchecked")
		String path = (String) ((HashMap<String, Object>) list.getAdapter().getItem(1)).get("ItemPath");
		// Tapping row 1 should store its ItemPath under key 2, return RESULT_OK and close the
		// list.
		list.performItemClick(null, 1, 1);
		assertEquals(path, BaseFunction.ReadKeyPreferencesString(again, PublicDefine.App_log_file, PublicDefine.getKey(2)));
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertTrue(again.isFinishing());
	}

	@Test
	public void searchButtonScansAgainAndBackCancels() throws Exception {
		File sd = volume("mounted");
		new File(sd, "One.mp3").createNewFile();
		MusicListActivity activity = open();
		assertEquals(1, shown(activity).size());

		new File(sd, "Two.wav").createNewFile();
		activity.findViewById(R.id.imageButton_search_music).performClick();
		// A layout pass that moves the list while the new list waits for the main thread.
		ListView list = (ListView) activity.findViewById(R.id.listView_list_items);
		// Waits, about 5 s at most, for the rescan to record two files in the setting.
		for (int i = 0; i < 500 && AppHost.pref(PublicDefine.dLogId_fonebud_search_music) != 2; i++) {
			Thread.sleep(10);
		}
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
		assertEquals(2, shown(activity).size());
		assertEquals(2, tableRows());

		activity.findViewById(R.id.button_back_music_list).performClick();
		// The back button returns RESULT_CANCELED instead of a path.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
