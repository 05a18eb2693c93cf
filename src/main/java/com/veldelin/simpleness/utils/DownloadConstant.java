package com.veldelin.simpleness.utils;

/**
 * 课件下载用到的常量
 */
public interface DownloadConstant {

    /* 课件的下载状态(courseware_info.status_tcc)，与下载列表的显示一致 */
    /** 正在下载 */
    int STATUS_DOWNLOADING = 0;
    /** 等待下载 */
    int STATUS_WAITING = 1;
    /** 已暂停 */
    int STATUS_PAUSE = 2;
    /** 下载失败 */
    int STATUS_FAIL = 3;
    /** 下载完成 */
    int STATUS_COMPLETE = 4;

    /* 下载广播中的 RealStatus，UpdateProgressReceiver 据此更新数据库 */
    /** 出错，状态记为失败并保存 AppContext.errorCode */
    int REAL_STATUS_ERROR = 3;
    /** 下载完成，随后继续下载下一个 */
    int REAL_STATUS_COMPLETE = 4;
    /** 网络中断，状态回到正在下载，网络恢复后重新开始 */
    int REAL_STATUS_NO_NETWORK = 5;
    /** 下载中的进度 */
    int REAL_STATUS_DOWNLOADING = 6;

    /* 下载失败的原因，与下载列表显示的文字对应 */
    /** 取地址失败 */
    int ERROR_ADDRESS = 1002;
    /** 服务器异常 */
    int ERROR_SERVER = 1003;
}
