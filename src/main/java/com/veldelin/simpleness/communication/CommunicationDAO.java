/*
 * Keeps one shared DAO over a per-account SQLite table that stores each conversation's flags: top,
 * do-not-disturb and delete. getInstance creates the singleton or rebinds it to a helper for the
 * given table name, then records the AppContext. Most methods build the table name as
 * "communication" plus the current account id taken from that context. The three update methods
 * insert or update a row: queryItemExist decides whether one column is updated or a whole row is
 * inserted. closeDAO closes the helper and drops the singleton, so the next getInstance builds
 * everything again.
 */
package com.veldelin.simpleness.communication;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelin.simpleness.app.AppContext;

import java.util.ArrayList;

/**
 * 管理本地数据库对象
 */
public class CommunicationDAO {

    /**
     * Writable handle from the current helper; getInstance replaces it each time it rebinds the
     * helper.
     */
    private SQLiteDatabase mDatabase;

    private CommunicationDBHelper dbHelper;

    /**
     * Shared instance; instance methods read the account id through this static reference rather
     * than through this.
     */
    private static CommunicationDAO communicationDAO;

    private AppContext appContext;

    /**
     * appContext is not set here; getInstance assigns it right after construction, before any
     * method can use it.
     */
    private CommunicationDAO(AppContext appContext,String tableName) {
        dbHelper = CommunicationDBHelper.getInstance(appContext,tableName);
        mDatabase = dbHelper.getWritableDatabase();
    }

    /**
     * 通过传入的AppContext获取DAO单例对象
     * @param appContext
     * @param tableName
     */
    public static CommunicationDAO getInstance(AppContext appContext,String tableName){
        if(communicationDAO == null){
            communicationDAO = new CommunicationDAO(appContext,tableName);
        }else{
            // Reusing the instance still retargets it: the helper is switched to the new table
            // name, and its getInstance also runs the create-table statement for that name.
            communicationDAO.dbHelper = CommunicationDBHelper.getInstance(appContext,tableName);
            communicationDAO.mDatabase = communicationDAO.dbHelper.getWritableDatabase();
        }
        // Set on every call because each table-name lookup reads appContext.userInfo.accountId,
        // and the account may differ between calls.
        communicationDAO.appContext = appContext;
        return communicationDAO;
    }

    /**
     * Maps a bean to five columns; _id is autoincremented and the time column is never written
     * here, so it stays null.
     */
    private ContentValues contentValues(CommunicationDatabaseBean bean){
        ContentValues cv = new ContentValues();
        cv.put("itemId",bean.getItemId());
        cv.put("type",bean.getType());
        cv.put("isTop", bean.getIsTop());
        cv.put("isDisturb", bean.getIsDisturb());
        cv.put("isDelete", bean.getIsDelete());
        return cv;
    }

    /**
     * 更新置顶状态
     * @param itemId
     * @param state
     * @param type
     */
    public void updateIsTopState(long itemId,int state,int type){
        // Update or insert: for itemId 42 with no row, a new row is inserted with isTop = state
        // and the given type; otherwise only isTop changes, on every row whose itemId matches.
        if(queryItemExist(itemId)){
            ContentValues cv = new ContentValues();
            cv.put("isTop", state);
            // itemId is passed as a bound string argument, so SQLite compares it against the
            // stored itemId value.
            mDatabase.update("communication" + communicationDAO.appContext.userInfo.accountId, cv, "itemId = ?", new String[]{itemId + ""});
        }else{
            CommunicationDatabaseBean bean = new CommunicationDatabaseBean();
            bean.setIsTop(state);
            bean.setItemId(itemId);
            bean.setType(type);
            insertItem(bean);
        }
    }

    /**
     * 更新免打扰状态
     * @param itemId
     * @param state
     * @param type
     */
    public void updateIsDisturb(long itemId,int state,int type){
        if(queryItemExist(itemId)){
            ContentValues cv = new ContentValues();
            cv.put("isDisturb", state);
            mDatabase.update("communication" + communicationDAO.appContext.userInfo.accountId, cv, "itemId = ?", new String[]{itemId + ""});
        }else{
            CommunicationDatabaseBean bean = new CommunicationDatabaseBean();
            bean.setIsDisturb(state);
            bean.setItemId(itemId);
            bean.setType(type);
            insertItem(bean);
        }
    }

