/*
 * Receives download status callbacks for files and forwards each one to a Handler as a Message. A
 * failure retries the file on the next document server after a delay that grows with file size.
 * Once the last server has been tried, or on any non-failure status, a state-change message
 * carries the raw values. updatePPTFiles must supply the file map before a failure arrives,
 * because the failure path looks the file up there.
 */
package com.veldelin.live;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;

import com.veldelin.jni.Zhiboxy;
import com.veldelin.simpleness.entity.DocServer;
import com.veldelin.simpleness.utils.AppLog;

import java.util.List;

public class FileDwnManager implements Zhiboxy.OnDownloadStatusChangeListener {
    private Handler handler;
    /**
     * Files keyed by file id; replaced wholesale by updatePPTFiles.
     */
    private LongSparseArray<PPTFile> pptFiles;
    private List<DocServer> docServers;

    public FileDwnManager(Handler handler, List<DocServer> docServers){
        this.handler = handler;
        this.docServers = docServers;
    }

    public void updatePPTFiles(LongSparseArray<PPTFile> pptFiles){
        this.pptFiles = pptFiles;
    }

    /**
     * 下载状态更新
     *
     * @param fileId 文件ID
     * @param status 下载进度，小于0表示失败
     * @param code   错误码
     */
    @Override
    public void onDownloadStatusChange(long fileId, int status, int code) {
        AppLog.d("onDownloadStatusChange","fileId = "+fileId+",progress = "+ status +"，code = "+code);
        Message dwnStatusMsg = Message.obtain();
        // A negative status means the download failed.
        if (status < 0){
            PPTFile pptFile = pptFiles.get(fileId);
            // Servers are tried in list order; at the last index the failure falls through and is
            // reported as a normal status change.
            if (pptFile.getCurrentUseServerIndex() < docServers.size() - 1) {
                // 切换服务器
                pptFile.setCurrentUseServerIndex(pptFile.getCurrentUseServerIndex() + 1);
                dwnStatusMsg.what = LiveProtocol.Custom.DWN_PPT_DELAY;
                dwnStatusMsg.obj = pptFile;
                // Delay in seconds is file size divided by 3145728 (3 × 1024 × 1024) plus 0.99,
                // truncated; a size of 7000000 gives 2.22 + 0.99 = 3 seconds, and a size of 0
                // gives no delay.
                int delayTime = (int) (pptFile.getFileSize() / 3145728f + 0.99f);
                handler.sendMessageDelayed(dwnStatusMsg, (delayTime * 1000));
                return;
            }
        }

        // Carries the file id as a boxed Long in obj, with status in arg1 and the error code in
        // arg2.
        dwnStatusMsg.obj = fileId;
        dwnStatusMsg.arg1 = status;
        dwnStatusMsg.arg2 = code;
        dwnStatusMsg.what = LiveProtocol.Custom.DWN_STATE_CHANGE;
        handler.sendMessage(dwnStatusMsg);
    }
}
