/*
 * checkDataBase tells whether the file is there and opens, and createDataBase builds it when it is
 * not. openDataBase then gives one connection per use, which WordService closes after each
 * statement. The location comes from the static DictConstants.APP_PATH, which TestApp repoints
 * before an activity starts.
 */
package com.priroren.jremember.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The word database: a SQLite file at APP_PATH + DATABASE_NAME, installed from the pieces that the
 * assets DB_ASSETS hold.
 */
public class DBHelper {
	private Context mContext;

	public DBHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * APP_PATH and the name are joined with no separator, so APP_PATH must end with '/', as
	 * TestApp sets it.
	 */
	private String getDatabasePath() {
		return DictConstants.APP_PATH + DictConstants.DATABASE_NAME;
	}

	/**
	 * True when the database file exists and opens.
	 */
	public boolean checkDataBase() {
		// Checked first because openDataBase does not create a missing file and would throw
		// instead.
		if (!new File(getDatabasePath()).exists()) {
			return false;
		}
		try {
			openDataBase().close();
			return true;
		} catch (SQLiteException e) {
			return false;
		}
	}

	/**
	 * Joins the asset pieces, in the order of DB_ASSETS, into the database file. They are joined
	 * in a temporary file that is then renamed, so checkDataBase never opens a part-written
	 * database (which SQLite would take for a corrupt one and delete).
	 */
	public void createDataBase() throws IOException {
		new File(DictConstants.APP_PATH).mkdirs();
		// A .part left by a failed run is overwritten, since FileOutputStream truncates it.
		File joined = new File(getDatabasePath() + ".part");
		OutputStream output = new FileOutputStream(joined);
		try {
			byte[] buffer = new byte[8192];
			// The pieces are appended byte for byte, so DB_ASSETS must list them in file order.
			for (String asset : DictConstants.DB_ASSETS) {
				InputStream input = mContext.getAssets().open(
						asset + "/" + DictConstants.DATABASE_NAME);
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
				input.close();
			}
		} finally {
			output.close();
		}
		// When the rename fails, the .part stays and an IOException reports it.
		if (!joined.renameTo(new File(getDatabasePath()))) {
			throw new IOException("cannot install " + getDatabasePath());
		}
	}

	public SQLiteDatabase openDataBase() {
		return SQLiteDatabase.openDatabase(getDatabasePath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}
}
