/*
 * Defines the push database at version 1 with a single push table; PushDBManager is what reads and
 * writes it.
 */
package com.veldelin.simpleness.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDBHelper extends SQLiteOpenHelper {
	public final static String DB_NAME = "push.db";
	public final static int DB_VERSION = 1;
	public PushDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// timeLong holds the numeric form of sendTime, which the manager sorts and pages by;
		// isRead and isDelete are integer flags set to 1 in place.
		String sql = "create table if not exists push " +
				"(_id integer primary key autoincrement, " +
				"title text, " +
				"content text, " +
				"linkType text, " +
				"linkUrl text, " +
				"linkItemType text, " +
				"linkItemId text, " +
				"accountId integer, " +
				"sendTime text, " +
				"timeLong long, " +
				"isRead integer, " +
				"isDelete integer, " +
				"pushId text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
