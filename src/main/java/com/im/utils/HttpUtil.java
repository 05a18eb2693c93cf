/*
 * Builds the upload URL and local storage paths for media, and downloads a file from a URL to
 * external storage. initUploadUrl must run before UPLOAD_PATH is read, because the field stays
 * null until then. downloadFromServer picks its target path through getPicPath or getVoicePath by
 * type code and streams the response body into that file.
 */
package com.im.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.veldelin.simpleness.utils.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtil {
    /**
     * 将图片上传给服务器的路徑
     **/
    public static String UPLOAD_PATH;

    /**
     * 下载路径
     **/
    public static String DOWNLOAD_PATH = "http://192.168.3.112/apps";


    /**
     * 初始化
     *
     * @param ip
     * @param port
     */

    public static void initUploadUrl(String ip, int port) {


        UPLOAD_PATH = "http://" + ip + ":" + port + "/upload";


    }

    /**
     * 获取图片的绝对路径
     *
     * @param httpPath 图片路径
     * @return
     */
    public static String getPicPath(String httpPath) {
        String PIC_PATH = "/netschool/" + ".pic/" + "IMG";
        // Keeps the text after the last slash. If there is no slash, lastIndexOf gives -1 and the
        // whole string is kept. The name follows IMG directly, so .../a/b.png becomes
        // <storage>/netschool/.pic/IMGb.png.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + PIC_PATH
                + httpPath.substring(httpPath.lastIndexOf("/") + 1,
                httpPath.length());
    }

    /**
     * 获取音频路径绝对路径
     *
     * @param httpPath
     * @return
     */
    public static String getVoicePath(String httpPath) {
        String VOICE_PATH = "/netschool/" + "audio/";
        // This folder ends with a slash, so .../x/y.amr becomes <storage>/netschool/audio/y.amr.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + VOICE_PATH
                + httpPath.substring(httpPath.lastIndexOf("/") + 1,
                httpPath.length());
    }

    /**
     * 下载文件
     *
     * @param mDownloadUrl 文件下载地址
     * @return
     */
    public static String downloadFromServer(String mDownloadUrl, int type) {
        InputStream inputStream = null;
        OutputStream fileOutput = null;
        String localPath = null;
        try {
            URL url = new URL(mDownloadUrl);

            URLConnection con = url.openConnection();

            int length = con.getContentLength();
            AppLog.d("HttpUtil", "length :" + length);

            inputStream = con.getInputStream();

            byte[] buffer = new byte[4 * 1024];

            // Type 1 saves as a picture and type 2 as audio. Any other type leaves localPath null,
            // so the method returns null without writing anything.
            switch (type) {
                case 1:
                    localPath = getPicPath(mDownloadUrl);
                    break;
                case 2:
                    localPath = getVoicePath(mDownloadUrl);
                    break;
                default:
                    break;
            }


            if (TextUtils.isEmpty(localPath)) {
                return null;
            }

            File temp = new File(localPath);

            // Missing folders are created first, because FileOutputStream throws when the parent
            // directory does not exist.
            if (!temp.getParentFile().exists()) {

                temp.getParentFile().mkdirs();
            }
            fileOutput = new FileOutputStream(localPath);
            int size = 0;

            // Copies at most 4 KB per read until read returns -1 at the end of the stream.
            while ((size = inputStream.read(buffer)) != -1) {
                fileOutput.write(buffer, 0, size);
            }
            if (temp.exists()) {

                return localPath;
            } else {
                return null;
            }

        } catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, is printed and falls through
            // to return null. The finally block closes both streams on every path, including the
            // early returns.
            e.printStackTrace();
        } finally {
            try {
                // 关闭文件流
                if (fileOutput != null) {
                    fileOutput.close();
                }
                // 关闭输入流
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return null;
    }
}
