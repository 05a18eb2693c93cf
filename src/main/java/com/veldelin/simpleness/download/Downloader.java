/*
 * Writes one courseware file over HTTP to disk through the shared singleton. It resumes from the
 * bytes already in the file by sending a Range request. A call to pauseDownload with the matching
 * id stops it between chunks. Progress goes to a listener about every 500 ms, with a speed in
 * bytes per second. The volatile flags let other threads read the busy state and request a pause
 * while the download loop runs.
 */
package com.veldelin.simpleness.download;

import android.content.Context;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 课件文件的传输：从已下载的位置续传，可按课件id暂停。同一时间只下载一个课件。
 */
public class Downloader {

    /** 进度回调的间隔 */
    private static final long PROGRESS_INTERVAL = 500;
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 30 * 1000;

    private static Downloader instance = new Downloader();

    /** 是否有课件正在下载 */
    public volatile boolean startDown = false;

    /** 被要求暂停的课件id */
    private volatile int pauseId = -1;

    public interface OnProgressListener {
        /**
         * @param totalSize 文件总大小，未知时为0
         * @param doneSize  已下载大小
         * @param speed     下载速度(字节/秒)
         */
        void onProgress(long totalSize, long doneSize, int speed);
    }

    private Downloader() {
    }

    public static Downloader getInstance() {
        return instance;
    }

    /**
     * 暂停(停止)正在下载的课件，已下载的部分保留
     */
    public void pauseDownload(int coursewareId) {
        // Stops the transfer only if the id matches the running download, and download() resets
        // the value to -1 when it starts, so a pause asked for before the start is lost.
        pauseId = coursewareId;
    }

    /**
     * 把 url 下载到 file，文件已有的内容视为已下载的部分
     *
     * @return true 下载完成；false 被暂停
     * @throws IOException 请求或写文件失败
     */
    boolean download(Context context, String url, File file, int coursewareId, OnProgressListener listener) throws IOException {
        // Clears any earlier pause request so that it cannot stop this new transfer.
        pauseId = -1;
        // The bytes already in the file count as done, and the request asks for the rest starting
        // there.
        long doneSize = file.exists() ? file.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        RandomAccessFile raf = null;
        InputStream is = null;
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("user-agent", HttpHelper.getUserAgent(context));
            conn.setRequestProperty("Cookie", AppContext.Cookie);
            if (doneSize > 0) {
                conn.setRequestProperty("Range", "bytes=" + doneSize + "-");
            }
            int code = conn.getResponseCode();
            long totalSize;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                long length = conn.getContentLength();
                // Example: a 1000-byte file and a 206 reply with length 4000 give a total of 5000;
                // an unknown length (-1) gives 0.
                totalSize = length > 0 ? doneSize + length : 0;
            } else if (code == HttpURLConnection.HTTP_OK) {
                // 服务端不支持续传，从头下载
                doneSize = 0;
                long length = conn.getContentLength();
                totalSize = length > 0 ? length : 0;
            } else if (code == 416 && doneSize > 0) {
                // 请求的位置已在文件末尾，说明文件已下载完整
                listener.onProgress(doneSize, doneSize, 0);
                return true;
            } else {
                throw new IOException("Server returned HTTP response code: " + code);
            }

            raf = new RandomAccessFile(file, "rw");
            // Cuts the file to doneSize, so after a 200 reply the old content is dropped and
            // writing starts at byte 0.
            raf.setLength(doneSize);
            raf.seek(doneSize);
            is = conn.getInputStream();
            byte[] buffer = new byte[16 * 1024];
            long lastTime = System.currentTimeMillis();
            long lastSize = doneSize;
            int len;
            // Reports the starting point once, with speed 0, before the first read.
            listener.onProgress(totalSize, doneSize, 0);
            while ((len = is.read(buffer)) != -1) {
                // Checked before writing, so the chunk just read is thrown away; the file keeps
                // what was written, and a later call resumes from there.
                if (pauseId == coursewareId) {
                    return false;
                }
                raf.write(buffer, 0, len);
                doneSize += len;
                long now = System.currentTimeMillis();
                if (now - lastTime >= PROGRESS_INTERVAL) {
                    // Example: 65536 bytes in 500 ms gives 65536 * 1000 / 500 = 131072 bytes per
                    // second.
                    int speed = (int) ((doneSize - lastSize) * 1000 / (now - lastTime));
                    listener.onProgress(totalSize, doneSize, speed);
                    lastTime = now;
                    lastSize = doneSize;
                }
            }
            // Only a known total can show a short file; with total 0 the transfer is counted as
            // finished at end of stream.
            if (totalSize > 0 && doneSize < totalSize) {
                throw new IOException("download incomplete: " + doneSize + "/" + totalSize);
            }
            // The last report uses doneSize as the total too, so listeners see 100%.
            listener.onProgress(doneSize, doneSize, 0);
            return true;
        } finally {
            // The finally block runs on every exit path, including pause, 416 and exceptions, so
            // the stream, the file and the connection are closed each time.
            if (is != null) {
                is.close();
            }
            if (raf != null) {
                raf.close();
            }
            conn.disconnect();
        }
    }
}
