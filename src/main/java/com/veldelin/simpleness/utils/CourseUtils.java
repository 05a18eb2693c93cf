/*
 * Handles the favorite toggle and the courseware download flow for the course detail page.
 * changeCollect sends a cookie GET and maps the JSON reply to either the new state string or a
 * message. downlaodCourse reads the already queued courseware from DownloadDao and shows a bottom
 * popup backed by a checklist adapter. On confirm it builds one DownloadTask and one DownloadItem
 * per chosen row. startDownload may first ask about mobile data through a DialogUtils prompt, and
 * then startService hands both lists to DownloadService in an Intent.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.CourseDetailDownloadCourseContentListAdapter;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.im.utils.SpUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情页的收藏与下载
 */
public class CourseUtils {

    /**
     * 收藏或取消收藏
     *
     * @param id      课程或试卷id
     * @param collect true 收藏，false 取消收藏
     * @param type    收藏类型(1 点播课，4 试卷，5 直播 ...)
     * @return 成功时为操作后的收藏状态 "true"/"false"，失败时为提示文字
     */
    public static String changeCollect(Context context, String id, boolean collect, int type) {
        String url = collect ? UrlHelper.addCollectUrl(id, type) : UrlHelper.deleteCollectUrl(id, type);
        String result = HttpHelper.doCookieGet(context, url);
        // A null or empty body is reported as a network problem before any JSON parsing is tried.
        if (TextUtils.isEmpty(result)) {
            return "网络异常,请稍后再试";
        }
        try {
            JSONObject json = new JSONObject(result);
            // Callers can tell success apart only by comparing with "true" or "false"; any other
            // returned string is a message to show.
            if (json.optBoolean("success", false)) {
                return String.valueOf(collect);
            }
            // The server's "message" is preferred; the local failure text is used only when that
            // key is absent.
            return json.optString("message", collect ? "收藏失败" : "取消收藏失败");
        } catch (Exception e) {
            e.printStackTrace();
            return collect ? "收藏失败" : "取消收藏失败";
        }
    }

