/*
 * One lazily made instance reads and writes the private preferences file "config" of whatever
 * context is passed. The overload used is chosen by the type of the default or value, and reading
 * a key saved as the other type throws ClassCastException.
 */
package com.htcheng.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the app's SharedPreferences under the keys that BaseActivity names.
 */
public class Config {
	private static final String PREFS_NAME = "config";
	private static Config config;

	public static Config getConfig() {
		if (config == null) {
			config = new Config();
		}
		return config;
	}

	private SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public int getCon(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public boolean getCon(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public void setCon(Context context, String key, int value) {
		// apply changes the in-memory values at once and writes to disk later, so a read right
		// after sees the new value.
		getPrefs(context).edit().putInt(key, value).apply();
	}

	public void setCon(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).apply();
	}
}
