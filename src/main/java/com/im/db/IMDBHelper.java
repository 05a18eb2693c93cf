/*
 * Manages the chat database im.db through one shared SQLiteOpenHelper. Callers pass chat table
 * names through one getInstance variant, or a single table name through the other. Both variants
 * store the names on the shared instance and then run onCreate on each call. Its CREATE TABLE IF
 * NOT EXISTS statements add tables as new names appear. onUpgrade adds columns to files from older
 * versions and copies the top and disturb flags of the recent list into CommunicationDAO.
 * closeDBHelper releases the instance so the next request reopens the file.
 */
package com.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.CommunicationDatabaseBean;
import com.im.IM;
import com.im.bean.GroupItem;

import java.util.ArrayList;

public class IMDBHelper extends SQLiteOpenHelper {

    /**
     * The single shared instance: both getInstance variants return it and closeDBHelper clears it.
     */
    private static IMDBHelper imdbHelper;
    //好友列表信息表表名
    private String tableName;
    //聊天记录表表名
    private ArrayList<String> tableDatas;

    public static final String IMDBNAME = "im.db";//数据库名称
    /**
     * onUpgrade runs one block for each version below this number that the file has not reached
     * yet.
     */
    private static final int VERSION = 3;//数据库版本号

    private IMDBHelper(ArrayList<String> tableDatas,String tableName) {
        // The context comes from IM, so IM must be set up before the first getInstance call.
        super(IM.getInstance().getAppContext(),IMDBNAME,null,VERSION);
        this.tableDatas = tableDatas;
        this.tableName = tableName;
    }

    public static IMDBHelper getInstance(ArrayList<String> tableDatas) {
        if (imdbHelper == null) {
            imdbHelper = new IMDBHelper(tableDatas,null);
        }else {
            // When the stored list lacks any requested name, it is replaced rather than merged.
            // Tables made for earlier names stay in the file, because nothing drops them.
            if (imdbHelper.tableDatas== null || !imdbHelper.tableDatas.containsAll(tableDatas)) {
                imdbHelper.tableDatas = tableDatas;
            }
        }
        try {
            // SQLiteOpenHelper calls onCreate on its own only when the file is first created, so
            // it is called here on every request to add tables for names seen later. The IF NOT
            // EXISTS clauses make repeated calls harmless, and failures are only printed while the
            // helper is still returned.
            imdbHelper.onCreate(imdbHelper.getWritableDatabase());
        }catch (Exception e){
            e.printStackTrace();
        }

        return imdbHelper;
    }

    public static IMDBHelper getInstance(String tableName) {
        if (imdbHelper == null) {
            imdbHelper = new IMDBHelper(null, tableName);
        }else {
            // A new name overwrites the stored one, and the list set by the other variant is kept,
            // so onCreate below re-runs the statements for both.
            if (TextUtils.isEmpty(imdbHelper.tableName) || !imdbHelper.tableName.equals(tableName)) {
                imdbHelper.tableName = tableName;
            }
        }
        try {
            imdbHelper.onCreate(imdbHelper.getWritableDatabase());
        }catch (Exception e){
            e.printStackTrace();
        }

        return imdbHelper;
    }

    public static void closeDBHelper(){
        if (imdbHelper != null){
            // Closing and clearing lets the next getInstance build a fresh helper and reopen the
            // file.
            imdbHelper.close();
            imdbHelper = null;
        }
    }

