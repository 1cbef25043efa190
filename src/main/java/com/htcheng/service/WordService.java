/*
 * Every public method opens a connection through DBHelper.openDataBase, runs one statement and
 * closes it, so no connection outlives a call. Reads go through query, which turns each cursor row
 * into a Word by column position. Writes go through execute, which binds its arguments and returns
 * nothing.
 */
package com.htcheng.service;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.htcheng.models.Word;
import com.priroren.jremember.common.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the words table of the word database: lessons, search and favourites.
 */
public class WordService {
	/**
	 * query reads the columns by position (0 id, 1 word, 2 phonetic, 3 translation, 4 fav), so
	 * reordering this string changes which field gets which value.
	 */
	private static final String COLUMNS = "id, word, phonetic, translation, fav";
	private DBHelper dbHelper;

	public WordService(Context context, DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * The words of one lesson; lessonKey is what formatLessonId makes, e.g. "新标日初级_25".
	 */
	public List<Word> getByBooksAndLesson(String book, String lessonKey) {
		return query("SELECT " + COLUMNS + " FROM words WHERE book = ? AND lesson = ? ORDER BY id",
				book, lessonKey);
	}

	/**
	 * How many lessons the book has in the database.
	 */
	public int getLessonsCount(String book) {
		SQLiteDatabase db = dbHelper.openDataBase();
		try {
			return (int) DatabaseUtils.longForQuery(db,
					"SELECT COUNT(DISTINCT lesson) FROM words WHERE book = ?",
					new String[] { book });
		} finally {
			db.close();
		}
	}

	/**
	 * Words whose word, phonetic or translation contains the text.
	 */
	public List<Word> search(String text) {
		// Wraps the text for a contains-match: "咖啡" becomes "%咖啡%", which matches it anywhere in
		// any of the three columns. A % or _ inside the text also acts as a wildcard.
		String like = "%" + text + "%";
		return query("SELECT " + COLUMNS + " FROM words WHERE word LIKE ? OR phonetic LIKE ?"
				+ " OR translation LIKE ? ORDER BY id", like, like, like);
	}

	public List<Word> getFavs() {
		return query("SELECT " + COLUMNS + " FROM words WHERE fav = 1 ORDER BY id");
	}

	public void addFav(int id) {
		// An id with no row changes nothing and raises no error.
		execute("UPDATE words SET fav = 1 WHERE id = ?", id);
	}

	public void removeFav(int id) {
		execute("UPDATE words SET fav = 0 WHERE id = ?", id);
	}

	public void clearFav() {
		execute("UPDATE words SET fav = 0 WHERE fav = 1");
	}

	/**
	 * Closes the cursor, then the database, in finally blocks, so an exception while reading still
	 * releases both; no rows gives an empty list, never null.
	 */
	private List<Word> query(String sql, String... args) {
		List<Word> words = new ArrayList<Word>();
		SQLiteDatabase db = dbHelper.openDataBase();
		try {
			Cursor cursor = db.rawQuery(sql, args);
			try {
				while (cursor.moveToNext()) {
					Word word = new Word();
					word.id = cursor.getInt(0);
					word.word = cursor.getString(1);
					word.phonetic = cursor.getString(2);
					word.translation = cursor.getString(3);
					word.fav = cursor.getInt(4);
					words.add(word);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return words;
	}

	private void execute(String sql, Object... args) {
		SQLiteDatabase db = dbHelper.openDataBase();
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}
}
