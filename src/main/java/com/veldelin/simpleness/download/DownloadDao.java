/*
 * Reads and writes the download database through the DownloadDBHelper singleton: course rows in
 * course_info and courseware rows in courseware_info. Account, course and courseware ids are bound
 * as string selection arguments and read back as ints. Rows read from either table are turned into
 * DownloadTask or DownloadItem objects. New rows are filed under the school id currently stored in
 * preferences. DownloadRunnable uses this class to look up the course type and to save size,
 * status and error changes while it downloads.
 */
package com.veldelin.simpleness.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldelin.simpleness.db.DownloadDBHelper;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.im.utils.SpUtils;

import java.util.ArrayList;

/**
 * 下载数据库(download.db)的读写：course_info 存课程，courseware_info 存课件。
 * 课件的 id_tc_tcc 为所属课程的 item_id_tc(镜像课程为镜像id，否则为课程id)。
 * 账号、课程、课件的 id 都以字符串传入。
 */
public class DownloadDao {

    private static final String TABLE_COURSE = "course_info";
    private static final String TABLE_COURSEWARE = "courseware_info";

    private Context context;
    private DownloadDBHelper dbHelper;

    public DownloadDao(Context context) {
        this.context = context;
        this.dbHelper = DownloadDBHelper.getInstance(context);
    }

    /**
     * Every operation asks the helper for the writable database again instead of keeping a handle.
     */
    private SQLiteDatabase db() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * 当前选中的网校id，新加入的课程和课件记在这个网校下
     */
    private String currentOrgId() {
        // Gives "-1" when no school id has been stored yet; inserted rows then carry that value.
        return SpUtils.getInstance(context).get("netschoolId", "-1");
    }

    /**
     * 某账号在某网校下载的课程
     */
    public ArrayList<DownloadTask> getCourseInfos(String accountId, String orgId) {
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        // Filters on account and school and sorts by id_tc.
        Cursor cursor = db().query(TABLE_COURSE, null, "id_account_tc = ? and id_org_tc = ?",
                new String[]{accountId, orgId}, null, null, "id_tc");
        while (cursor.moveToNext()) {
            DownloadTask task = new DownloadTask();
            task.setAccountid(cursor.getInt(cursor.getColumnIndex("id_account_tc")));
            task.setCourseId(cursor.getInt(cursor.getColumnIndex("item_id_tc")));
            task.setRealCourseId(cursor.getInt(cursor.getColumnIndex("course_id_tc")));
            task.setCourseTitle(cursor.getString(cursor.getColumnIndex("title_tc")));
            task.setCourseType(cursor.getString(cursor.getColumnIndex("item_type_tc")));
            task.setCoursePhotoPath(cursor.getString(cursor.getColumnIndex("photo_path_tc")));
            // The flag is stored as 1 or 0 (see addCourseInfo); any other value reads as not free.
            task.setFree(cursor.getInt(cursor.getColumnIndex("is_tc")) == 1);
            list.add(task);
        }
        cursor.close();
        return list;
    }

    /**
     * 每个课程下的课件，与 taskList 一一对应
     */
    public ArrayList<ArrayList<DownloadItem>> getCoursewareInfos(String accountId, ArrayList<DownloadTask> taskList) {
        ArrayList<ArrayList<DownloadItem>> list = new ArrayList<ArrayList<DownloadItem>>();
        for (DownloadTask task : taskList) {
            list.add(queryItems("id_account_tcc = ? and id_tc_tcc = ?",
                    new String[]{accountId, task.getCourseId() + ""}));
        }
        return list;
    }

