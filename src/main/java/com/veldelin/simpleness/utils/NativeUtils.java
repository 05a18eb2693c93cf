/*
 * Keeps a process-wide singleton that holds the native library's file name and a CPU ABI string,
 * and downloads a new copy of that library into the app's private "libs" directory. The download
 * streams into a ".tmp" file first, and the existing library is replaced only after the whole
 * stream has been written. The version argument is only logged.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 播放服务 so 库的版本与更新。
 * 服务端有新版本时下载到应用私有目录，PlayerServer 优先加载该目录下的库文件。
 */
public class NativeUtils {

    /** 安装包自带的 so 库版本 */
    public static final float soVersion = 1.0f;

    /** 下载的 so 库文件名 */
    public String fileName = "libPlayerServer.so";

    private static NativeUtils instance;

    private String CPU_ABI = "";

    private NativeUtils() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized NativeUtils getInstance() {
        if (instance == null) {
            instance = new NativeUtils();
        }
        return instance;
    }

    public String getCPU_ABI() {
        return CPU_ABI;
    }

    public void setCPU_ABI(String CPU_ABI) {
        this.CPU_ABI = CPU_ABI;
    }

    /**
     * 下载的 so 库所在目录
     */
    public String getSoAbsolutePath(Context context) {
        // getDir creates the directory if it is missing, so the download can write into it
        // directly.
        return context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * 下载新版本的 so 库，先写入临时文件，完整下载后再替换原文件
     *
     * @return 是否下载成功
     */
    public boolean downloadSoFile(Context context, String url, float version) {
        File dir = new File(getSoAbsolutePath(context));
        File temp = new File(dir, fileName + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns false before either file is touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream is = connection.getInputStream();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(temp);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                // The nested finally still closes the input stream if closing the file stream
                // throws.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
            File soFile = new File(dir, fileName);
            // The old library is deleted before the rename, and the rename's result is what the
            // method returns.
            if (soFile.exists()) {
                soFile.delete();
            }
            boolean success = temp.renameTo(soFile);
            AppLog.d("NativeUtils", "download so version " + version + " : " + success);
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written temp file after a failed transfer, so a half download is
            // not left behind.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
