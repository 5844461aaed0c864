/*
 * Lists music files for the user to pick, loading them on a worker thread behind a progress
 * dialog. Loading reads a saved file count from preferences. A negative count or a search-button
 * press clears the database and rescans mounted storage volumes and the system root for .mp3 and
 * .wav files; otherwise the list is rebuilt from stored paths. When the worker finishes, handler
 * builds the list adapter on the UI thread. Picking a row saves its path under a key derived from
 * the caller's userId and returns RESULT_OK; foreground and background changes are broadcast for
 * MainActivity.InnerReceiver.
 */
package com.victor.fonebud;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.base.function.BaseFunction;
import com.pelsanix.fonebud.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicListActivity extends BaseActivity {
	private ListView musicList = null;
	private boolean bFirst = true;
	private Intent inIntent;
	/**
	 * Reused for both lifecycle broadcasts; each putExtra replaces the previous SERVICE value.
	 */
	private Intent intentSend = new Intent("com.phone.listener.action.MESSAGE");
	private ArrayList<HashMap<String, Object>> musiclistItem = null;
	/**
	 * Row numbers are handed out by pre-incrementing this, so the first item is 1; after a scan it
	 * equals the number of files found.
	 */
	private int music_numbers = 0;
	private Typeface fontTypeface;
	/**
	 * -1 when the caller passed no userId; the chosen path is saved only for ids above 0.
	 */
	private int iUserID = 0;
	private MusicDBAdapter myMusicAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list_activity);
		fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/tt0855m_.ttf");
		TextView tv = findViewById(R.id.textView_music_list_title);
		tv.setText(R.string.action_music_search_title);
		tv.setTypeface(fontTypeface);
		tv.setTextSize(24);

		inIntent = this.getIntent();
		iUserID = inIntent.getIntExtra("userId", -1);
		/*musiclistItem初始化进行数据接收*/
		musiclistItem = new ArrayList<HashMap<String, Object>>();
		musicList = findViewById(R.id.listView_list_items);
		musicList.setOnItemClickListener(new ItemClick());
		
		myMusicAdapter = new MusicDBAdapter(this);
		myMusicAdapter.open();
		
		// Initial load with no forced rescan, so a saved non-negative count leads to reading the
		// database.
		readAudioFiles(false);
	}
	@Override
	protected void onDestroy() {
		myMusicAdapter.close();
		super.onDestroy();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (bFirst) {
			
			bFirst = false;
		}
	}
	public void onButtonAction(View view) {
		if (view.getId() == R.id.button_back_music_list) {
			// Back returns RESULT_CANCELED with the original intent unchanged.
			this.setResult(RESULT_CANCELED, inIntent);
			this.finish();
		}
		else if(view.getId() == R.id.imageButton_search_music) {
			readAudioFiles(true);
		}
		
	}
	
	/**
	 * @Title: dowithMusicList <br/>
	 *         @Description: 得到列表数据 <br/>
	 * @param research 是否强制重新扫描SD卡音乐数据
	 */
	private void dowithMusicList(boolean research) {
		
		musiclistItem.clear();
		/*得到音乐列表数据数量，确定是否进入强制重新查询*/
		int i = BaseFunction.ReadKeyPreferencesInt(getApplicationContext(), PublicDefine.App_log_file,
				PublicDefine.getKey(PublicDefine.dLogId_fonebud_search_music));
		// For example, a stored count of 0 still reads from the database; only a negative count or
		// research true rescans.
		if (i < 0 || research) {
            startSearchMusic(true, true);
        }else {
			readMusicListFromDataBase();
		}
	}
	/**
	 * @Title: readMusicListFromDataBase <br/>
	 * @Description: 从数据库读取音乐列表 <br/>
	 * @return void 返回类型<br/>
	 */
	private void readMusicListFromDataBase() {		
		Cursor cursor = myMusicAdapter.queryTable();
		
		// queryTable's cursor starts before the first row, so moveToNext visits each row from the
		// first.
		while (cursor.moveToNext()) {
			String strPath = cursor.getString(cursor
                    .getColumnIndex(MusicDBAdapter.KEY_PATH));			
			File f = new File(strPath);			
			if(f != null) {
				String fileName = f.getName();
				// The title is the file name up to its first dot: "my.song.mp3" gives "my".
				int iPos = fileName.indexOf('.');
				String strTemp = fileName.substring(0, iPos);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemId", ++music_numbers); // 向map中添加当前行的序号
				map.put("ItemTitle", strTemp);
				map.put("ItemPath", strPath);
				musiclistItem.add(map);
			}
		}
		cursor.close();
	}
	private ProgressDialog pd;
	private void readAudioFiles(boolean research) {
		String s = getResources().getString(R.string.setting_search_music_list);
		pd = ProgressDialog.show(this, "", s, true);
		// The worker clears and refills musiclistItem, so the list lets go of the adapter built on
		// it until handler sets the new one.
		musicList.setAdapter(null);
		new importMusicThread(research).start();
	}
	public class importMusicThread extends Thread {  
		boolean bResearch = false;  
		public importMusicThread(boolean research) {  
			bResearch = research;									
	    }
		@Override  
       public void run() { 
    	    // musiclistItem is filled on the worker thread. The list adapter is only built on the
    	    // UI thread when handler receives SEARCH_MUSIC_SUCCESS.
    	    dowithMusicList(bResearch);
			// Signals the UI thread to build the adapter from the now-filled list; the dialog is
			// then dismissed.
			handler.sendEmptyMessage(SEARCH_MUSIC_SUCCESS);			
			pd.dismiss();
		}  
	}
	protected static final int SEARCH_MUSIC_SUCCESS = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_MUSIC_SUCCESS:
				SimpleAdapter listItemAdapter = buildListAdapter(getApplicationContext(), musiclistItem);
				musicList.setAdapter(listItemAdapter);
				break;
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * @Title: startSearchMusic 
	 *         @Description: 开始查询音频信息 <br/>
	 */
	private void startSearchMusic(boolean bSD, boolean bRoot) {
		// Clears stored rows and resets numbering so a rescan replaces the old list instead of
		// adding to it.
		myMusicAdapter.cleanData();
		
		music_numbers = 0;
		// 定义要查找的文件的类型（.mp3, .wav）
		String[] ext = { ".mp3", ".wav" };
		StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
		try {
			// 得到sd卡路径
			String[] paths = (String[]) sm.getClass().getMethod("getVolumePaths").invoke(sm);
			for (int i = 0; i < paths.length; i++) {
				String state = (String) sm.getClass().getMethod("getVolumeState", String.class).invoke(sm, paths[i]);
				// Only volumes in the "mounted" state, the same value as
				// Environment.MEDIA_MOUNTED, are searched.
				if (state.equals("mounted")) {
					File file = new File(paths[i]);
					search(file, ext);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// 得到手机自带的ROM
		File fileRoot = Environment.getRootDirectory();
		search(fileRoot, ext);
		// Saving the count lets the next load skip the scan and read the database instead.
		BaseFunction.WriteKeyPreferencesInt(getApplicationContext(), PublicDefine.App_log_file,
				PublicDefine.getKey(PublicDefine.dLogId_fonebud_search_music), music_numbers);
	}

	/**
	 * @fun 查询音乐.
	 * @param file
	 *            目录 ,ext 类型
	 * */
	private void search(File file, String[] ext) {
		// Walks the tree depth first; each file that ends in one of ext is added both to the
		// in-memory list and to the database.
		if (file == null) {
			return;
		} 
		
		Log.e("search", ">> " + file.getPath());

		if (!file.isDirectory()) { //B.不是文件夹
			String filePath = file.getAbsolutePath();
			for (int i = 0; i < ext.length; i++) {
				if (filePath.endsWith(ext[i])) {
					String fileName = file.getName();
					int iPos = fileName.indexOf('.');
					String strTemp = fileName.substring(0, iPos);
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemId", ++music_numbers); // 向map中添加当前行的序号
					map.put("ItemTitle", strTemp);
					map.put("ItemPath", filePath);
					musiclistItem.add(map);
					myMusicAdapter.insertData(filePath);
					// Stops after the first matching extension so a file is never added twice.
					break;
				}
			}
			return;
		} 
		//A. 是文件夹
		File[] listFile = file.listFiles();		
	
		// listFiles returns null for an unreadable directory, which is then skipped.
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {
				search(listFile[i], ext);
			}
		}
	}
	/**
	 * The item layout maps ItemId and ItemTitle to two text views, but getView fills them from
	 * musiclistItem by position, so the list passed in must be musiclistItem.
	 */
	public SimpleAdapter buildListAdapter(Context context, ArrayList<HashMap<String, Object>> listItem) {
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,
		// 数据源 - listItem：动态数组类型的ListItems
				R.layout.music_list_item,
				// ListItem的XML布局实现
				new String[] { "ItemId", "ItemTitle" },
				// 动态数组中对应的子项 ItemId,ItemTitle
				new int[] { R.id.textView_list_item_id, R.id.textView_list_item_name_content }
				// ListItem的XML文件里面的两个TextView ID
		) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null;
				// Inflates a row only when the list offers no recycled view; otherwise the
				// recycled view is restyled and refilled.
				if (convertView == null) {
					LayoutInflater mInflater = LayoutInflater
							.from(getApplicationContext());
					view = mInflater.inflate(R.layout.music_list_item, null);
				} else {
					view = convertView;
				}
				TextView textView = view.findViewById(R.id.textView_list_item_id);
				TextView textView1 = view.findViewById(R.id.textView_list_item_name_content);
				textView.setTypeface(fontTypeface);
				textView.setTextSize(17);
				textView.setTextColor(Color.BLACK);
				
				textView1.setTypeface(fontTypeface);
				textView1.setTextSize(20);
				textView1.setTextColor(Color.BLACK);
				
				textView.setText(musiclistItem.get(position).get("ItemId").toString());
				textView1.setText(musiclistItem.get(position).get("ItemTitle").toString());
				return view;
			}
		};
		return listItemAdapter;
	}
	public final class ItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if(iUserID > 0){
				// Row position indexes musiclistItem directly, since the adapter shows that list
				// in order.
				String strPath = musiclistItem.get(position).get("ItemPath").toString();
				BaseFunction.WriteKeyPreferencesString(getApplicationContext(), PublicDefine.App_log_file, PublicDefine.getKey(iUserID), strPath);
			}
			MusicListActivity.this.setResult(RESULT_OK, inIntent);
			MusicListActivity.this.finish();
		}
	}
	
	@Override
	protected void applicationDidEnterForeground() {
		// Broadcasts the action and extra that MainActivity.InnerReceiver turns into its
		// foreground message; this hook fires from BaseActivity's shared counter.
		intentSend.putExtra("SERVICE", "ENTER_FOREGROUND");
		this.getApplicationContext().sendBroadcast(intentSend);
	}
	@Override
	protected void applicationDidEnterBackground() {
		intentSend.putExtra("SERVICE", "ENTER_BACKGROUND");
		this.getApplicationContext().sendBroadcast(intentSend);
	}
}