    /**
     * 更新删除状态
     * @param itemId
     * @param state
     * @param type
     */
    public void updateIsDelete(long itemId,int state,int type){
        if(queryItemExist(itemId)){
            ContentValues cv = new ContentValues();
            cv.put("isDelete", state);
            mDatabase.update("communication" + communicationDAO.appContext.userInfo.accountId, cv, "itemId = ?", new String[]{itemId + ""});
        }else{
            CommunicationDatabaseBean bean = new CommunicationDatabaseBean();
            bean.setIsDelete(state);
            bean.setItemId(itemId);
            bean.setType(type);
            insertItem(bean);
        }
    }

    /**
     * 查询所有会话记录
     * @return 表不存在时返回null
     */
    public ArrayList<CommunicationDatabaseBean> queryDatabaseList(){
        // A null result means the table is missing, and an empty list means the table exists but
        // has no rows; callers must tell the two apart.
        ArrayList<CommunicationDatabaseBean> beanList = null;
        if(queryTableExist("communication" + communicationDAO.appContext.userInfo.accountId)){
            beanList = new ArrayList<>();
            Cursor cursor = null;
            try{
                cursor = mDatabase.query("communication" + communicationDAO.appContext.userInfo.accountId, null, null, null, null, null, null);
                if(cursor!= null){
                    while(cursor.moveToNext()){
                        CommunicationDatabaseBean bean = new CommunicationDatabaseBean();
                        // Columns are looked up by name, so the result does not depend on their
                        // order in the table.
                        bean.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
                        bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        bean.setIsTop(cursor.getInt(cursor.getColumnIndex("isTop")));
                        bean.setIsDisturb(cursor.getInt(cursor.getColumnIndex("isDisturb")));
                        bean.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDelete")));
                        beanList.add(bean);
                    }
                }
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return beanList;
    }

    /**
     * 查询会话是否被删除
     * @param itemId
     */
    public boolean queryIsItemDelete(long itemId){
        // Returns true only when a matching row exists and its isDelete is exactly 1; a missing
        // row or any other value gives false.
        boolean state = false;
        if(queryItemExist(itemId)){
            Cursor cursor = null;
            try{
                cursor = mDatabase.query("communication" + communicationDAO.appContext.userInfo.accountId, null, "itemId = ?", new String[]{itemId + ""}, null, null, null);
                // Only the first matching row is examined when several share the same itemId.
                if(cursor.moveToNext()){
                    int isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                    if(isDelete == 1){
                        state = true;
                    }else{
                        // The early return still runs the finally block, so the cursor is closed.
                        return false;
                    }
                }
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return state;
    }

    /**
     * 查询数据item是否存在
     * @param itemId
     */
    private boolean queryItemExist(long itemId){
        Cursor cursor = null;
        try{
            cursor = mDatabase.query("communication" + communicationDAO.appContext.userInfo.accountId, null, "itemId = ?", new String[]{itemId + ""}, null, null, null);
            if(cursor.moveToNext()){
                long dbItemId = cursor.getLong(cursor.getColumnIndex("itemId"));
                // A stored itemId of 0 counts as absent, so update calls with itemId 0 always take
                // the insert path.
                if(dbItemId != 0){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * 查询数据表是否存在
     */
    public boolean queryTableExist(String tableName){
        Cursor cursor = null;
        try{
            // Lists every table name from sqlite_master and compares each one exactly and
            // case-sensitively with tableName.
            cursor = mDatabase.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while(cursor.moveToNext()){
                //遍历所有的表名
                String name = cursor.getString(0);
                if(tableName.equals(name)){
                    return true;
                }
            }
            return false;
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
       }

    /**
     * 初始化用户会话的第一批数据
     * @param beanList
     */
    public void initFirstData(ArrayList<CommunicationDatabaseBean> beanList,String tableName){
        // All rows commit together; if an exception escapes the loop, endTransaction runs without
        // the success mark and none of the rows are kept.
        mDatabase.beginTransaction();
        try {
            // An empty list commits an empty transaction; a null list throws before any insert.
            for(int i=0; i<beanList.size(); i++){
                CommunicationDatabaseBean bean = beanList.get(i);
                ContentValues cv = contentValues(bean);
                mDatabase.insert(tableName, null, cv);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * 插入一条会话数据
     * @param bean
     */
    public void insertItem(CommunicationDatabaseBean bean){
        // Always writes to the current account's table; initFirstData is the only method that
        // takes the table name from its caller.
        mDatabase.beginTransaction();
        try {
            ContentValues cv = contentValues(bean);
            mDatabase.insert("communication" + communicationDAO.appContext.userInfo.accountId, null, cv);
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Only the helper is closed; the next getInstance builds a new DAO and helper.
     */
    public static void closeDAO(){
        if(communicationDAO!= null){
            CommunicationDBHelper.closeDBHelper();
            communicationDAO = null;
        }
    }
}
