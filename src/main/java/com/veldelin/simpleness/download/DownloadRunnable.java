/*
 * Runs downloads on a background thread, one courseware item at a time, using one shared instance.
 * The service hands over an item with updateData. The run loop takes it, downloads it, then
 * sleeps; an interrupt wakes it to take the next item, and the thread ends when the sleep finishes
 * with nothing waiting. For each item, download asks the server for a file address, lets
 * Downloader write the file, and saves total and done sizes through DownloadDao. It broadcasts
 * progress and the final state. On an error it marks the item failed and restarts DownloadService
 * to continue with the queue.
 */
package com.veldelin.simpleness.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.UpdateProgressReceiver;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.HttpErrorInfo;
import com.veldelin.simpleness.utils.UIUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 下载线程执行的任务：DownloadService 通过 updateData 交来一个课件，这里取下载地址、下载文件并广播进度。
 * 一个课件结束后等待新的课件，一段时间没有新课件线程就结束，DownloadService 会再建新的线程。
 */
public class DownloadRunnable implements Runnable, DownloadConstant {

    private static final String TAG = "DownloadRunnable";
    /** 空闲多久后线程结束 */
    private static final long IDLE_TIME = 30 * 1000;

    /**
     * Created eagerly; the service thread and the download thread share this one object, and the
     * synchronized methods guard the item handoff.
     */
    private static DownloadRunnable instance = new DownloadRunnable();

    private Context service;
    private AppContext appContext;
    private int accountId;
    private DownloadItem downloadItem;
    private DownloadDao dao;

    private DownloadRunnable() {
    }

    public static DownloadRunnable getInstance() {
        return instance;
    }

    /**
     * 交给下载线程下一个要下载的课件
     */
    public synchronized void updateData(Context service, AppContext appContext, int accountId, DownloadItem downloadItem, DownloadDao dao) {
        // Overwrites any item not yet taken, so only the latest one waits.
        this.service = service;
        this.appContext = appContext;
        this.accountId = accountId;
        this.downloadItem = downloadItem;
        this.dao = dao;
    }

    private synchronized DownloadItem takeItem() {
        // Clearing the field as the item is taken keeps it from being downloaded a second time by
        // the next pass of the loop.
        DownloadItem item = downloadItem;
        downloadItem = null;
        return item;
    }

    private synchronized boolean hasItem() {
        return downloadItem != null;
    }

    @Override
    public void run() {
        // Loop trace: take item, download, sleep 30 s. An interrupt jumps back to take the new
        // item. If the sleep ends and an item was set without an interrupt, the loop runs again.
        // Otherwise run returns.
        while (true) {
            DownloadItem item = takeItem();
            if (item != null) {
                download(item);
            }
            try {
                Thread.sleep(IDLE_TIME);
            } catch (InterruptedException e) {
                // DownloadService 交来了新的课件
                continue;
            }
            if (!hasItem()) {
                return;
            }
        }
    }

    private void download(final DownloadItem item) {
        Downloader downloader = Downloader.getInstance();
        // Marks the downloader busy; every path below sets it back to false before finishing.
        downloader.startDown = true;
        final String coursewareId = item.getCoursewareId() + "";
        int realStatus;
        try {
            String address = getDownloadAddress(item);
            // Missing parent folders are created so RandomAccessFile can open the file.
            File file = new File(item.getFilePath());
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            boolean complete = downloader.download(service, address, file, item.getCoursewareId(),
                    new Downloader.OnProgressListener() {
                        @Override
                        public void onProgress(long totalSize, long doneSize, int speed) {
                            // The total is saved only when the server reports a positive size
                            // different from the stored one; an unknown size (0) leaves it
                            // unchanged.
                            if (totalSize > 0 && totalSize != item.getCoursewareTotal()) {
                                item.setCoursewareTotal(totalSize);
                                dao.updateTotalSize(accountId + "", coursewareId, totalSize);
                            }
                            item.setDoneSize(doneSize);
                            // The done size is written to the database on each callback, that is,
                            // at start, about every 500 ms, and at the end.
                            dao.updateDoneSize(accountId + "", coursewareId, doneSize);
                            sendBroadcast(item, false, REAL_STATUS_DOWNLOADING, speed);
                        }
                    });
            // false means the item was paused; there is no final broadcast for it and no status
            // change here.
            if (!complete) {
                // 被用户暂停，状态已由下载列表保存，接着下载下一个
                AppLog.d(TAG, "pause " + coursewareId);
                downloader.startDown = false;
                startNext();
                return;
            }
            realStatus = REAL_STATUS_COMPLETE;
        } catch (AddressException e) {
            appContext.errorCode = e.errorCode;
            realStatus = REAL_STATUS_ERROR;
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException while offline becomes NO_NETWORK, which leaves the stored status as
            // it is; otherwise the error code is derived from the exception text.
            if (!UIUtils.isNetworkAvailable()) {
                realStatus = REAL_STATUS_NO_NETWORK;
            } else {
                appContext.errorCode = HttpErrorInfo.ErrorInfo(e.toString());
                realStatus = REAL_STATUS_ERROR;
            }
        }
        AppLog.d(TAG, coursewareId + " end with " + realStatus);
        downloader.startDown = false;
        // Only the ERROR result changes the stored status to STATUS_FAIL and saves the error code.
        if (realStatus == REAL_STATUS_ERROR) {
            // 先记下失败，继续下载时不会再取到这个课件
            dao.updateStatus(accountId + "", coursewareId, STATUS_FAIL);
            dao.updateErrorCode(accountId + "", coursewareId, appContext.errorCode);
        }
        // Final broadcast with the complete flag set and speed 0, sent for the complete, error and
        // no-network results.
        sendBroadcast(item, true, realStatus, 0);
        // Only an error starts the service again; after completion or a network loss, startNext is
        // not called from here.
        if (realStatus == REAL_STATUS_ERROR) {
            startNext();
        }
    }

