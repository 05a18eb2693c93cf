/*
 * Stores push notifications per account in the push table and reads them back newest first.
 * getInstance shares one manager that keeps a writable database open. Most queries filter by the
 * signed-in account read from the application context's userInfo, so they need a logged-in user.
 * saveNotificationListWithDeWeight merges a fetched list by pushId, updating times of known
 * entries and inserting new ones in one transaction. Read and delete are flags updated in place,
 * while delete() removes rows.
 */
package com.veldelin.simpleness.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.PushListBean;
import com.veldelin.simpleness.entity.PushListBean.PushEntity;
import com.veldelin.simpleness.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送Manager。
 *
 */
public class PushDBManager {

	public static final String TABLE_NAME = "push";
	
	/**
	 * Read on every query for userInfo.accountId, so the account filter follows whoever is signed
	 * in at call time.
	 */
	private AppContext appContext;
	private static PushDBManager manager;
	/**
	 * Opened once in the constructor and kept open for the manager's lifetime.
	 */
	public SQLiteDatabase db;
	
	public PushDBManager(Context context){
		appContext = (AppContext) context.getApplicationContext();
		PushDBHelper dbHelper = new PushDBHelper(context);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * The context passed on the first call is the one used to open the database; later contexts
	 * are ignored.
	 */
	public static PushDBManager getInstance(Context context) {
		if (manager == null) {
			synchronized (PushDBManager.class) {
				if (manager == null) {
					manager = new PushDBManager(context);
				}
			}
		}
		return manager;
	}
	
	
	/**
	 * The entity's accountId is written first, then replaced by the signed-in user's account when
	 * one exists; insertOrThrow throws on failure instead of returning -1.
	 */
	public long insert(PushEntity push) {
		ContentValues values = new ContentValues();
		values.put("title", push.getTitle());
		values.put("content", push.getContent());
		values.put("linkType", push.getLinkType());
		values.put("linkUrl", push.getLinkUrl());
		values.put("linkItemType", push.getLinkItemType());
		values.put("linkItemId", push.getLinkItemId());
		values.put("pushId", push.getPushId());
		values.put("accountId", push.getAccountId());
		values.put("sendTime", push.getSendTime());
		values.put("timeLong", StringUtils.getDateLong(push.getSendTime()));
		values.put("isRead", push.getIsRead());
		values.put("isDelete", push.getIsDelete());
		if(appContext.userInfo != null)
			values.put("accountId", appContext.userInfo.accountId);

		return db.insertOrThrow(TABLE_NAME, null, values);
	}
	
	
	
	  /**
     * 获取列表
     * 
     * @return
     */
	public List<PushEntity> getAllPushEntitys() {
	    List<PushEntity> list = new ArrayList<>();
	    // Returns every row of the current account, soft-deleted ones included, newest first;
	    // appContext.userInfo is dereferenced, so a signed-in user is required.
	    Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where accountId = "+appContext.userInfo.accountId+" order by timeLong desc", null);
	    // With no rows moveToFirst is false and an empty list is returned.
	    if (cursor != null && cursor.moveToFirst()) {
	        do {
	        	PushEntity push = new PushEntity();
	        	push.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
	        	push.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
	        	push.setLinkType(cursor.getString(cursor.getColumnIndexOrThrow("linkType")));
	        	push.setLinkUrl(cursor.getString(cursor.getColumnIndexOrThrow("linkUrl")));
	        	push.setLinkItemType(cursor.getString(cursor.getColumnIndexOrThrow("linkItemType")));
	        	push.setLinkItemId(cursor.getString(cursor.getColumnIndexOrThrow("linkItemId")));
	        	push.setPushId(cursor.getString(cursor.getColumnIndexOrThrow("pushId")));
	        	push.setAccountId(cursor.getInt(cursor.getColumnIndexOrThrow("accountId")));
	        	push.setSendTime(cursor.getString(cursor.getColumnIndexOrThrow("sendTime")));
	        	push.setTimeLong(cursor.getLong(cursor.getColumnIndexOrThrow("timeLong")));
	        	push.setIsRead(cursor.getInt(cursor.getColumnIndexOrThrow("isRead")));
	        	push.setIsDelete(cursor.getInt(cursor.getColumnIndexOrThrow("isDelete")));
	        	push.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
	            list.add(push);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	    return list;
	}
	
	/**
	 * For each incoming entry the stored list is scanned for the same pushId. A match whose
	 * timestamp differs only gets its sendTime and timeLong updated, and its read flag is kept; an
	 * unmatched entry is queued for insert. Example: stored "a" at 10:00, incoming "a" at 11:00
	 * and "b" gives an update of "a" and an insert of "b".
	 */
	public void saveNotificationListWithDeWeight(List<PushEntity> list){
		 try {
			 List<PushEntity> storedList = getAllPushEntitys();
			 //去重
			 List<PushEntity> tempList = list;
			 List<PushEntity> needInsertList = new ArrayList<PushEntity>(); 
			 for(int i=0;i<tempList.size();i++){
				 boolean isStored=false;
				 for(int j=0; j<storedList.size();j++){
					 // A stored row with a null pushId throws here; the catch below swallows it
					 // and nothing is inserted.
					 if(storedList.get(j).getPushId().equals(tempList.get(i).getPushId())){
						//数据库中有这个值，更新一下sendtime
						 if(StringUtils.getDateLong(storedList.get(j).getSendTime()) 
								 != StringUtils.getDateLong(tempList.get(i).getSendTime())){
							 //只有时间变了 才需要更新一下
							 updateSendTimeAndTimeLong(tempList.get(i).getPushId(),tempList.get(i).getSendTime(),
									 StringUtils.getDateLong(tempList.get(i).getSendTime()));
						 }
						 isStored=true;
					 }
				 }
				 if(!isStored){
					 needInsertList.add(tempList.get(i));
				 }
			 }
			 if (db != null) {
				 // Inserts share one transaction: all commit at setTransactionSuccessful, or a
				 // throwing insert skips it and endTransaction rolls them all back. The time
				 // updates above run outside it and persist either way.
				 db.beginTransaction();
				 for (PushListBean.PushEntity push : needInsertList) {
					 ContentValues values = new ContentValues();
					 values.put("title", push.getTitle());
					 values.put("content", push.getContent());
					 values.put("linkType", push.getLinkType());
					 values.put("linkUrl", push.getLinkUrl());
					 values.put("linkItemType", push.getLinkItemType());
					 values.put("linkItemId", push.getLinkItemId());
					 values.put("pushId", push.getPushId());
					 // Unlike insert(), the entity's accountId is not written; only the signed-in
					 // user's is, so with no user the column stays null.
					 values.put("sendTime", push.getSendTime());
					 values.put("timeLong", StringUtils.getDateLong(push.getSendTime()));
					 values.put("isRead", push.getIsRead());
					 values.put("isDelete", push.getIsDelete());
					 if(appContext.userInfo != null)
						 values.put("accountId", appContext.userInfo.accountId);
					 long result = db.insertOrThrow(TABLE_NAME, null, values);
					 System.out.println(result);
				 }
				 db.setTransactionSuccessful();
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 } finally {
			 // 结束事务
			 if(db.inTransaction()){
				 db.endTransaction();
			 }
		 }
	}

	/**
	 * Returns at most ten non-deleted rows of the current account with timeLong at or before the
	 * given time, newest first. The bound is inclusive, so passing the last shown item's sendTime
	 * returns that item again at the top of the next page.
	 */
	public List<PushEntity> getListTen(String sendTime) {
	    List<PushEntity> list = new ArrayList<>();
	    long datetime = StringUtils.getDateLong(sendTime);
	    Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where timeLong <= "+ datetime +" and isDelete = 0 and accountId = "+appContext.userInfo.accountId+" order by timeLong desc limit 10" , null);
	    if (cursor != null && cursor.moveToFirst()) {
	        do {
	        	PushEntity push = new PushEntity();
	        	push.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
	        	push.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
	        	push.setLinkType(cursor.getString(cursor.getColumnIndexOrThrow("linkType")));
	        	push.setLinkUrl(cursor.getString(cursor.getColumnIndexOrThrow("linkUrl")));
	        	push.setLinkItemType(cursor.getString(cursor.getColumnIndexOrThrow("linkItemType")));
	        	push.setLinkItemId(cursor.getString(cursor.getColumnIndexOrThrow("linkItemId")));
	        	push.setPushId(cursor.getString(cursor.getColumnIndexOrThrow("pushId")));
	        	push.setAccountId(cursor.getInt(cursor.getColumnIndexOrThrow("accountId")));
	        	push.setSendTime(cursor.getString(cursor.getColumnIndexOrThrow("sendTime")));
	        	push.setTimeLong(cursor.getLong(cursor.getColumnIndexOrThrow("timeLong")));
	        	push.setIsRead(cursor.getInt(cursor.getColumnIndexOrThrow("isRead")));
	        	push.setIsDelete(cursor.getInt(cursor.getColumnIndexOrThrow("isDelete")));
	        	push.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
	            list.add(push);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	    return list;
	}
	
	/**
	 * 有没有未读
	 * @return
	 */
	public boolean isHaveNotRead(){
	    // Scans all rows of the current account, soft-deleted ones included, and stops at the
	    // first with isRead 0.
	    Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where accountId = "+appContext.userInfo.accountId , null);
	    boolean isHave = false;
	    if (cursor != null && cursor.moveToFirst()) {
	        do {
	        	int isRead = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
	            if(isRead == 0){
	        		isHave = true;
	        		break;
	        	}
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	    return isHave;
	}
	
	/**
	 * 根据Id更新
	 * @param entity
	 */
	public void updateReadStatus(PushEntity entity){
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		// Matches on _id, so the entity must come from one of the queries here that set it.
		db.update(TABLE_NAME, values, "_id=?", new String[]{String.valueOf(entity.get_id())});
	}
	
	/**
	 * 模拟删除
	 * @param entity
	 */
	public void updateDeleteStatus(PushEntity entity){
		ContentValues values = new ContentValues();
		values.put("isDelete", 1);
		// Soft delete: the row stays; getListTen skips it through isDelete = 0, but
		// getAllPushEntitys and isHaveNotRead still see it.
		db.update(TABLE_NAME, values, "_id=?", new String[]{String.valueOf(entity.get_id())});
	}
	
	/**
	 * 删除一条记录
	 * @param push
	 * @return 删除的行数
	 */
	public int delete(PushEntity push) {
		// Removes every row with this pushId, whatever its account.
		return db.delete(TABLE_NAME, "pushId=?",
				new String[] {push.getPushId()});
	}

	/**
	 * 获取的时候时间，拿去存储下来的最后一条时间
	 * @return
	 */
	public String getTagTimeFromDB(){
		String timeString = null;
		// The first row of the newest-first query gives the latest sendTime; null when the account
		// has no rows, and deleted rows count too.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where accountId = "+appContext.userInfo.accountId+" order by timeLong desc" , null);
		if (cursor != null && cursor.moveToFirst()) {
			timeString = cursor.getString(cursor.getColumnIndexOrThrow("sendTime")) ;
		}
		if (cursor != null) {
			cursor.close();
		}
		return timeString;
	}
	/**
	 * 获取的时候时间，拿去存储下来的最后一条时间
	 * @return
	 */
	public String getTagTimeFromDBForBegin(int accountId){
		String timeString = null;
		// Same lookup, but the account comes from the argument, so it does not depend on
		// appContext.userInfo.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where accountId = "+accountId+" order by timeLong desc" , null);
		if (cursor != null && cursor.moveToFirst()) {
			timeString = cursor.getString(cursor.getColumnIndexOrThrow("sendTime")) ;
		}
		if (cursor != null) {
			cursor.close();
		}
		return timeString;
	}
	
	/**
	 * 根据pushID去更新一条推送已读
	 * 
	 * @param pushId
	 */
	public void modiFyReceiveNoc(String pushId) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		// Marks every row with this pushId as read, across all accounts.
		db.update(TABLE_NAME, values, "pushId=?",new String[] { String.valueOf(pushId) });
	}
	/**
	 * 更改pushEntity的发送时间和时间戳
	 * @param pushId
	 * @param sendtime
	 * @param timelong
	 */
	public void updateSendTimeAndTimeLong(String pushId,String sendtime,long timelong){
		ContentValues values = new ContentValues();
		values.put("sendTime", sendtime);
		values.put("timeLong", timelong);
		// The caller must pass a timelong that matches sendtime, or ordering and paging by
		// timeLong drift from the shown time.
		db.update(TABLE_NAME, values, "pushId=?",new String[] { String.valueOf(pushId) });
	}
}
