/*
 * Downloads a document URL into one fixed temporary file on external storage. A static volatile
 * flag allows another thread to cancel the download. CreateSdCardPath supplies the target path,
 * and iniDownload streams the connection into it, checking needStop between buffer reads. Because
 * every download uses the same path, each call overwrites the previous temporary file.
 */
package com.veldelin.simpleness.utils;

import android.os.Environment;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 在线打开文档前，把文档下载到存储卡上的临时文件
 */
public class DownFile {

    /** 置为 true 时正在进行的下载停止(见 ThreadPoolUtil.shunDownPdfThread) */
    public static volatile boolean needStop = false;

    private static final String TEMP_DIR = "/netschool/temp";
    private static final String TEMP_NAME = "temp";

    /**
     * 临时文件路径 /netschool/temp/temp，存储卡不可用时返回空字符串
     */
    public static String CreateSdCardPath() {
        // An empty string means storage is unmounted or the directory could not be created;
        // callers must test for it before downloading.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + TEMP_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return new File(dir, TEMP_NAME).getAbsolutePath();
    }

    /**
     * 把 url 的内容下载到 filePath
     *
     * @return true 下载完成；false 被 needStop 中止
     * @throws IOException 请求失败或写文件失败
     */
    public static boolean iniDownload(String url, String filePath) throws IOException {
        // The flag is reset at the start, so a stop requested before this call is dropped; only a
        // stop set during the copy loop takes effect.
        needStop = false;
        HttpURLConnection conn = HttpHelper.doCookieGetIS(AppContext.application, url);
        if (conn == null) {
            throw new IOException("download failed: " + url);
        }
        File file = new File(filePath);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            // The copy runs in 8 KB chunks, and the flag is checked after each read, so a stop
            // takes effect within one more read.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                if (needStop) {
                    fos.close();
                    fos = null;
                    // The partial file is deleted so that no truncated document is left at the
                    // temp path. fos was nulled above so the finally block does not close it a
                    // second time.
                    file.delete();
                    return false;
                }
                fos.write(buffer, 0, len);
            }
            fos.flush();
            return true;
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
            // The connection is disconnected on every exit, including a stop and any thrown
            // IOException.
            conn.disconnect();
        }
    }
}
