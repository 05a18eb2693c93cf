/*
 * Stores and reads an instant-messaging app's local data in one SQLite database: chat messages,
 * cached sender profiles, each account's group list, its recent-conversation list and its
 * notifications. A single shared instance holds a helper and the writable database taken from it,
 * and getInstance rebinds both on every later call. Group, recent and notification tables are
 * named by a prefix plus the current account id from the IM singleton, so each account gets its
 * own tables. Most methods check that a table exists and that a row has a non-empty name before
 * updating, and otherwise do nothing. Columns added after a table was first created are added on
 * demand by checkColumn before any read or write that touches them.
 */
package com.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.im.IM;
import com.im.bean.ChatUsersInfoBean;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.bean.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public class IMDAO {
    /**
     * Helper obtained from IMDBHelper.getInstance with the last table data passed to getInstance;
     * checkColumn asks it whether a column exists.
     */
    private IMDBHelper mImdbHelper;
    /**
     * Writable database taken from mImdbHelper; every instance method runs its queries,
     * transactions and schema changes on it.
     */
    private SQLiteDatabase mDatabase;
    /**
     * The one shared instance; getInstance creates it on first use and closeDAO clears it so the
     * next getInstance builds a new one.
     */
    private static IMDAO imdao;

    /**
     * Private so that instances come only from getInstance; opening the writable database here
     * means the instance is ready for queries as soon as it is returned.
     */
    private IMDAO(ArrayList<String> tableDatas) {
        mImdbHelper = IMDBHelper.getInstance(tableDatas);
        mDatabase = mImdbHelper.getWritableDatabase();
    }

    /**
     * Same as the list constructor but passes a single table definition to the helper.
     */
    private IMDAO(String tableData) {
        mImdbHelper = IMDBHelper.getInstance(tableData);
        mDatabase = mImdbHelper.getWritableDatabase();
    }

    /**
     * Returns null at once for a null list and leaves the shared instance untouched. Any exception
     * while building or rebinding is printed and swallowed, so the caller gets whatever instance
     * existed before, which is null if none was ever built.
     */
    public static synchronized IMDAO getInstance(ArrayList<String> tableDatas) {
        if (tableDatas == null)
            return null;

        try {
            if (imdao == null) {
                imdao = new IMDAO(tableDatas);
            } else {
                // Rebinding on every call means that the helper returned for the latest table
                // data, and a freshly opened writable database, replace those of the existing
                // instance, which also reopens a database closed by closeDB.
                imdao.mImdbHelper = IMDBHelper.getInstance(tableDatas);
                imdao.mDatabase = imdao.mImdbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imdao;
    }

    /**
     * Same flow as the list overload, without a null check; an exception is printed and the
     * previous instance, possibly null, is returned.
     */
    public static synchronized IMDAO getInstance(@NonNull String tableData) {
        try {
            if (imdao == null) {
                imdao = new IMDAO(tableData);
            } else {
                imdao.mImdbHelper = IMDBHelper.getInstance(tableData);
                imdao.mDatabase = imdao.mImdbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imdao;
    }

    /**
     * 删除表
     */
    public void deleteTable(String tableName) {
        // The table name is concatenated into the SQL, and a plain drop table makes SQLite throw
        // if no table of that name exists, so callers must pass an existing table.
        String deleteSql = "drop table " + tableName;
        mDatabase.execSQL(deleteSql);
    }

    /**
     * 消息
     */
    public void addMsg(MsgBean msg, String tableName) {
        // Wraps a single insert in a transaction. SQLiteDatabase.insert reports failure with a
        // return of -1 rather than an exception, so the transaction still commits when the row is
        // rejected.
        mDatabase.beginTransaction();
        try {
            ContentValues values = contentValues(msg);
            mDatabase.insert(tableName, null, values);
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Maps every MsgBean field to its MsgColumn column and is shared by addMsg, addMsgList and
     * updateMsgByMT. senderIcon is written here, but queryMsg takes the icon from the user-info
     * cache instead of reading it back from the row.
     */
    @NonNull
    static ContentValues contentValues(MsgBean msg) {
        ContentValues values = new ContentValues();
        values.put(MsgColumn.LEFT_ID, msg.getSenderId());
        values.put(MsgColumn.USER_ICON, msg.getSenderIcon());
        values.put(MsgColumn.LEFT_NAME, msg.getSenderName());
        values.put(MsgColumn.MSG_TEXT, msg.getContent());
        values.put(MsgColumn.MSG_ID, msg.getMsgId());
        values.put(MsgColumn.MSG_CLASS_ICON, msg.getCourseIcon());
        values.put(MsgColumn.MSG_CLASS_ID, msg.getCourseId());
        values.put(MsgColumn.MSG_TEASTPAPER_ID, msg.getTestId());
        values.put(MsgColumn.MSG_NOTICE_ID, msg.getNoticeId());
        values.put(MsgColumn.MSG_NOTICE_TITLE, msg.getNoticeTitle());
        values.put(MsgColumn.MSG_TYPE, msg.getMsgType());
        values.put(MsgColumn.MSG_TIME, msg.getMsgTime());
        values.put(MsgColumn.MSG_AUDIO_LENGTH, msg.getAudioLength());
        values.put(MsgColumn.MSG_RECV_ID, msg.getRecvId());
        values.put(MsgColumn.MSG_RECV_TYPE, msg.getRecvType());
        values.put(MsgColumn.MSG_TIME_HOMEWORK, msg.getTimeHomework());
        values.put(MsgColumn.MSG_NOTICE_TYPE, msg.getNoticeType());
        values.put(MsgColumn.MSG_GROUP_NAME, msg.getGroupName());
        values.put(MsgColumn.MSG_COURSE_COUNT, msg.getCourseCount());
        values.put(MsgColumn.MSG_COURSE_PRICE, msg.getCoursePrice());
        values.put(MsgColumn.MSG_COURSE_TYPE, msg.getCourseType());
        // tT is read from the field directly and stored in testType, the column that checkColumn
        // adds to older tables.
        values.put(MsgColumn.MSG_TEST_TYPE, msg.tT);
        return values;
    }

    /**
     * All messages go in one transaction, so either every insert is committed or, if an exception
     * escapes the loop, none is; an empty list commits nothing, and a null list throws before any
     * insert.
     */
    public void addMsgList(ArrayList<MsgBean> msgBeens, String tableName) {
        mDatabase.beginTransaction();
        try {
            for (int i = 0; i < msgBeens.size(); i++) {
                MsgBean msg = msgBeens.get(i);
                ContentValues values = contentValues(msg);
                mDatabase.insert(tableName, null, values);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    public void deleteMsg(long times, String tableName) {
        // msgTime is used as the message key: every row whose time equals the given value is
        // deleted, for example two messages both stored at time 1700 are both removed by
        // deleteMsg(1700, table).
        mDatabase.delete(tableName, MsgColumn.MSG_TIME + " = ?", new String[]{times + ""});
    }

    public void deleteAll(String tableName) {
        // The condition matches each row whose _id is 0 or more, so it empties the table while
        // keeping its schema.
        mDatabase.delete(tableName, "_id >= ?", new String[]{"0"});
    }

    public void updateMsgByMT(MsgBean msg, String tableName) {
        mDatabase.beginTransaction();
        try {
            ContentValues values = contentValues(msg);
            // The values built above include testType, so the column must exist before the update
            // runs or SQLite rejects the statement.
            checkColumn(tableName, MsgColumn.MSG_TEST_TYPE, "INTEGER");
            // Rows are matched by msgTime, so all rows sharing the message's time receive the same
            // values.
            mDatabase.update(tableName, values, MsgColumn.MSG_TIME + " = ?", new String[]{msg.getMsgTime() + ""});
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }

    }

    /**
     * Reads messages with the caller's query parts and turns each row into a MsgBean: common
     * fields first, then fields that only some message types carry, then the sender's name and
     * icon from the user-info cache. Each bean is inserted at the front of the result, so the list
     * comes back in the reverse of the cursor order. Any exception ends the loop, creates the
     * table if needed, and returns the messages gathered up to that point, which is an empty list
     * on a first call against a missing table.
     */
    public ArrayList<MsgBean> queryMsg(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = null;
        ArrayList<MsgBean> mMsgDatas = new ArrayList<>();
        try {
            // Adds testType to tables created without it. This runs before the cursor below is
            // opened, so its column set includes the column.
            checkColumn(table, MsgColumn.MSG_TEST_TYPE, "INTEGER");
            cursor = mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            while (cursor.moveToNext()) {
                MsgBean msgBean = new MsgBean();
                msgBean.setSenderId(cursor.getInt(cursor.getColumnIndex(MsgColumn.LEFT_ID)));
                msgBean.setContent(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_TEXT)));
                msgBean.setMsgTime(cursor.getLong((cursor.getColumnIndex(MsgColumn.MSG_TIME))));
                msgBean.setMsgId(cursor.getInt(cursor.getColumnIndex(MsgColumn.MSG_ID)));
                msgBean.setRecvId(cursor.getString((cursor.getColumnIndex(MsgColumn.MSG_RECV_ID))));
                msgBean.setRecvType(cursor.getInt((cursor.getColumnIndex(MsgColumn.MSG_RECV_TYPE))));
                msgBean.setMsgType(cursor.getInt((cursor.getColumnIndex(MsgColumn.MSG_TYPE))));
                // The name stored in the row is taken only for other senders; for the current
                // account it stays unset unless the user-info cache supplies it below.
                if (msgBean.getSenderId() != IM.getInstance().userInfo.accountId) {
                    msgBean.setSenderName(cursor.getString(cursor.getColumnIndex(MsgColumn.LEFT_NAME)));
                }
                // Type codes choose which extra columns are read: 102 audio length, 106 test-paper
                // fields, 105 course fields, 107 notice fields, 108 homework fields and 109 group
                // fields. Any other type, such as 101 or 104, keeps only the common fields read
                // above.
                switch (msgBean.getMsgType()) {
                    case 102://语音
                        msgBean.setAudioLength(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_AUDIO_LENGTH)));
                        break;
                    case 106://试卷
                        msgBean.setCourseIcon(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_CLASS_ICON)));
                        msgBean.setTestId(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_TEASTPAPER_ID)));
                        msgBean.tT = cursor.getInt(cursor.getColumnIndex(MsgColumn.MSG_TEST_TYPE));
                        break;
                    case 105://课程
                        msgBean.setCourseIcon(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_CLASS_ICON)));
                        msgBean.setCourseId(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_CLASS_ID)));
                        msgBean.setCourseType(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_COURSE_TYPE)));
                        msgBean.setCoursePrice(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_COURSE_PRICE)));
                        msgBean.setCourseCount(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_COURSE_COUNT)));
                        break;
                    case 107: //通知
                        msgBean.setNoticeId(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_NOTICE_ID)));
                        msgBean.setNoticeTitle(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_NOTICE_TITLE)));
                        msgBean.setGroupName(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_GROUP_NAME)));
                        break;
                    case 108: //作业
                        msgBean.setCourseId(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_CLASS_ID)));
                        msgBean.setTimeHomework(cursor.getInt(cursor.getColumnIndex(MsgColumn.MSG_TIME_HOMEWORK)));
                        msgBean.setTestId(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_TEASTPAPER_ID)));
                        msgBean.setGroupName(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_GROUP_NAME)));
                        break;
                    case 109: //群消息
                        msgBean.setGroupName(cursor.getString(cursor.getColumnIndex(MsgColumn.MSG_GROUP_NAME)));
                        msgBean.setNoticeType(cursor.getInt(cursor.getColumnIndex(MsgColumn.MSG_NOTICE_TYPE)));
                        // noticeType 为 2 的消息不显示
                        if (msgBean.getNoticeType() == 2) {
                            // Inside a switch within a loop, continue moves to the next row, so
                            // the message is neither looked up in the cache nor added to the
                            // result.
                            continue;
                        }
                        break;
                }

                // The sender is looked up first in the in-memory cache held by IM and then in the
                // chatuserinfo table; a table hit is stored in the cache, so later rows from the
                // same sender skip the query. When neither source has the sender, the name read
                // from the row, if any, is kept and no icon is set.
                ChatUsersInfoBean bean = IM.getInstance().mChatUsersInfoArray.get(msgBean.getSenderId());
                if (bean == null) {
                    bean = queryUserInfo(msgBean.getSenderId());
                    if (bean != null) {
                        IM.getInstance().mChatUsersInfoArray.put(msgBean.getSenderId(), bean);
                        msgBean.setSenderName(bean.userName);
                        msgBean.setSenderIcon(bean.userIcon);
                    }
                } else {
                    msgBean.setSenderName(bean.userName);
                    msgBean.setSenderIcon(bean.userIcon);
                }
                // Adding at index 0 reverses the cursor order: rows read as A, B, C give the list
                // C, B, A, so an orderBy of msgTime DESC yields messages oldest first.
                mMsgDatas.add(0, msgBean);
            }
        } catch (Exception e) {
            // Any failure, such as querying a table that does not exist, creates the message table
            // through a separate connection; the rows collected before the failure are still
            // returned.
            openOrCreateDB(table);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mMsgDatas;
    }

    /**
     * Column names shared by contentValues, queryMsg and the create statement in openOrCreateDB;
     * renaming one here changes the SQL in all three places.
     */
    public static class MsgColumn {
        static final String LEFT_ID = "senderId";
        static final String USER_ICON = "senderIcon";
        static final String LEFT_NAME = "senderName";
        static final String MSG_ID = "msgId";
        static final String MSG_TIME = "msgTime";
        static final String MSG_TEXT = "content";
        static final String MSG_TYPE = "msgType";
        static final String MSG_CLASS_ID = "courseId";
        static final String MSG_CLASS_ICON = "courseIcon";
        static final String MSG_TEASTPAPER_ID = "teastpaperId";
        static final String MSG_NOTICE_ID = "noticeId";
        static final String MSG_NOTICE_TITLE = "noticeTitle";
        static final String MSG_AUDIO_LENGTH = "audioLength";
        static final String MSG_RECV_ID = "recvId";
        static final String MSG_RECV_TYPE = "recvType";
        static final String MSG_TIME_HOMEWORK = "timeHomework";
        static final String MSG_NOTICE_TYPE = "noticeType";
        static final String MSG_GROUP_NAME = "groupName";
        static final String MSG_COURSE_TYPE = "courseType";
        static final String MSG_COURSE_PRICE = "coursePrice";
        static final String MSG_COURSE_COUNT = "courseCount";
        static final String MSG_TEST_TYPE = "testType";
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        // Closes this instance's database and helper but leaves the shared instance set; a later
        // getInstance call reopens the database for that same object.
        mDatabase.close();
        mImdbHelper.close();
    }

    /**
     * 关闭数据库连接
     */
    public static void closeDAO() {
        // Clears the shared instance after closing the helpers kept by IMDBHelper, so the next
        // getInstance call builds a new IMDAO with fresh state.
        if (imdao != null) {
            IMDBHelper.closeDBHelper();
            imdao = null;
        }
    }


    /**
     * Column names of the chatuserinfo table used by queryUserInfo, addChatUserInfo,
     * updateChatUserInfo and userInfoValues.
     */
    private static class UserInfoColumn {
        static final String USER_ID = "userId";
        static final String USER_ICON = "userIcon";
        static final String USER_NAME = "userName";

    }

    /**
     * Returns the profile cached in chatuserinfo for a sender id, or null when there is no row or
     * the query fails; failures are printed, not thrown.
     */
    public ChatUsersInfoBean queryUserInfo(int senderId) {
        ChatUsersInfoBean bean;
        Cursor cursor = null;
        try {
            cursor = mDatabase.query("chatuserinfo", null, UserInfoColumn.USER_ID + "=?", new String[]{senderId + ""}, null, null, null);
            // Only the first matching row is used, so if several rows share a userId the others
            // are ignored.
            if (cursor.moveToNext()) {
                bean = new ChatUsersInfoBean();
                bean.userId = senderId;
                bean.userIcon = cursor.getString(cursor.getColumnIndex(UserInfoColumn.USER_ICON));
                bean.userName = cursor.getString(cursor.getColumnIndex(UserInfoColumn.USER_NAME));
                return bean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Inserts a new profile row without checking for an existing one; updateChatUserInfo is the
     * path for a userId already stored, and queryUserInfo reads only the first match.
     */
    public void addChatUserInfo(ChatUsersInfoBean infoBean) {
        mDatabase.beginTransaction();
        try {
            ContentValues values = userInfoValues(infoBean);
            mDatabase.insert("chatuserinfo", null, values);
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Rewrites id, icon and name of every row whose userId matches; nothing changes when no row
     * matches.
     */
    public void updateChatUserInfo(ChatUsersInfoBean infoBean) {
        mDatabase.beginTransaction();
        try {
            ContentValues values = userInfoValues(infoBean);
            mDatabase.update("chatuserinfo", values, UserInfoColumn.USER_ID + " = ?", new String[]{infoBean.userId + ""});
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Builds the three chatuserinfo columns shared by the insert and update paths.
     */
    private ContentValues userInfoValues(ChatUsersInfoBean infoBean) {
        ContentValues values = new ContentValues();
        values.put(UserInfoColumn.USER_ID, infoBean.userId);
        values.put(UserInfoColumn.USER_ICON, infoBean.userIcon);
        values.put(UserInfoColumn.USER_NAME, infoBean.userName);
        return values;
    }
    /**
     * 群列表中是否存在这个群
     */
    public boolean queryGroupListItemExist(String groupId) {
        Cursor cursor = null;
        // Group lists are kept per account: account 42, for example, uses the table groupList42.
        // The classId column is added to older tables before any read.
        String tableName = "groupList"+getAccountid();
        checkColumn(tableName, "classId", "LONG");
        boolean tableExist = queryTableExist(tableName);
        try {
            if (tableExist) {
                cursor = mDatabase.query(tableName, null, "groupId=?", new String[]{groupId}, null, null, null);
                // Only the first matching row decides the answer: a row with a non-empty name
                // counts as present, and one with an empty or null name counts as absent.
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (!TextUtils.isEmpty(name)) {
                        return true;
                    }else{
                        return false;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Writes groupMemberName when groupMemberIsNull is true and description otherwise, never both.
     * The row must also have a non-empty name in the current account's groupList table.
     */
    public void updateGroupListGroupMemberNameOrDescription(String groupId, String groupMemberName, String description, boolean groupMemberIsNull) {
        String tableName = "groupList"+getAccountid();
        checkColumn(tableName, "classId", "LONG");
        boolean tableExist = queryTableExist(tableName);
        if (tableExist) {
            // Repeats the table check inside queryGroupListItemExist; the update only runs when
            // the row has a non-empty name.
            boolean exist = queryGroupListItemExist(groupId);
            if (exist) {
                ContentValues values = new ContentValues();
                if (groupMemberIsNull) {
                    values.put("groupMemberName", groupMemberName);
                } else {
                    values.put("description", description);
                }
                mDatabase.update(tableName, values, "groupId = ?", new String[]{groupId});
            }
        }
    }
    /***
     * 群列表存储：先删除旧的列表，再插入新的群，已存在的群只更新部分字段
     */
    public void addGroupList(ArrayList<GroupItem> mGrouplists) {
        // Nothing is stored when the database has been closed, for example after closeDB.
        if (mDatabase.isOpen()) {
            String tableName = "groupList"+getAccountid();
            checkColumn(tableName, "classId", "LONG");
            mDatabase.beginTransaction();
            try {
                int i;
                // Every group currently stored is deleted by id before the new list is written, so
                // the new list replaces the old one: with stored ids 1 and 2 and incoming ids 2
                // and 3, both old rows go and full rows for 2 and 3 are inserted.
                ArrayList<GroupItem> grouplists = queryGroupList();
                for (i = 0; i < grouplists.size(); i++) {
                    mDatabase.delete(tableName, "groupId = ?", new String[]{grouplists.get(i).id});
                }
                for (i = 0; i < mGrouplists.size(); i++) {
                    GroupItem iterm = mGrouplists.get(i);
                    // Since the old rows were removed above, this check finds a row only when the
                    // incoming list repeats an id whose earlier copy was just inserted with a
                    // non-empty name; that repeat updates only description, groupMemberName and
                    // iconUrl.
                    boolean exist = queryGroupListItemExist(iterm.id);
                    if (!exist) {
                        ContentValues values = new ContentValues();
                        values.put("groupId", iterm.id);
                        values.put("icon", iterm.icon);
                        values.put("groupMemberName", iterm.groupMemberName);
                        values.put("status", iterm.status);
                        values.put("statusName", iterm.statusName);
                        values.put("iconUrl", iterm.iconUrl);
                        values.put("label", iterm.label);
                        values.put("creator", iterm.creator);
                        values.put("creatorName", iterm.creatorName);
                        values.put("description", iterm.description);
                        values.put("name", iterm.name);
                        values.put("groupMemberStatus", iterm.groupMemberStatus);
                        values.put("role", iterm.role);
                        values.put("local", iterm.local);
                        values.put("accountUpperLimit", iterm.accountUpperLimit);
                        values.put("classId", iterm.classId);
                        mDatabase.insert(tableName, null, values);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("description", iterm.description);
                        values.put("groupMemberName", iterm.groupMemberName);
                        values.put("iconUrl", iterm.iconUrl);
                        mDatabase.update(tableName, values, "groupId = ?", new String[]{iterm.id});
                    }
                }
                mDatabase.setTransactionSuccessful();
            } finally {
                // If an exception escapes before setTransactionSuccessful, ending the transaction
                // rolls back every delete and insert made in this call; an error raised while
                // ending it is printed rather than thrown.
                try {
                    mDatabase.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the full stored group row for an id, or null when the table or the row is missing.
     */
    public GroupItem queryGroupListItem(String groupId) {
        Cursor cursor = null;
        GroupItem iterm = null;
        String tableName = "groupList"+getAccountid();
        checkColumn(tableName, "classId", "LONG");
        boolean tableExist = queryTableExist(tableName);
        try {
            if (tableExist) {
                cursor = mDatabase.query(tableName, null, "groupId=?", new String[]{groupId}, null, null, null);
                // Each matching row replaces the previous item, so when several rows share a
                // groupId the last one read is returned.
                while (cursor.moveToNext()) {
                    iterm = new GroupItem();
                    iterm.id = cursor.getString(cursor.getColumnIndex("groupId"));
                    iterm.icon = cursor.getString(cursor.getColumnIndex("icon"));
                    iterm.groupMemberName = cursor.getString(cursor.getColumnIndex("groupMemberName"));
                    iterm.status = cursor.getInt(cursor.getColumnIndex("status"));
                    iterm.statusName = cursor.getString(cursor.getColumnIndex("statusName"));
                    iterm.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                    iterm.label = cursor.getString(cursor.getColumnIndex("label"));
                    iterm.creator = cursor.getString(cursor.getColumnIndex("creator"));
                    iterm.creatorName = cursor.getString(cursor.getColumnIndex("creatorName"));
                    iterm.description = cursor.getString(cursor.getColumnIndex("description"));
                    iterm.name = cursor.getString(cursor.getColumnIndex("name"));
                    iterm.groupMemberStatus = cursor.getInt(cursor.getColumnIndex("groupMemberStatus"));
                    iterm.role = cursor.getInt(cursor.getColumnIndex("role"));
                    iterm.local = cursor.getString(cursor.getColumnIndex("local"));
                    iterm.accountUpperLimit = cursor.getInt(cursor.getColumnIndex("accountUpperLimit"));
                    iterm.classId = cursor.getLong(cursor.getColumnIndex("classId"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return iterm;
    }

    /**
     * Reads every row of the current account's group list in the table's natural order, with no
     * existence check, so the table must already exist or the query throws.
     */
    public ArrayList<GroupItem> queryGroupList() {
        Cursor cursor = null;
        ArrayList<GroupItem> mGrouplists = new ArrayList<>();
        String tableName = "groupList"+getAccountid();
        checkColumn(tableName, "classId", "LONG");
        try {
            cursor = mDatabase.query(tableName, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                GroupItem iterm = new GroupItem();
                iterm.id = cursor.getString(cursor.getColumnIndex("groupId"));
                iterm.icon = cursor.getString(cursor.getColumnIndex("icon"));
                iterm.groupMemberName = cursor.getString(cursor.getColumnIndex("groupMemberName"));
                iterm.status = cursor.getInt(cursor.getColumnIndex("status"));
                iterm.statusName = cursor.getString(cursor.getColumnIndex("statusName"));
                iterm.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                iterm.label = cursor.getString(cursor.getColumnIndex("label"));
                iterm.creator = cursor.getString(cursor.getColumnIndex("creator"));
                iterm.creatorName = cursor.getString(cursor.getColumnIndex("creatorName"));
                iterm.description = cursor.getString(cursor.getColumnIndex("description"));
                iterm.name = cursor.getString(cursor.getColumnIndex("name"));
                iterm.groupMemberStatus = cursor.getInt(cursor.getColumnIndex("groupMemberStatus"));
                iterm.role = cursor.getInt(cursor.getColumnIndex("role"));
                iterm.local = cursor.getString(cursor.getColumnIndex("local"));
                iterm.accountUpperLimit = cursor.getInt(cursor.getColumnIndex("accountUpperLimit"));
                iterm.classId = cursor.getLong(cursor.getColumnIndex("classId"));
                mGrouplists.add(iterm);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mGrouplists;
    }

    /**
     * 删除全部最近的信息
     */
    public void deleteAllGroupRecentlyItems() {
        // Deletes, in one transaction, every recent conversation whose row has a non-empty name;
        // nothing is deleted when the table is missing, because queryRecentlyList then returns
        // null.
        mDatabase.beginTransaction();
        try {
            ArrayList<GroupItem> list = queryRecentlyList();
            if (list!=null&&list.size()>0) {
                for (int i = 0; i < list.size(); i++) {
                    // Rows whose name is empty fail this check and are left in place.
                    boolean exist = queryRecentlyItemExist(list.get(i).id);
                    if (exist) {
                        deleteGroupRecentlyItem(list.get(i).id);
                    }
                }
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }
    /**
     * 查找最近联系组里是否存在这个对象
     */
    public boolean queryRecentlyItemExist(String groupId) {
        Cursor cursor = null;
        try {
            // Same rule as queryGroupListItemExist, applied to the current account's recentlyList
            // table.
            boolean tableExist = queryTableExist("recentlyList"+getAccountid());
            if (tableExist) {
                cursor = mDatabase.query("recentlyList"+getAccountid(), null, "groupId=?", new String[]{groupId}, null, null, null);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (!TextUtils.isEmpty(name)) {
                        return true;
                    }else{
                        return false;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 获得会话未读消息总量
     */
    public int queryStudyGroupUnreadCount() {
        int count = 0;
        // Sums msgCount over rows pinned with setTop 1 and then rows with setTop 0; for pinned
        // counts 3 and 2 and an unpinned count of 5 the result is 10. Rows with any other setTop
        // value are not counted, and a missing table gives 0.
        if (imdao.queryTableExist("recentlyList"+getAccountid())) {
            Cursor cursor = null;
            try {
                cursor = mDatabase.query("recentlyList"+getAccountid(), null, "setTop = ?", new String[]{"1"}, null, null, "time DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        count += cursor.getInt(cursor.getColumnIndex("msgCount"));
                    }
                    cursor.close();
                }

                // The first cursor was closed above before this reassignment; the finally block
                // closes only this second one.
                cursor = mDatabase.query("recentlyList"+getAccountid(), null, "setTop = ?", new String[]{"0"}, null, null, "time DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        count += cursor.getInt(cursor.getColumnIndex("msgCount"));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Returns the whole recent-conversation row for an id, including pin, mute, unread count,
     * preview and time, or null if none; with duplicate ids the last row read wins.
     */
    public GroupItem queryRecentlyItem(String groupId) {
        Cursor cursor = null;
        GroupItem iterm = null;
        try {
            boolean tableExist = queryTableExist("recentlyList"+getAccountid());
            if (tableExist) {
                cursor = mDatabase.query("recentlyList"+getAccountid(), null, "groupId=?", new String[]{groupId}, null, null, null);
                while (cursor.moveToNext()) {
                    iterm = new GroupItem();
                    iterm.id = cursor.getString(cursor.getColumnIndex("groupId"));
                    iterm.icon = cursor.getString(cursor.getColumnIndex("icon"));
                    iterm.groupMemberName = cursor.getString(cursor.getColumnIndex("groupMemberName"));
                    iterm.status = cursor.getInt(cursor.getColumnIndex("status"));
                    iterm.statusName = cursor.getString(cursor.getColumnIndex("statusName"));
                    iterm.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                    iterm.label = cursor.getString(cursor.getColumnIndex("label"));
                    iterm.creator = cursor.getString(cursor.getColumnIndex("creator"));
                    iterm.creatorName = cursor.getString(cursor.getColumnIndex("creatorName"));
                    iterm.description = cursor.getString(cursor.getColumnIndex("description"));
                    iterm.name = cursor.getString(cursor.getColumnIndex("name"));
                    iterm.groupMemberStatus = cursor.getInt(cursor.getColumnIndex("groupMemberStatus"));
                    iterm.role = cursor.getInt(cursor.getColumnIndex("role"));
                    iterm.local = cursor.getString(cursor.getColumnIndex("local"));
                    iterm.accountUpperLimit = cursor.getInt(cursor.getColumnIndex("accountUpperLimit"));
                    iterm.setTop = cursor.getInt(cursor.getColumnIndex("setTop"));
                    iterm.setDisturb = cursor.getInt(cursor.getColumnIndex("setDisturb"));
                    iterm.msgCount = cursor.getInt(cursor.getColumnIndex("msgCount"));
                    iterm.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
                    iterm.type = cursor.getInt(cursor.getColumnIndex("type"));
                    iterm.time = cursor.getLong(cursor.getColumnIndex("time"));
                    iterm.msgState = cursor.getInt(cursor.getColumnIndex("msgState"));

                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return iterm;
    }

    /***
     *最近列表存储 保存时可以保存icon头像
     *
     */
    public void addRecentlyGroupItem(GroupItem item, int state) {
        boolean exist = queryRecentlyItemExist(item.id);
        boolean groupExist = queryGroupListItemExist(item.id);
        // State 1 is accepted only when the id is also in the group list; states 2 and 3 are
        // always accepted, and any other state does nothing.
        if ((state == 1 && groupExist) || state == 2 || state == 3) {
            if (!exist) {
                mDatabase.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("groupId", item.id);
                    values.put("icon", item.icon);
                    values.put("groupMemberName", item.groupMemberName);
                    values.put("status", item.status);
                    values.put("statusName", item.statusName);
                    values.put("iconUrl", item.iconUrl);
                    values.put("label", item.label);
                    values.put("creator", item.creator);
                    values.put("creatorName", item.creatorName);
                    values.put("description", item.description);
                    values.put("name", item.name);
                    values.put("groupMemberStatus", item.groupMemberStatus);
                    values.put("role", item.role);
                    values.put("local", item.local);
                    values.put("accountUpperLimit", item.accountUpperLimit);
                    // A new or replaced row always starts unpinned and not muted, so re-adding a
                    // conversation clears its earlier setTop and setDisturb values.
                    values.put("setTop", 0);
                    values.put("setDisturb", 0);
                    values.put("msgCount", item.msgCount);
                    values.put("msgContent", item.msgContent);
                    values.put("type", state);
                    // With a null time, concatenation gives the text null, which is not empty, so
                    // the second test decides and the current clock time is stored; any non-null
                    // time is stored as given.
                    if (TextUtils.isEmpty(item.time + "") || item.time == null) {
                        values.put("time", System.currentTimeMillis());
                    } else {
                        values.put("time", item.time);
                    }
                    values.put("msgState", 1);
                    mDatabase.insert("recentlyList"+getAccountid(), null, values);
                    mDatabase.setTransactionSuccessful();
                } finally {
                    mDatabase.endTransaction();
                }
            } else {
                // An existing row is replaced by deleting it and calling this method again; the
                // second call finds no row and takes the insert path, while a failed delete leaves
                // the old row and inserts nothing.
                boolean success = deleteGroupRecentlyItem(item.id);
                if (success) {
                    addRecentlyGroupItem(item, state);
                }
            }
        }
    }

    /**
     * Returns just the name and icon URL from the first matching group-list row, or null when the
     * table or row is missing; addRecentlyGroupItem uses it to label group conversations.
     */
    public GroupItem queryGroupItem(String groupId) {
        Cursor cursor = null;
        GroupItem item = null;
        try {
            boolean tableExist = queryTableExist("groupList"+getAccountid());
            if (tableExist) {
                cursor = mDatabase.query("groupList"+getAccountid(), null, "groupId=?", new String[]{groupId}, null, null, null);
                while (cursor.moveToNext()) {
                    item = new GroupItem();
                    item.name = cursor.getString(cursor.getColumnIndex("name"));
                    item.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                    return item;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the stored unread count for a conversation id, or -1 when the table or the row is
     * missing; addRecentlyGroupItem treats any negative result as meaning there is no row yet.
     */
    public int queryRecentlyItemMsgCount(String groupId) {
        Cursor cursor = null;
        try {
            boolean tableExist = queryTableExist("recentlyList"+getAccountid());
            if (tableExist) {
                cursor = mDatabase.query("recentlyList"+getAccountid(), null, "groupId=?", new String[]{groupId}, null, null, null);
                while (cursor.moveToNext()) {
                    // If reading the count fails for a row, the error is printed and the loop
                    // moves on to the next matching row instead of returning.
                    try {
                    return cursor.getInt(cursor.getColumnIndex("msgCount"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 接收到群消息或社员消息时 假如最近联系表中没有该会话则添加，更新最新消息内容，未读消息数
     *
     * @param msgCount    不为-1时手动设置
     */
    public boolean addRecentlyGroupItem(MsgBean messageData, int msgCount) {
        boolean success = true;
        GroupItem item = null;
        int type = messageData.getRecvType();//0:群1.社员
        int msgType = messageData.getMsgType();//信息内容类型
        // Group messages, with recvType 0, are keyed by the receiving group id, and member
        // messages by the sender id as text; other recvType values leave success true but write
        // nothing. A group message whose group is not in the group list returns false without
        // writing.
        int count = queryRecentlyItemMsgCount(type == 0 ? messageData.getRecvId() : messageData.getSenderId() + "");
        if (type == 0) {
            item = queryGroupItem(messageData.getRecvId());
        }
        //收到群消息，但群列表中没有该群，则不更新
        if (type == 0 && item == null) {
            success = false;
        } else if (type == 0 || type == 1) {
            //如果首页recently表之前没有该recvId的recently数据，则将该recvId加入数据库表，并获取该recvId的msgcount,然后自增加1在表中复写
            String msgContent = "";
            // Only group previews carry the sender's name followed by a colon; each known message
            // type adds a fixed tag or the text itself, and unknown types leave the preview empty.
            String nickNames = type == 0 ? (messageData.getSenderName() + ":") : "";
            if (msgType == 105) {//课程
                msgContent = nickNames + "[课程]";
            } else if (msgType == 106) {//试卷
                msgContent = nickNames + "[试卷]";
            } else if (msgType == 101) {//文本
                msgContent = nickNames + messageData.getContent();
            } else if (msgType == 102) {//音频
                msgContent = nickNames + "[语音]";
            } else if (msgType == 104) {//图片
                msgContent = nickNames + "[图片]";
            } else if (msgType == 109) {//群消息
                // Type 109 uses the message content as the preview, without the sender-name
                // prefix.
                msgContent = messageData.getContent();
            } else if (msgType == 108) {//作业
                msgContent = nickNames + "[作业]";
            } else if (msgType == 107) {//通知
                msgContent = nickNames + "[公告]";
            }
            //如果recently列表中没有这个会话,则去添加recently列表并初始化其中的信息
            if (count < 0) {
                // First message of a conversation: a row is created with the group's name and
                // icon, or the sender's for member messages, and the computed preview.
                mDatabase.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("groupId", type == 0 ? messageData.getRecvId() : messageData.getSenderId() + "");
                    values.put("status", 0);
                    values.put("iconUrl", type == 0 ? item.iconUrl : messageData.getSenderIcon());
                    values.put("name", type == 0 ? item.name : messageData.getSenderName());
                    values.put("groupMemberStatus", 0);
                    values.put("role", 0);
                    values.put("accountUpperLimit", 0);
                    values.put("setTop", 0);
                    values.put("setDisturb", 0);
                    // A msgCount of -1 means count automatically, so a new row starts at 1; any
                    // other value is stored as given.
                    values.put("msgCount", msgCount == -1 ? 1 : msgCount);
                    values.put("msgContent", msgContent);
                    // Stored type is recvType plus one, so group conversations get 1 and member
                    // conversations 2, matching the states that addRecentlyGroupItem(GroupItem,
                    // int) accepts.
                    values.put("type", type + 1);
                    if (TextUtils.isEmpty(messageData.getMsgTime() + ""))
                        values.put("time", System.currentTimeMillis());
                    else
                        values.put("time", messageData.getMsgTime());
                    values.put("msgState", 1);
                    mDatabase.insert("recentlyList"+getAccountid(), null, values);
                    mDatabase.setTransactionSuccessful();
                } finally {
                    mDatabase.endTransaction();
                }
            } else {
                // For an existing row the count is the stored value plus one unless given: stored
                // 4 with msgCount -1 becomes 5, while msgCount 0 sets it to 0. The time, preview
                // and a msgState of 1 are written too, outside any transaction.
                updateRecentlyGroupListMsgCount(type == 0 ? messageData.getRecvId() : messageData.getSenderId() + "", msgCount == -1 ? count + 1 : msgCount, true, messageData.getMsgTime());
                updateRecentlyGroupListMsgmsgContent(type == 0 ? messageData.getRecvId() : messageData.getSenderId() + "", msgContent, 1);
            }
        }
        return success;
    }

    /**
     * 更新recently里的置顶属性
     */
    public void updateRecentlyGroupListsetTop(String groupid, int setTop) {
        // Like the other recentlyList updaters, this changes nothing unless the table exists and
        // the row has a non-empty name.
        String tableName = "recentlyList"+getAccountid();
        boolean tableExist = queryTableExist(tableName);
        if (tableExist) {
            boolean exist = queryRecentlyItemExist(groupid);
            if (exist) {
                ContentValues values = new ContentValues();
                values.put("setTop", setTop);
                mDatabase.update(tableName, values, "groupId = ?", new String[]{groupid});
            }
        }
    }

    /**
     * Writes the mute flag under the same table-and-row checks as updateRecentlyGroupListsetTop.
     */
    public void updateRecentlyGroupListsetDisturb(String groupid, int setDisturb) {
        String tableName = "recentlyList"+getAccountid();
        boolean tableExist = queryTableExist(tableName);
        if (tableExist) {
            boolean exist = queryRecentlyItemExist(groupid);
            if (exist) {
                ContentValues values = new ContentValues();
                values.put("setDisturb", setDisturb);
                mDatabase.update(tableName, values, "groupId = ?", new String[]{groupid});
            }
        }
    }

    /**
     * Sets the unread count and, only when setTime is true, the conversation time;
     * addRecentlyGroupItem passes true with the message time.
     */
    public void updateRecentlyGroupListMsgCount(String groupid, int msgCount, boolean setTime, long time) {
        String tableName = "recentlyList"+getAccountid();
        boolean tableExist = queryTableExist(tableName);
        if (tableExist) {
            boolean exist = queryRecentlyItemExist(groupid);
            if (exist) {
                ContentValues values = new ContentValues();
                values.put("msgCount", msgCount);
                if (setTime) {
                    values.put("time", time);
                }
                mDatabase.update(tableName, values, "groupId = ?", new String[]{groupid});
            }
        }
    }

    /**
     * Stamps the conversation with the current clock time, which moves it up in queryRecentlyList
     * because each group there is ordered by time DESC.
     */
    public void updateRecentlyGroupListMsgTime(String groupid) {
        String tableName = "recentlyList"+getAccountid();
        boolean tableExist = queryTableExist(tableName);
        if (tableExist) {
            boolean exist = queryRecentlyItemExist(groupid);
            if (exist) {
                ContentValues values = new ContentValues();
                values.put("time", System.currentTimeMillis());
                mDatabase.update(tableName, values, "groupId = ?", new String[]{groupid});
            }
        }
    }
    /**
     * Writes preview text together with a message state; addRecentlyGroupItem always passes a
     * state of 1.
     */
    public void updateRecentlyGroupListMsgmsgContent(String groupid, String msgContent, int msgState) {
        String tableName = "recentlyList"+getAccountid();
        boolean tableExist = queryTableExist(tableName);
        if (tableExist) {
            boolean exist = queryRecentlyItemExist(groupid);
            if (exist) {
                ContentValues values = new ContentValues();
                values.put("msgContent", msgContent);
                values.put("msgState", msgState);
                mDatabase.update(tableName, values, "groupId = ?", new String[]{groupid});
            }
        }
    }
    /**
     * Renames a conversation row under the same existence checks as the other updaters.
     */
    public void updateRecentlyGroupListMsgName(String groupid, String name) {
        String tableName = "recentlyList"+getAccountid();
        boolean tableExist = queryTableExist(tableName);
        if (tableExist) {
            boolean exist = queryRecentlyItemExist(groupid);
            if (exist) {
                ContentValues values = new ContentValues();
                values.put("name", name);
                mDatabase.update(tableName, values, "groupId = ?", new String[]{groupid});
            }
        }
    }
    /*更新最近列表中的头像和名称*/
    public void updateRecentlyGroupListNameAndPhoto(String userId, String userIcon, String userName) {
        // userId is matched against groupId because member conversations are stored with the
        // sender id as their groupId.
        String tableName = "recentlyList"+getAccountid();
        boolean tableExist = queryTableExist(tableName);
        if (tableExist) {
            boolean exist = queryRecentlyItemExist(userId);
            if (exist) {
                ContentValues values = new ContentValues();
                values.put("iconUrl", userIcon);
                values.put("name", userName);
                mDatabase.update(tableName, values, "groupId = ?", new String[]{userId});
            }
        }
    }
    /***
     *所有recently表中groupId为"tz111"的项改为Long.MAX_VALUE
     * */
    public static void updateRecentlyGroupListNoticeId(SQLiteDatabase mDatabase) {
        // Static and given a database, so it can run without an IMDAO instance. It rewrites
        // groupId tz111 to the text of Long.MAX_VALUE, 9223372036854775807, in each recentlyList
        // table of every account. A failure while listing tables is swallowed and leaves nothing
        // to update; a failure on one table is printed and the loop moves on.
        Cursor cursor = null;
        List<String> list = new ArrayList<>();
        try {
            cursor = mDatabase.rawQuery("select name from sqlite_master where type='table' order by name",
                    null);
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                // The prefix match covers each account's table, such as recentlyList7 and
                // recentlyList42, not just the current account's.
                if (tableName.startsWith("recentlyList")){
                    list.add(tableName);
                }

            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if(list.size()>0) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("groupId", Long.MAX_VALUE+"");
                    mDatabase.update(list.get(i), values, "groupId = ?", new String[]{"tz111"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Instance shortcut that runs the static query on this object's database.
     */
    public ArrayList<GroupItem> queryRecentlyList() {
        return queryRecentlyList(mDatabase);
    }

    /**
     * Returns null when the current account's table is missing and an empty list when it exists
     * but has no rows, so callers must handle both.
     */
    public  static ArrayList<GroupItem> queryRecentlyList(SQLiteDatabase mDatabase) {
        Cursor cursor = null;
        Log.d("TAG","查找最近列表");
        ArrayList<GroupItem> list = null;
        boolean tableExist = queryTableExist(mDatabase,"recentlyList"+getAccountid());
        if (tableExist) {
            list = new ArrayList<>();
            try {
                // Pinned rows come first, newest first, then unpinned rows newest first: pinned
                // times 5 and 9 with an unpinned time of 7 come back as 9, 5, 7. Rows whose setTop
                // is neither 1 nor 0 are left out.
                cursor = mDatabase.query("recentlyList"+getAccountid(), null, "setTop = ?", new String[]{"1"}, null, null, "time DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        GroupItem iterm = new GroupItem();
                        iterm.id = cursor.getString(cursor.getColumnIndex("groupId"));
                        iterm.icon = cursor.getString(cursor.getColumnIndex("icon"));
                        iterm.groupMemberName = cursor.getString(cursor.getColumnIndex("groupMemberName"));
                        iterm.status = cursor.getInt(cursor.getColumnIndex("status"));
                        iterm.statusName = cursor.getString(cursor.getColumnIndex("statusName"));
                        iterm.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                        iterm.label = cursor.getString(cursor.getColumnIndex("label"));
                        iterm.creator = cursor.getString(cursor.getColumnIndex("creator"));
                        iterm.creatorName = cursor.getString(cursor.getColumnIndex("creatorName"));
                        iterm.description = cursor.getString(cursor.getColumnIndex("description"));
                        iterm.name = cursor.getString(cursor.getColumnIndex("name"));
                        iterm.groupMemberStatus = cursor.getInt(cursor.getColumnIndex("groupMemberStatus"));
                        iterm.role = cursor.getInt(cursor.getColumnIndex("role"));
                        iterm.local = cursor.getString(cursor.getColumnIndex("local"));
                        iterm.accountUpperLimit = cursor.getInt(cursor.getColumnIndex("accountUpperLimit"));
                        iterm.setTop = cursor.getInt(cursor.getColumnIndex("setTop"));
                        iterm.setDisturb = cursor.getInt(cursor.getColumnIndex("setDisturb"));
                        iterm.msgCount = cursor.getInt(cursor.getColumnIndex("msgCount"));
                        iterm.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
                        iterm.type = cursor.getInt(cursor.getColumnIndex("type"));
                        iterm.time = cursor.getLong(cursor.getColumnIndex("time"));
                        iterm.msgState = cursor.getInt(cursor.getColumnIndex("msgState"));
                        list.add(iterm);
                    }
                    cursor.close();
                }

                cursor = mDatabase.query("recentlyList"+getAccountid(), null, "setTop = ?", new String[]{"0"}, null, null, "time DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        GroupItem iterm = new GroupItem();
                        iterm.id = cursor.getString(cursor.getColumnIndex("groupId"));
                        iterm.icon = cursor.getString(cursor.getColumnIndex("icon"));
                        iterm.groupMemberName = cursor.getString(cursor.getColumnIndex("groupMemberName"));
                        iterm.status = cursor.getInt(cursor.getColumnIndex("status"));
                        iterm.statusName = cursor.getString(cursor.getColumnIndex("statusName"));
                        iterm.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
                        iterm.label = cursor.getString(cursor.getColumnIndex("label"));
                        iterm.creator = cursor.getString(cursor.getColumnIndex("creator"));
                        iterm.creatorName = cursor.getString(cursor.getColumnIndex("creatorName"));
                        iterm.description = cursor.getString(cursor.getColumnIndex("description"));
                        iterm.name = cursor.getString(cursor.getColumnIndex("name"));
                        iterm.groupMemberStatus = cursor.getInt(cursor.getColumnIndex("groupMemberStatus"));
                        iterm.role = cursor.getInt(cursor.getColumnIndex("role"));
                        iterm.local = cursor.getString(cursor.getColumnIndex("local"));
                        iterm.accountUpperLimit = cursor.getInt(cursor.getColumnIndex("accountUpperLimit"));
                        iterm.setTop = cursor.getInt(cursor.getColumnIndex("setTop"));
                        iterm.setDisturb = cursor.getInt(cursor.getColumnIndex("setDisturb"));
                        iterm.msgCount = cursor.getInt(cursor.getColumnIndex("msgCount"));
                        iterm.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
                        iterm.type = cursor.getInt(cursor.getColumnIndex("type"));
                        iterm.time = cursor.getLong(cursor.getColumnIndex("time"));
                        iterm.msgState = cursor.getInt(cursor.getColumnIndex("msgState"));
                        list.add(iterm);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }
    /**
     * 查询表是否存在
     */
    public boolean queryTableExist(String table) {
        return queryTableExist(mDatabase,table);
    }
    /**
     * Lists every table name from sqlite_master and looks for an exact match; any exception during
     * the scan makes the answer false.
     */
    public static boolean queryTableExist(SQLiteDatabase database , String table) {
        boolean tExist = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select name from sqlite_master where type='table' order by name",
                    null);
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                // The comparison is case-sensitive, so the name must match the stored table name
                // exactly, including the account-id suffix.
                if (table.equals(tableName)) {
                    tExist = true;
                    break;
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tExist;
    }

    /**
     * Returns true when no row with a non-empty name remains for the id after the delete, which
     * addRecentlyGroupItem relies on before re-inserting.
     */
    public boolean deleteGroupRecentlyItem(String groupId) {
        mDatabase.delete("recentlyList"+getAccountid(), "groupId = ?", new String[]{groupId});
        return !queryRecentlyItemExist(groupId);
    }
    /**
     * Every per-account table name is built from this value, so the IM singleton's userInfo must
     * be set before any such method runs.
     */
    public static int getAccountid(){
        return IM.getInstance().userInfo.accountId;
    }
    /*保存通知*/
    public void saveNotificationItem(NotificationItem item) {
        // Inserts without checking for an existing notification; queryNotificationItemExist can be
        // used first to avoid a second row with the same time.
        mDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("title", item.title);
            values.put("content", item.content);
            values.put("handler", item.handler);
            values.put("time", item.time);
            values.put("type", item.type);
            values.put("photoUrl", item.photoUrl);
            mDatabase.insert("notification"+getAccountid(), null, values);
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }
    /**
     * Notifications are keyed by time: only the first row with that time is checked, and it counts
     * as present only when its title is non-empty.
     */
    public boolean queryNotificationItemExist(Long time) {
        Cursor cursor = null;
        try {
            boolean tableExist = queryTableExist("notification"+getAccountid());
            if (tableExist) {
                cursor = mDatabase.query("notification"+getAccountid(), null, "time=?", new String[]{String.valueOf(time)}, null, null, null);
                while (cursor.moveToNext()) {
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                    if (!TextUtils.isEmpty(title)){
                        return true;
                        }else{
                            return false;
                        }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
    public boolean deleteNotificationItem(Long time) {
        // Removes every notification stored with the given time, then reports success by checking
        // that none with a non-empty title remains.
        mDatabase.delete("notification"+getAccountid(), "time = ?", new String[]{String.valueOf(time)});
        return !queryNotificationItemExist(time);
    }
    /*获取所有通知*/
    public ArrayList<NotificationItem> queryNotificationList(int pageIndex, int pageSize) {
        // Returns one page of notifications, newest first, or null when the current account's
        // notification table is missing.
        Cursor cursor = null;
        ArrayList<NotificationItem> list = null;
        int index=pageSize;
        boolean tableExist = queryTableExist("notification"+getAccountid());
        if (tableExist) {
            list = new ArrayList<>();
            try {
                // SQLite reads a limit of "a,b" as offset a and row count b. The limit passed is
                // pageIndex + "," + pageSize, so pageIndex is a row offset and pageSize the row
                // count. For example, pageIndex 20 and pageSize 10 give "20,10": 20
                // rows are skipped and up to 10 are returned.
                cursor = mDatabase.query("notification"+getAccountid(), null, null, null,
                        null, null, "time DESC", pageIndex + "," + index);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        String content = cursor.getString(cursor.getColumnIndex("content"));
                        String handler = cursor.getString(cursor.getColumnIndex("handler"));
                        Long time = cursor.getLong((cursor.getColumnIndex("time")));
                        int type = cursor.getInt((cursor.getColumnIndex("type")));
                        String photoUrl = cursor.getString(cursor.getColumnIndex("photoUrl"));
                        NotificationItem iterm = new NotificationItem(title,content,handler,time,type,photoUrl);
                        list.add(iterm);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }
    /**
     * 创建消息表
     */
    public static void openOrCreateDB(String table) {
        // Opens its own connection to the helper's database file through the app context, creates
        // the message table if it is absent, and closes that connection, leaving mDatabase open.
        // queryMsg calls it after a failed read.
        SQLiteDatabase db = IM.getInstance().getAppContext().openOrCreateDatabase(IMDBHelper.IMDBNAME, Context.MODE_PRIVATE, null);
        // The column list must stay in step with MsgColumn and contentValues; testType is included
        // here, so tables made by this statement never need checkColumn to add it.
        String sqStr = "create table if not exists " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MsgColumn.LEFT_ID + " INTEGER,"
                + MsgColumn.USER_ICON + " TEXT,"
                + MsgColumn.LEFT_NAME + " TEXT,"
                + MsgColumn.MSG_ID + " TEXT,"
                + MsgColumn.MSG_TYPE + " INTEGER,"
                + MsgColumn.MSG_TEXT + " TEXT,"
                + MsgColumn.MSG_TEASTPAPER_ID + " TEXT,"
                + MsgColumn.MSG_CLASS_ID + " TEXT,"
                + MsgColumn.MSG_CLASS_ICON + " TEXT,"
                + MsgColumn.MSG_NOTICE_ID + " TEXT,"
                + MsgColumn.MSG_NOTICE_TITLE + " TEXT,"
                + MsgColumn.MSG_TIME + " LONG,"
                + MsgColumn.MSG_AUDIO_LENGTH + " TEXT,"
                + MsgColumn.MSG_RECV_ID + " TEXT,"
                + MsgColumn.MSG_RECV_TYPE + " INTEGER,"
                + MsgColumn.MSG_TIME_HOMEWORK + " INTEGER,"
                + MsgColumn.MSG_NOTICE_TYPE + " INTEGER,"
                + MsgColumn.MSG_GROUP_NAME + " TEXT,"
                + MsgColumn.MSG_COURSE_TYPE + " Text,"
                + MsgColumn.MSG_COURSE_PRICE + " INTEGER,"
                + MsgColumn.MSG_COURSE_COUNT + " INTEGER,"
                + MsgColumn.MSG_TEST_TYPE + " INTEGER)";
        db.execSQL(sqStr);
        db.close();
    }

    /**
     * Adds the column with the given SQL type when the helper reports it missing. Table and column
     * names are concatenated into the ALTER statement, so they must be valid SQL identifiers.
     */
    private void checkColumn(String tableName, String column, String columnType) {
        if (!mImdbHelper.checkColumnExists(mDatabase, tableName, column)) {
            String sqStr = "alter table " + tableName + " add COLUMN " + column + " " + columnType;
            mDatabase.execSQL(sqStr);
        }
    }
}
