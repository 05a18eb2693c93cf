/*
 * Records uncaught exceptions and then passes them on to the handler that was installed before.
 * setCustomCrashHanler must be called with a context before any crash: it stores the context,
 * saves the previous default handler and installs the singleton. On a crash, saveCrashInfo builds
 * a report with the time, app version, OS release, model and stack trace. It logs the report and,
 * when external storage is mounted, writes it to its own file before handing the exception on.
 */
package com.veldelin.simpleness.app;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.EnvirUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把崩溃信息写入存储卡上的日志文件，再交给系统原有的处理器
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CustomCrashHandler";

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static CustomCrashHandler instance = new CustomCrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CustomCrashHandler() {
    }

    public static CustomCrashHandler getInstance() {
        return instance;
    }

    public void setCustomCrashHanler(Context context) {
        mContext = context;
        // Call once only: a second call would save this handler as defaultHandler, and
        // uncaughtException would then call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(ex);
        // Handing the exception to the previous handler lets the platform's normal crash handling
        // go ahead after the report is saved.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 崩溃信息写到 /sdcard/veldelin/crash/ 下，一次崩溃一个文件
     */
    private void saveCrashInfo(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        printWriter.println("app version: " + EnvirUtils.getAppVersionName(mContext));
        printWriter.println("android: " + Build.VERSION.RELEASE + ", model: " + Build.MODEL);
        ex.printStackTrace(printWriter);
        printWriter.close();
        String info = writer.toString();
        // The report is logged even when storage is unavailable; only the file write depends on
        // the mount check below.
        AppLog.e(TAG, info);
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/veldelin/crash");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Names have one-second resolution, and FileWriter overwrites by default, so two
            // crashes within the same second share one file.
            String name = "crash-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".log";
            FileWriter fileWriter = new FileWriter(new File(dir, name));
            fileWriter.write(info);
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
