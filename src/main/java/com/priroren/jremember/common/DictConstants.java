package com.priroren.jremember.common;

import android.os.Environment;

public class DictConstants {
	/**
	 * database name, this is constant
	 */
	final static String DATABASE_NAME = "db.sqlite";

	/**
	 * database version
	 */
	public final static int DATABASE_VERSION = 3;

	/**
	 * database file path in internal storage
	 */
    public static String APP_PATH="/data/data/com.priroren.jremember/databases/";
    
	/**
	 * sd card folder path
	 */
    public static String SDCARD_PATH=Environment.getExternalStorageDirectory().getPath()+ "/jremember/";
    
    public static String SOUND_CACHE_DIR="/jremember/sound/";
    
    /**
	 * file name of databases in assets
	 */
	private static String ASSETS_NAME = "db.sqlite";
	
	/**
	 * all assets folder names
	 */
	final static String[] DB_ASSETS = { "db0", "db1", "db2" };

    public static final String[] BOOKS={"新版标准日本语初级上",
    	"新版标准日本语初级下",
    	"新版标准日本语中级上",
    	"新版标准日本语中级下",
    	"大家的日本语第一册",
    	"大家的日本语第二册",
    	"新编日语I",
    	"新编日语II",
    	"新编日语III",
    	"新编日语IV"};
    
    /**
     * Shares indexes with BOOKS; paired volumes repeat one short name, so it cannot identify a
     * single book.
     */
    public static final String[] BOOK_SHORT={"新标日初级",
    	"新标日初级",
    	"新标日中级",
    	"新标日中级",
    	"大家的日本语",
    	"大家的日本语",
    	"新编日语I",
    	"新编日语II",
    	"新编日语III",
    	"新编日语IV"};
    
    /**
     * Lessons per book, index-aligned with BOOKS and BOOK_SHORT; all three arrays must keep the
     * same length and order.
     */
    public static final int[] LESSON_COUNT={24,24,16,16,25,25,20,20,20,18};
	
}