    /**
     * 建立数据库表和字段
     * @param db 读写权限的数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each listed name gets a chat table named chat plus the name, e.g. 42 gives chat42. The
        // chatuserinfo table is created only when this list is non-empty.
        if (tableDatas != null && !tableDatas.isEmpty()) {
            for (String tableName : tableDatas) {
                String sqStr = "create table if not exists chat" + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "senderId INTEGER,senderIcon TEXT,senderName TEXT,msgId TEXT,msgType INTEGER," +
                        "content TEXT,teastpaperId TEXT,courseId TEXT,courseIcon TEXT,noticeId TEXT,noticeTitle TEXT," +
                        "msgTime LONG,audioLength TEXT,recvId TEXT,recvType INTEGER,timeHomework INTEGER,noticeType INTEGER,groupName TEXT" +
                        ",courseType Text,coursePrice INTEGER,courseCount INTEGER,testType INTEGER)";
                db.execSQL(sqStr);
            }

            String sqStr = "create table if not exists chatuserinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "userId INTEGER," +
                    "userIcon TEXT," +
                    "userName TEXT)";
            db.execSQL(sqStr);
        }

        if (!TextUtils.isEmpty(tableName)) {
            // This variant declares senderId as TEXT while the list variant uses INTEGER;
            // whichever statement runs first fixes the column type for that table.
            String sqStr = "create table if not exists chat" + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "senderId TEXT,senderIcon TEXT,senderName TEXT,msgId TEXT,msgType INTEGER," +
                    "content TEXT,teastpaperId TEXT,courseId TEXT,courseIcon TEXT,noticeId TEXT,noticeTitle TEXT," +
                    "msgTime LONG,audioLength TEXT,recvId TEXT,recvType INTEGER,timeHomework INTEGER,noticeType INTEGER,groupName TEXT" +
                    ",courseType Text,coursePrice INTEGER,courseCount INTEGER\uff0c,testType INTEGER)";
            db.execSQL(sqStr);

            // The name itself becomes a second table whose schema is picked by substring, checked
            // in this order: groupList, then recentlyList (which adds top, disturb and unread
            // fields), then notification. For example, groupList42 yields both chatgroupList42 and
            // groupList42.
            if (tableName.contains("groupList")){
                String groupStr = "create table if not exists "+tableName+" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "groupId INTEGER," +
                        "icon TEXT," +
                        "groupMemberName TEXT," +
                        "status INTEGER," +
                        "statusName TEXT," +
                        "iconUrl TEXT," +
                        "label TEXT," +
                        "creator TEXT," +
                        "creatorName TEXT," +
                        "description TEXT," +
                        "name TEXT," +
                        "groupMemberStatus INTEGER," +
                        "role INTEGER," +
                        "local TEXT," +
                        "accountUpperLimit INTEGER," +
                        "classId LONG)";
                db.execSQL(groupStr);
            }else if (tableName.contains("recentlyList")){
                String recentlyStr = "create table if not exists "+tableName+" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "groupId INTEGER," +
                        "icon TEXT," +
                        "groupMemberName TEXT," +
                        "status INTEGER," +
                        "statusName TEXT," +
                        "iconUrl TEXT," +
                        "label TEXT," +
                        "creator TEXT," +
                        "creatorName TEXT," +
                        "description TEXT," +
                        "name TEXT," +
                        "groupMemberStatus INTEGER," +
                        "role INTEGER," +
                        "local TEXT," +
                        "accountUpperLimit INTEGER," +
                        "setTop INTEGER," +
                        "setDisturb INTEGER," +
                        "msgCount INTEGER," +
                        "msgContent TEXT," +
                        "type INTEGER," +
                        "time LONG," +
                        "msgState INTEGER)";
                db.execSQL(recentlyStr);
            }else if (tableName.contains("notification")){
                String recentlyStr = "create table if not exists "+tableName+" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "title TEXT," +
                        "content TEXT," +
                        "handler TEXT," +
                        "time LONG," +
                        "type INTEGER," +
                        "photoUrl TEXT)";
                db.execSQL(recentlyStr);
            }
        }
    }

    /**
     * 数据库更新方法
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks add up: a file at version 1 runs both the version 2 and the version 3 block,
        // while one at version 2 runs only the second.
        if (oldVersion < 2) {
            //聊天记录表中添加testType字段
            if (tableDatas != null && !tableDatas.isEmpty()) {
                for (String tableName : tableDatas) {
                    // The senderId check confirms the chat table exists before it is altered.
                    // Upgrade runs on the first getWritableDatabase call, and only the names held
                    // in tableDatas at that moment are covered.
                    if (checkColumnExists(db, "chat"+tableName, "senderId")
                            && !checkColumnExists(db, "chat"+tableName, "testType")) {
                        String sqStr = "alter table chat" + tableName+" add COLUMN testType INTEGER";
                        db.execSQL(sqStr);
                    }
                }
            }
            //群组列表表添加classId字段
            String gropuListTableName = "groupList"+IM.getInstance().userInfo.accountId;
            if (checkColumnExists(db, gropuListTableName, "groupId")
                    && !checkColumnExists(db, gropuListTableName, "classId")) {
                String gr = "alter table " + gropuListTableName +" add COLUMN classId LONG";
                db.execSQL(gr);
            }
        }
        if (oldVersion < 3) {
            //群组列表表中添加noticeId字段
            IMDAO.updateRecentlyGroupListNoticeId(db);
            //置顶和免打扰的数据库提升
            ArrayList<GroupItem> groupItems = IMDAO.queryRecentlyList(db);
            if(groupItems != null && groupItems.size()>0){
                ArrayList<CommunicationDatabaseBean> communicationDatabaseBeans = new ArrayList<CommunicationDatabaseBean>();
                for (int i=0;i<groupItems.size();i++) {
                    CommunicationDatabaseBean bean = null;
                    // Only items with top or disturb set to 1 are carried over, as type 300
                    // entries keyed by the item id parsed as a long. A non-numeric id throws
                    // NumberFormatException out of onUpgrade.
                    if(groupItems.get(i).setTop == 1 || groupItems.get(i).setDisturb == 1){
                        bean =new CommunicationDatabaseBean();
                        bean.setType(300);
                        bean.setItemId(Long.parseLong(groupItems.get(i).id));
                        bean.setIsTop(groupItems.get(i).setTop);
                        bean.setIsDisturb(groupItems.get(i).setDisturb);
                    }
                    if(bean != null)
                        communicationDatabaseBeans.add(bean);
                }
                CommunicationDAO communicationDAO = CommunicationDAO.getInstance(IM.getInstance().getAppContext(), "communication" + IM.getInstance().getAppContext().userInfo.accountId);
                // Runs whenever the recent list is non-empty, even if no item qualified and the
                // list passed here is empty.
                communicationDAO.initFirstData(communicationDatabaseBeans, "communication" + IM.getInstance().getAppContext().userInfo.accountId);
            }
        }
    }

    /**
     * 判断一个字段在一个表中是否存在
     */
    boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Searches the stored CREATE statement text, which SQLite also updates on ALTER TABLE
            // ADD COLUMN. LIKE matches a substring and ignores ASCII case, so any column whose
            // name contains columnName also counts.
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            // Query errors are printed and reported as false.
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

}
