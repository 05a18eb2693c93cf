/*
 * Started service that checks for an app update on its own thread. checkUpdate reads the
 * versionCode and fileName tags from the XML at updateUrl and compares the version with the
 * installed versionCode. If the remote version is higher, it downloads the named file from
 * updateFolderUrl into the app's external downloads folder and opens the system installer through
 * a FileProvider content URI. The service stops itself after each check, whether or not an update
 * was found. Any exception ends the check with only a printed stack trace.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Xml;

import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用更新：读取更新目录下的 update.xml，有更高的版本号时下载其中指定的安装包并打开安装界面
 * <p>
 * update.xml 中 &lt;versionCode&gt; 为新版本号，&lt;fileName&gt; 为更新目录下安装包的文件名。
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";

    private Thread thread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command that arrives while a check is still running does not start a second
        // thread.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    checkUpdate();
                    stopSelf();
                }
            });
            thread.start();
        }
        // START_NOT_STICKY means the system does not restart the service if it is killed.
        return START_NOT_STICKY;
    }

    private void checkUpdate() {
        try {
            // If the versionCode tag is missing, -1 is never greater than the installed version,
            // so the check returns without downloading.
            int versionCode = -1;
            String fileName = null;
            InputStream is = new URL(UrlHelper.updateUrl).openStream();
            try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("versionCode".equals(parser.getName())) {
                        // If a tag appears more than once, the last value wins. Non-numeric text
                        // throws NumberFormatException, which aborts the whole check.
                        versionCode = Integer.parseInt(parser.nextText().trim());
                    } else if ("fileName".equals(parser.getName())) {
                        fileName = parser.nextText().trim();
                    }
                }
                event = parser.next();
            }
            } finally {
                // The stream is closed even when parsing throws.
                is.close();
            }
            int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            AppLog.d(TAG, "current = " + current + ", latest = " + versionCode);
            if (versionCode <= current || fileName == null) {
                return;
            }
            // download returns null for any non-200 response, and then nothing is installed.
            File apk = download(UrlHelper.updateFolderUrl + fileName, fileName);
            if (apk != null) {
                install(apk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File download(String url, String fileName) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Any existing file with the same name in that folder is overwritten.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                fos.close();
                is.close();
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }

    private void install(File apk) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service context. The
        // read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
