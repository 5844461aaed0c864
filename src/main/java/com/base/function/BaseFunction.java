/*
 * Static helpers that open a private SharedPreferences file by name on each call, then read or
 * write one int or string key in it. Writes use commit, so the value is on disk before the call
 * returns.
 */
package com.base.function;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings, kept in the SharedPreferences file named by the caller.
 */
public class BaseFunction {

	/**
	 * MODE_PRIVATE keeps the file to this app. The same file name always opens the same store, so
	 * every helper called with that name shares its keys.
	 */
	private static SharedPreferences getPreferences(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the stored value, or -1 when the key has none; callers treat a negative value as
	 * "not set yet".
	 */
	public static int ReadKeyPreferencesInt(Context context, String file, String key) {
		return getPreferences(context, file).getInt(key, -1);
	}

	public static void WriteKeyPreferencesInt(Context context, String file, String key, int value) {
		getPreferences(context, file).edit().putInt(key, value).commit();
	}

	/**
	 * Returns the stored value, or "" when the key has none.
	 */
	public static String ReadKeyPreferencesString(Context context, String file, String key) {
		return getPreferences(context, file).getString(key, "");
	}

	public static void WriteKeyPreferencesString(Context context, String file, String key, String value) {
		getPreferences(context, file).edit().putString(key, value).commit();
	}
}
