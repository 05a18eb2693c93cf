/*
 * Classifies an exception's text into an error code by substring checks applied in a fixed order.
 */
package com.veldelin.simpleness.utils;

/**
 * 把网络请求或下载时的异常信息换算为错误码，错误码含义与下载列表显示的一致：
 * 1001 网络异常，1003 服务器异常，1004 空间不足，1005 未知错误
 */
public class HttpErrorInfo {

    private static final int NETWORK_ERROR = 1001;
    private static final int SERVER_ERROR = 1003;
    private static final int NO_SPACE = 1004;
    private static final int UNKNOWN_ERROR = 1005;

    /**
     * The first matching check wins: no space, then network exception names, then HTTP failure
     * text. "SocketException" also matches inside "SocketTimeoutException", and both give the
     * network code. Example: "java.net.ConnectException: refused" gives 1001, while null or
     * unmatched text gives 1005.
     */
    public static int ErrorInfo(String exception) {
        if (exception == null) {
            return UNKNOWN_ERROR;
        }
        if (exception.contains("ENOSPC") || exception.contains("No space left")) {
            return NO_SPACE;
        }
        if (exception.contains("UnknownHostException") || exception.contains("ConnectException")
                || exception.contains("SocketTimeoutException") || exception.contains("SocketException")
                || exception.contains("NoRouteToHostException")) {
            return NETWORK_ERROR;
        }
        // HttpURLConnection 对 404 抛 FileNotFoundException，对其它错误码抛带 "response code" 的 IOException
        if (exception.contains("FileNotFoundException") || exception.contains("response code")) {
            return SERVER_ERROR;
        }
        return UNKNOWN_ERROR;
    }
}