    /**
     * 某网校下第一个处于 status 状态的课件，没有时返回 null
     */
    public DownloadItem getCourseware(String accountId, String orgId, String status) {
        // queryItems sorts by id_tcc, so the row returned is the one with the lowest id_tcc.
        ArrayList<DownloadItem> items = queryItems("id_account_tcc = ? and id_org_tcc = ? and status_tcc = ?",
                new String[]{accountId, orgId, status});
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * 指定课件，状态不是 status 时返回 null
     */
    public DownloadItem getDownLoadItem(String accountId, String coursewareId, String status) {
        // When the courseware exists but has another status, the filter removes it and null comes
        // back.
        ArrayList<DownloadItem> items = queryItems("id_account_tcc = ? and item_id_tcc = ? and status_tcc = ?",
                new String[]{accountId, coursewareId, status});
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * 已下载完成、观看次数有限制的课件
     */
    public ArrayList<DownloadItem> getHaveAuthCoursewareList(String accountId) {
        // Status 4 and auth_number_tcc of -1 are fixed literals in this filter; rows with -1 are
        // left out.
        return queryItems("id_account_tcc = ? and status_tcc = 4 and auth_number_tcc != -1",
                new String[]{accountId});
    }

    /**
     * 课程类型："sc" 镜像课程，"nc" 普通课程；没有该课程时返回空字符串
     */
    public String getCourseType(String accountId, String courseId) {
        // When no row matches, this returns an empty string; when several match, it takes the
        // first row.
        String type = "";
        Cursor cursor = db().query(TABLE_COURSE, new String[]{"item_type_tc"}, "id_account_tc = ? and item_id_tc = ?",
                new String[]{accountId, courseId}, null, null, null);
        if (cursor.moveToFirst()) {
            type = cursor.getString(0);
        }
        cursor.close();
        return type;
    }

    /**
     * Gives "" when the courseware row is missing; a row with a NULL uuid_tcc gives null, because
     * Cursor.getString returns null for NULL.
     */
    public String getUuid(String accountId, String coursewareId) {
        String uuid = "";
        Cursor cursor = db().query(TABLE_COURSEWARE, new String[]{"uuid_tcc"}, "id_account_tcc = ? and item_id_tcc = ?",
                new String[]{accountId, coursewareId}, null, null, null);
        if (cursor.moveToFirst()) {
            uuid = cursor.getString(0);
        }
        cursor.close();
        return uuid;
    }

    /**
     * 课程下是否还有课件
     */
    public boolean hasCoursewareAtCourse(String accountId, String courseId) {
        // Counts courseware rows whose id_tc_tcc equals courseId, for this account.
        return count(TABLE_COURSEWARE, "id_account_tcc = ? and id_tc_tcc = ?", new String[]{accountId, courseId}) > 0;
    }

    /**
     * 课程下是否还有课件
     */
    public boolean hasCoursewareInCourse(String accountId, String courseId) {
        // Another name for hasCoursewareAtCourse with the same result.
        return hasCoursewareAtCourse(accountId, courseId);
    }

    /**
     * 某网校下处于 status 状态的课件数
     */
    public int hasCoursewareInStatus(String accountId, String orgId, String status) {
        return count(TABLE_COURSEWARE, "id_account_tcc = ? and id_org_tcc = ? and status_tcc = ?",
                new String[]{accountId, orgId, status});
    }

    /**
     * Inserts one row per task and does not check whether the course is already there. The school
     * id comes from preferences, not from the task, and download_time_tc is the current time in
     * milliseconds.
     */
    public void addCourseInfo(ArrayList<DownloadTask> list) {
        String orgId = currentOrgId();
        for (DownloadTask task : list) {
            ContentValues values = new ContentValues();
            values.put("id_account_tc", task.getAccountid());
            values.put("id_org_tc", orgId);
            values.put("title_tc", task.getCourseTitle());
            values.put("item_type_tc", task.getCourseType());
            values.put("item_id_tc", task.getCourseId());
            values.put("course_id_tc", task.getRealCourseId());
            values.put("photo_path_tc", task.getCoursePhotoPath());
            values.put("download_time_tc", System.currentTimeMillis());
            values.put("is_tc", task.isFree() ? 1 : 0);
            db().insert(TABLE_COURSE, null, values);
        }
    }

    /**
     * Inserts one row per item with the current school id and the current time. No existing row is
     * looked up first.
     */
    public void addCoursewareInfo(ArrayList<DownloadItem> list) {
        String orgId = currentOrgId();
        for (DownloadItem item : list) {
            ContentValues values = new ContentValues();
            values.put("id_account_tcc", item.getAccountid());
            values.put("id_org_tcc", orgId);
            values.put("id_tc_tcc", item.getCourseId());
            values.put("title_tcc", item.getCoursewareTitle());
            values.put("total_tcc", item.getCoursewareTotal());
            values.put("done_tcc", item.getDoneSize());
            values.put("status_tcc", item.getDownloadStatu());
            values.put("item_id_tcc", item.getCoursewareId());
            values.put("file_path_tcc", item.getFilePath());
            values.put("download_time_tcc", System.currentTimeMillis());
            values.put("auth_number_tcc", item.getAuthorizeNumber());
            values.put("type_tcc", item.getCoursewareType());
            // 表中此列不能为空，课件信息中没有对应的值
            values.put("key_tcc", 0);
            values.put("error_tcc", item.getErrorCode());
            values.put("have_seen_number_tcc", item.getHaveSeenNumber());
            values.put("see_time_tcc", item.getSeeTime());
            values.put("uuid_tcc", item.getUuid());
            db().insert(TABLE_COURSEWARE, null, values);
        }
    }

    /**
     * Removes only the course_info row; its courseware rows stay until deleteCourseware is called
     * for each of them.
     */
    public void deleteCourse(String accountId, String courseId) {
        db().delete(TABLE_COURSE, "id_account_tc = ? and item_id_tc = ?", new String[]{accountId, courseId});
    }

    public void deleteCourseware(String accountId, String coursewareId) {
        db().delete(TABLE_COURSEWARE, "id_account_tcc = ? and item_id_tcc = ?", new String[]{accountId, coursewareId});
    }

    /**
     * Like the other single-column setters below, it goes through updateCourseware and changes
     * every row of this account with this courseware id.
     */
    public void updateStatus(String accountId, String coursewareId, int status) {
        updateCourseware(accountId, coursewareId, "status_tcc", status);
    }

    public void updateDoneSize(String accountId, String coursewareId, long doneSize) {
        updateCourseware(accountId, coursewareId, "done_tcc", doneSize);
    }

    public void updateTotalSize(String accountId, String coursewareId, long totalSize) {
        updateCourseware(accountId, coursewareId, "total_tcc", totalSize);
    }

    public void updateErrorCode(String accountId, String coursewareId, int errorCode) {
        updateCourseware(accountId, coursewareId, "error_tcc", errorCode);
    }

    /**
     * 剩余的授权观看次数
     */
    public void updateTimesLeft(String accountId, String coursewareId, int timesLeft) {
        updateCourseware(accountId, coursewareId, "auth_number_tcc", timesLeft);
    }

    public void updateHaveSeenNumber(String accountId, String coursewareId, int haveSeenNumber) {
        updateCourseware(accountId, coursewareId, "have_seen_number_tcc", haveSeenNumber);
    }

    public void updateSeeTime(String accountId, String coursewareId, long seeTime) {
        updateCourseware(accountId, coursewareId, "see_time_tcc", seeTime);
    }

    /**
     * Kept apart from updateCourseware because the value is a String, not a long.
     */
    public void updateUuid(String accountId, String coursewareId, String uuid) {
        ContentValues values = new ContentValues();
        values.put("uuid_tcc", uuid);
        db().update(TABLE_COURSEWARE, values, "id_account_tcc = ? and item_id_tcc = ?", new String[]{accountId, coursewareId});
    }

    /**
     * Closes the shared helper; a later db() call asks the helper for a database again.
     */
    public void closeDb() {
        dbHelper.close();
    }

    /**
     * Int arguments widen to long here. An update that matches no row changes nothing and raises
     * no error.
     */
    private void updateCourseware(String accountId, String coursewareId, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db().update(TABLE_COURSEWARE, values, "id_account_tcc = ? and item_id_tcc = ?", new String[]{accountId, coursewareId});
    }

    /**
     * A count(*) query returns a single row; the 0 default covers a cursor that has no row.
     */
    private int count(String table, String selection, String[] args) {
        Cursor cursor = db().query(table, new String[]{"count(*)"}, selection, args, null, null, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Shared row mapper for every courseware lookup; results are sorted by id_tcc and the cursor
     * is closed before returning.
     */
    private ArrayList<DownloadItem> queryItems(String selection, String[] args) {
        ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
        Cursor cursor = db().query(TABLE_COURSEWARE, null, selection, args, null, null, "id_tcc");
        while (cursor.moveToNext()) {
            DownloadItem item = new DownloadItem();
            item.setAccountid(cursor.getInt(cursor.getColumnIndex("id_account_tcc")));
            item.setCourseId(cursor.getInt(cursor.getColumnIndex("id_tc_tcc")));
            item.setCoursewareId(cursor.getInt(cursor.getColumnIndex("item_id_tcc")));
            item.setCoursewareTitle(cursor.getString(cursor.getColumnIndex("title_tcc")));
            item.setCoursewareTotal(cursor.getLong(cursor.getColumnIndex("total_tcc")));
            item.setDoneSize(cursor.getLong(cursor.getColumnIndex("done_tcc")));
            item.setDownloadStatu(cursor.getInt(cursor.getColumnIndex("status_tcc")));
            item.setErrorCode(cursor.getInt(cursor.getColumnIndex("error_tcc")));
            item.setFilePath(cursor.getString(cursor.getColumnIndex("file_path_tcc")));
            item.setCoursewareType(cursor.getInt(cursor.getColumnIndex("type_tcc")));
            item.setAuthorizeNumber(cursor.getInt(cursor.getColumnIndex("auth_number_tcc")));
            item.setHaveSeenNumber(cursor.getInt(cursor.getColumnIndex("have_seen_number_tcc")));
            item.setSeeTime(cursor.getLong(cursor.getColumnIndex("see_time_tcc")));
            item.setUuid(cursor.getString(cursor.getColumnIndex("uuid_tcc")));
            list.add(item);
        }
        cursor.close();
        return list;
    }
}