    /**
     * 向服务端取课件的下载地址
     */
    private String getDownloadAddress(DownloadItem item) throws IOException, AddressException {
        // Checking before the request makes an offline state take the IOException path, so it is
        // reported as NO_NETWORK.
        if (!UIUtils.isNetworkAvailable()) {
            throw new IOException("network unavailable");
        }
        String courseType = dao.getCourseType(accountId + "", item.getCourseId() + "");
        // The course type read from the database ("sc" or "nc", or "" if the course row is
        // missing) is sent as the type parameter.
        String url = UrlHelper.videoUrlForOfflineDownload + "&id=" + item.getCoursewareId()
                + "&courseId=" + item.getCourseId() + "&type=" + courseType + "&src=android";
        String result = HttpHelper.doCookieGet(service, url);
        // A null response is counted as a network loss if the connection is now gone, and as
        // ERROR_SERVER if it is still there.
        if (result == null) {
            if (!UIUtils.isNetworkAvailable()) {
                throw new IOException("network unavailable");
            }
            throw new AddressException(ERROR_SERVER);
        }
        try {
            JSONObject json = new JSONObject(result);
            String path = json.optString("path");
            // Succeeds only when success is true and path is not empty; otherwise the server's
            // errorCode is used, or ERROR_ADDRESS when it has none.
            if (json.optBoolean("success", false) && !TextUtils.isEmpty(path)) {
                return path;
            }
            // 服务端说明原因时(没有权限、课件不存在、转换中等)用它的错误码
            throw new AddressException(json.optInt("errorCode", ERROR_ADDRESS));
        } catch (org.json.JSONException e) {
            throw new AddressException(ERROR_ADDRESS);
        }
    }

    /**
     * 启动下载服务，下载下一个等待中的课件
     */
    private void startNext() {
        service.startService(new Intent(service, DownloadService.class));
    }

    /**
     * The receiver gets total, done, speed, the complete flag, the real status and the courseware
     * id.
     */
    private void sendBroadcast(DownloadItem item, boolean downloadComplete, int realStatus, int speed) {
        Intent intent = new Intent(UpdateProgressReceiver.VOICE_DOWNLOAD_UPDATE_RECEIVER);
        intent.putExtra(UpdateProgressReceiver.MESSAGE_TOTAL, item.getCoursewareTotal());
        intent.putExtra(UpdateProgressReceiver.MESSAGE_DONE, item.getDoneSize());
        intent.putExtra(UpdateProgressReceiver.MESSAGE_SPEED, speed);
        intent.putExtra(UpdateProgressReceiver.MESSAGE_IS_COMPLETE, downloadComplete);
        intent.putExtra(UpdateProgressReceiver.MESSAGE_REAL_STATUS, realStatus);
        intent.putExtra(UpdateProgressReceiver.MESSAGE_COURSEWAREID, item.getCoursewareId());
        service.sendBroadcast(intent);
    }

    /**
     * 取下载地址失败，带失败原因的错误码
     */
    private static class AddressException extends Exception {
        final int errorCode;

        AddressException(int errorCode) {
            super("get download address failed: " + errorCode);
            this.errorCode = errorCode;
        }
    }
}