    /**
     * 弹出课件选择框，把选中的课件交给下载服务
     *
     * @param activity         课程详情页
     * @param parent           弹框依附的页面布局
     * @param courseInfo       课程
     * @param courseContents   可以下载的课件
     * @param accountId        当前账号
     */
    public static void downlaodCourse(final Activity activity, View parent, final CourseInfo courseInfo,
                                      final List<CourseContent> courseContents, final int accountId) {
        // A course with a snapshot id is keyed by that id in every download record instead of its
        // own id. Integer.parseInt throws NumberFormatException if the chosen id is not numeric.
        final boolean isSnapshot = !StringUtils.isEmpty(courseInfo.getSnapshotId());
        final int courseId = Integer.parseInt(isSnapshot ? courseInfo.getSnapshotId() : courseInfo.getId());

        // 已经加入下载列表的课件
        DownloadDao dao = new DownloadDao(activity);
        // A DownloadTask carrying only the course id serves as the query key. getCoursewareInfos
        // returns one list per queried task, so get(0) is the list for this course.
        DownloadTask queryTask = new DownloadTask();
        queryTask.setCourseId(courseId);
        ArrayList<DownloadTask> queryList = new ArrayList<DownloadTask>();
        queryList.add(queryTask);
        // Ids in this list are shown to the adapter and skipped by select-all, so courseware
        // already queued is not picked again.
        final List<Integer> downloadedIds = new ArrayList<Integer>();
        for (DownloadItem item : dao.getCoursewareInfos(accountId + "", queryList).get(0)) {
            downloadedIds.add(item.getCoursewareId());
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.popup_coursedetail_download, null);
        final CheckBox checkbox_allChoose = (CheckBox) view.findViewById(R.id.checkbox_allChoose);
        ListView listView_download = (ListView) view.findViewById(R.id.listView_download);
        Button button_download = (Button) view.findViewById(R.id.button_download);
        checkbox_allChoose.setText("全选");
        button_download.setText("下载");

        // The adapter keeps the selection in userChoosePosition as row indices stored as strings,
        // for example "0" and "3". Both click listeners below read and write that same set.
        final CourseDetailDownloadCourseContentListAdapter adapter = new CourseDetailDownloadCourseContentListAdapter(
                activity, courseContents, downloadedIds, checkbox_allChoose);
        listView_download.setAdapter(adapter);

        // The popup spans the full width and half the screen height in pixels (for example 960 on
        // a 1920-pixel-tall screen). It is focusable and closes on outside touches.
        final int height = activity.getResources().getDisplayMetrics().heightPixels / 2;
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.setOutsideTouchable(true);

        checkbox_allChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is rebuilt from scratch on each click, so unchecking leaves it
                // empty. Checking selects each row whose timesLeft is not 0 and whose id is not
                // already queued. Example: contents with timesLeft 0, -1 and 5, where the third is
                // already queued, select only "1".
                adapter.userChoosePosition.clear();
                if (checkbox_allChoose.isChecked()) {
                    for (int i = 0; i < courseContents.size(); i++) {
                        if (courseContents.get(i).getTimesLeft() != 0
                                && !downloadedIds.contains(courseContents.get(i).getId())) {
                            adapter.userChoosePosition.add("" + i);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        button_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown and the popup stays open.
                if (adapter.userChoosePosition.isEmpty()) {
                    ToastUtils.makeText(activity, "请选择要下载的课件", Toast.LENGTH_SHORT);
                    return;
                }
                ArrayList<DownloadTask> courseList = new ArrayList<DownloadTask>();
                courseList.add(newTask(courseInfo, courseId, isSnapshot, accountId));
                ArrayList<DownloadItem> coursewareList = new ArrayList<DownloadItem>();
                // Walking the content list rather than the selection set keeps the courseware in
                // on-screen order, whatever order the rows were ticked in.
                for (int i = 0; i < courseContents.size(); i++) {
                    if (adapter.userChoosePosition.contains("" + i)) {
                        coursewareList.add(newItem(activity, courseContents.get(i), courseId, accountId));
                    }
                }
                // The popup closes before the possible mobile-data dialog appears, so the two
                // never overlap.
                popupWindow.dismiss();
                startDownload(activity, courseList, coursewareList);
            }
        });

        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 把课程和课件交给下载服务。手机网络下且没有允许用流量下载时先询问，选"稍后"时只加入下载列表。
     */
    private static void startDownload(final Activity activity, final ArrayList<DownloadTask> courseList,
                                      final ArrayList<DownloadItem> coursewareList) {
        // The prompt appears only when UIUtils reports state 1 and the stored "netStatus"
        // preference (false when unset) is not true. Both buttons dismiss the dialog and queue the
        // same lists; they differ only in the forcedDown flag passed on.
        if (UIUtils.getNetState() == 1 && !SpUtils.getInstance(activity).get("netStatus", false)) {
            final DialogUtils dialogUtils = new DialogUtils(activity, R.style.dialog_user);
            dialogUtils.setDialog_text("继续下载将消耗手机流量，可能产生超额费用");
            dialogUtils.setDialog_ok("继续下载");
            dialogUtils.setDialog_cancel("稍后");
            dialogUtils.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUtils.dismiss();
                    startService(activity, courseList, coursewareList, true);
                }
            });
            dialogUtils.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUtils.dismiss();
                    startService(activity, courseList, coursewareList, false);
                }
            });
            dialogUtils.show();
        } else {
            startService(activity, courseList, coursewareList, false);
        }
    }

    private static void startService(Activity activity, ArrayList<DownloadTask> courseList,
                                     ArrayList<DownloadItem> coursewareList, boolean forcedDown) {
        // The confirmation toast is shown right after the service is started; it does not wait for
        // any download result.
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra("courselist", courseList);
        intent.putExtra("coursewarelist", coursewareList);
        intent.putExtra("forcedDown", forcedDown);
        activity.startService(intent);
        ToastUtils.makeText(activity, "已加入下载列表", Toast.LENGTH_SHORT);
    }

    /**
     * realCourseId always holds the course's own id while courseId may be the snapshot id.
     * courseType records which one it is: "sc" for a snapshot, "nc" otherwise.
     */
    private static DownloadTask newTask(CourseInfo courseInfo, int courseId, boolean isSnapshot, int accountId) {
        DownloadTask task = new DownloadTask();
        task.setAccountid(accountId);
        task.setCourseId(courseId);
        task.setRealCourseId(Integer.parseInt(courseInfo.getId()));
        task.setCourseType(isSnapshot ? "sc" : "nc");
        task.setCourseTitle(courseInfo.getCourseTitle());
        task.setCoursePhotoPath(courseInfo.getPhotoUrl());
        task.setFree(courseInfo.isFree());
        return task;
    }

    /**
     * 新加入的课件处于等待下载状态，文件保存在下载目录(与播放代理服务使用的目录相同)下
     */
    private static DownloadItem newItem(Context context, CourseContent content, int courseId, int accountId) {
        // The root comes from the "downloadPath" preference, or the external storage directory
        // when that is unset. Example: root "/sdcard", account 7 and content id 42 give
        // "/sdcard/netschool/download/7/42".
        String root = SpUtils.getInstance(context).get("downloadPath", Environment.getExternalStorageDirectory().getPath());
        File file = new File(root + "/netschool/download/" + accountId, content.getId() + "");
        DownloadItem item = new DownloadItem();
        item.setAccountid(accountId);
        item.setCourseId(courseId);
        item.setCoursewareId(content.getId());
        item.setCoursewareTitle(content.getContentTitle());
        // Sizes start at 0 and the error code at -1; the download progress later fills them in.
        item.setCoursewareTotal(0);
        item.setDoneSize(0);
        item.setDownloadStatu(DownloadConstant.STATUS_WAITING);
        item.setErrorCode(-1);
        item.setFilePath(file.getAbsolutePath());
        // 1 为文档，其它为视频或音频
        item.setCoursewareType(content.getLessonType() == 2 ? 1 : 0);
        // 剩余观看次数，-1 为不限
        item.setAuthorizeNumber(content.getTimesLeft());
        item.setHaveSeenNumber(0);
        item.setSeeTime(0);
        item.setUuid("");
        return item;
    }
}
