/*
 * Wraps a SQLite database holding one table of music file paths, each row keyed by an integer id.
 * open must be called before any query or change, and close afterwards; the helper creates the
 * table on first use. Scans clear the table and insert one row per found file, and readers get
 * cursors over its rows.
 */
package com.victor.fonebud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDBAdapter {
	// 数据库名
	private static final String DB_NAME = "myMusicList.db";

	// 数据库版本
	private static final int DB_VERSION = 1;

	// 该数据库中表名
	private static final String DB_TABLE = "music_list";

	private SQLiteDatabase mSQLiteDatabase;
	private DatabaseHelper mDatabaseHelper;

	private Context mcontext = null;

	public static final String KEY_ID = "_id";
	public static final String KEY_PATH = "_path";
	
	public MusicDBAdapter(Context context) {
		mcontext = context;
	}

	public void open() {
		mDatabaseHelper = new DatabaseHelper(mcontext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mSQLiteDatabase.close();
		mDatabaseHelper.close();
	}

	private long insertData(String table, String path) {
		ContentValues values = new ContentValues();
		values.put(KEY_PATH, path);
		// KEY_ID is passed as the null-column hack, so an insert with no usable values still
		// writes a row; returns the new row id, or -1 on failure.
		return mSQLiteDatabase.insert(table, KEY_ID, values);
	}

	/*
	 * 删除指定行
	 */
	public boolean deleteData(Context context, long id) {
		// The id is concatenated into the WHERE clause; true only if at least one row was removed.
		return mSQLiteDatabase.delete(DB_TABLE, KEY_ID + "=" + id, null) > 0;
	}

	public boolean updateData(long id, String path) { 
		ContentValues cVal = new ContentValues(); 
		// Concatenating with an empty string stores a null path as the text "null".
		cVal.put(KEY_PATH, ""+path); 
		
		return mSQLiteDatabase.update(DB_TABLE, cVal, KEY_ID + "=" + id, null)> 0; 
	}

	/*
	 * 查询所有满足条件的记录
	 */
	public Cursor fetchData(String selection) {
		Cursor mCursor = mSQLiteDatabase.query(DB_TABLE, new String[] {KEY_ID, KEY_PATH}, selection, null, null, null, null);
		if (mCursor != null) {
			// Positions the cursor on the first row, so callers read it before calling moveToNext.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * @fun 创建表
		 * */
		private void createTableHistory(SQLiteDatabase db, String tabName) {
			String sql = "CREATE TABLE " + tabName
					+ " (" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_PATH
					+ " TEXT)";
			db.execSQL(sql);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTableHistory(db, DB_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion != newVersion) {
				// Any version change drops the table and recreates it empty, discarding all stored
				// paths.
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
				onCreate(db);
			}
		}
	}
	
	/**
	 * @fun 清空表数据
	 * */
	private void cleanData(String table) {
		String sql = "DELETE FROM " + table + ";";
		mSQLiteDatabase.execSQL(sql);
	}
	
	/**
	 * @fun 查询表中所有记录
	 * */
	private Cursor queryTable(String tableName) {
		// Returns every column of every row, with the cursor before the first row, unlike
		// fetchData.
		String sql = String.format("select * from %s", tableName);
		return mSQLiteDatabase.rawQuery(sql, null);
	}
	public Cursor queryTable() {
		return queryTable(DB_TABLE);
	}
	/*清空数据表*/
	public void cleanData() {
		cleanData(DB_TABLE);
	}
	/*路径插入数据*/
	public long insertData(String path) {
		return insertData(DB_TABLE, path);
	}

}
