/*
 * Creates and migrates a SQLite database holding two download tables, course_info and
 * courseware_info. getInstance hands out one shared helper. onCreate builds both tables at the
 * current schema. onUpgrade either drops and rebuilds everything (coming from version 2) or adds
 * the missing courseware_info columns step by step.
 */
package com.veldelin.simpleness.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.FileUtils;

import java.io.File;

public class DownloadDBHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "download.db";
	private static final int VERSION = 5;
	
	/**
	 * Holds the one helper returned by getInstance; it is built on the first call with that call's
	 * context, and contexts passed later are ignored.
	 */
	private static DownloadDBHelper dbHelper;
	
	private DownloadDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public static DownloadDBHelper getInstance(Context context){
		if( dbHelper == null ){
			dbHelper = new DownloadDBHelper(context, DBNAME, null, VERSION);
		}
		return dbHelper;
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both statements use "if not exists", so onUpgrade can call this after dropping tables;
		// courseware_info already carries the columns the version 4 and 5 upgrades add, so a fresh
		// install matches an upgraded one.
		db.execSQL("create table if not exists course_info" +
				" (id_tc integer primary key autoincrement, id_account_tc integer not null, id_org_tc integer not null, title_tc varchar(128)," +
				" item_type_tc varchar(20) not null, item_id_tc integer not null, course_id_tc integer not null, photo_path_tc varchar(128)," +
				" download_time_tc datetime, is_tc integer not null)");
		db.execSQL("create table if not exists courseware_info" +
				" (id_tcc integer primary key autoincrement, id_account_tcc integer not null, id_org_tcc integer not null, id_tc_tcc integer not null, title_tcc varchar(128)," +
				" total_tcc integer, done_tcc integer, status_tcc integer not null, item_id_tcc integer not null, file_path_tcc varchar(128) not null, " +
				"download_time_tcc datetime, auth_number_tcc integer, type_tcc integer not null, key_tcc integer not null, error_tcc integer, " +
				"have_seen_number_tcc integer, see_time_tcc datetime, uuid_tcc varchar(128))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLog.d(DBNAME, "Upgrading database from version " + oldVersion
		+ " to " + newVersion);
		// From version 2 the old data is discarded: the old tables and a directory on storage are
		// removed, then onCreate rebuilds the current schema; the return skips the ALTER steps,
		// whose columns onCreate already made.
		if(oldVersion==2){
			db.execSQL("DROP TABLE IF EXISTS download_info");
			File file = new File("mnt/sdcard/ableskysimple");
			if(file.exists()) FileUtils.deleteDirectory(file);
			db.execSQL("DROP TABLE IF EXISTS course_info");
			db.execSQL("DROP TABLE IF EXISTS courseware_info");
			onCreate(db);
			return;
		}
		// The steps add up: from version 3 both blocks run (have_seen_number_tcc, see_time_tcc,
		// then uuid_tcc), while from version 4 only uuid_tcc is added.
		if(oldVersion<4){
			db.execSQL("ALTER TABLE courseware_info ADD  have_seen_number_tcc integer;");
			db.execSQL("ALTER TABLE courseware_info ADD  see_time_tcc datetime;");
		}
		if (oldVersion<5) {
			db.execSQL("ALTER TABLE courseware_info ADD  uuid_tcc varchar(128);");
		}
	}

}
