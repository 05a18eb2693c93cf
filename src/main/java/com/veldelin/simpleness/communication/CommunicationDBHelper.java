/*
 * Holds one SQLiteOpenHelper for communication.db whose tableName decides which table onCreate
 * creates. getInstance reuses or retargets that helper and calls onCreate itself on every call.
 * Because of this, the per-account table is created even when the database file already exists. A
 * table is created only when its name contains "communication".
 */
package com.veldelin.simpleness.communication;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;

/**
 * 用户会话列表数据库Helper
 */
public class CommunicationDBHelper extends SQLiteOpenHelper {

    private static CommunicationDBHelper dbHelper;

    private String tableName;

    /**
     * 会话信息数据库
     */
    private static final String COMMUNICATIONDBNAME = "communication.db";

    /**
     * 会话的版本
     */
    private static final int VERSION = 1;

    public CommunicationDBHelper(AppContext appContext, String name, SQLiteDatabase.CursorFactory factory, int version,String tableName) {
        super(appContext, name, factory, version);
        this.tableName = tableName;
    }

    /**
     * 通过传入的AppContext获取数据库对象
     * @param appContext
     */
    public static CommunicationDBHelper getInstance(AppContext appContext,String tableName){
        if(dbHelper == null){
            dbHelper = new CommunicationDBHelper(appContext, COMMUNICATIONDBNAME, null, VERSION,tableName);
        }else{
            // Both branches leave tableName equal to the argument; the empty branch only skips the
            // assignment when the name already matches.
            if(!TextUtils.isDigitsOnly(dbHelper.tableName)&&dbHelper.tableName.equals(tableName)){

            }else{
                dbHelper.tableName = tableName;
            }
        }
        // The framework runs onCreate only when the database file is first created, so it is
        // called here as well; "if not exists" leaves an existing table untouched.
        dbHelper.onCreate(dbHelper.getWritableDatabase());
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Names that are empty or lack "communication" create nothing; "communication1001", for
        // example, passes.
        if(!TextUtils.isEmpty(tableName)&&tableName.contains("communication")){
            String sql = "create table if not exists " + this.tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "itemId LONG,"+
                    "type TEXT,"+
                    "isTop INTEGER," +
                    "isDisturb INTEGER," +
                    "isDelete INTEGER," +
                    "time LONG)";
            db.execSQL(sql);
        }

    }

    /**
     * Nothing changes between versions, since VERSION is 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Drops the shared helper so the next getInstance opens the database again.
     */
    public static void closeDBHelper(){
        if(dbHelper!= null){
            dbHelper.close();
            dbHelper = null;
        }
    }
}
