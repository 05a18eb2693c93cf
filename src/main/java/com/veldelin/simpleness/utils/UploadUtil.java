/*
 * Posts one file to a URL as a single multipart/form-data part and returns the response body as
 * UTF-8 text, or null on any exception or a non-200 status. Each call uses a fresh random UUID as
 * the boundary. The request carries the app's user agent in two headers and the shared session
 * cookie from AppContext. The body is written by hand in order: the opening boundary and part
 * headers, the raw file bytes, then the closing boundary.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 以 multipart/form-data 方式上传文件
 */
public class UploadUtil {

    private static final String TAG = "UploadUtil";
    private static final int TIME_OUT = 60 * 1000;
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * 上传文件
     *
     * @param context   上下文
     * @param file      要上传的文件
     * @param fieldName 表单中文件字段的名字
     * @param url       上传地址
     * @return 服务端返回的内容，失败时为 null
     */
    public static String uploadFile(Context context, File file, String fieldName, String url) {
        // A random UUID is unlikely to occur inside the file bytes, where it would end the part
        // early.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("user-agent", HttpHelper.getUserAgent(context));
            conn.setRequestProperty("asfilter", HttpHelper.getUserAgent(context));
            conn.setRequestProperty("Cookie", AppContext.Cookie);
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            StringBuilder head = new StringBuilder();
            // Each boundary line is "--" plus the boundary. The part headers end with a blank line
            // before the data starts.
            head.append(PREFIX).append(boundary).append(LINE_END);
            head.append("Content-Disposition: form-data; name=\"").append(fieldName)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            head.append("Content-Type: application/octet-stream; charset=utf-8").append(LINE_END);
            head.append(LINE_END);
            // The header text is encoded as UTF-8, so non-ASCII field or file names are sent as
            // UTF-8 bytes.
            dos.write(head.toString().getBytes("UTF-8"));

            InputStream is = new FileInputStream(file);
            byte[] bytes = new byte[8192];
            int len;
            try {
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
            } finally {
                is.close();
            }
            // A CRLF ends the file data. The final boundary has "--" on both sides to mark the end
            // of the body.
            dos.write(LINE_END.getBytes());
            dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes());
            dos.flush();
            dos.close();

            // getResponseCode completes the request and waits for the status; the body is read
            // only for 200.
            int code = conn.getResponseCode();
            AppLog.d(TAG, "response code: " + code);
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream input = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The file-copy buffer is reused to read the response into memory.
            while ((len = input.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            input.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
