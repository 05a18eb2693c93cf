package com.tencent.bugly.imsdk.proguard;

import android.content.Context;
import android.os.Process;

import com.tencent.bugly.imsdk.crashreport.common.info.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogCache {
    private static SimpleDateFormat dateFormat = null;
    private static StringBuilder buffer;
    private static StringBuilder entryBuilder; // 每条log的builder
    private static Context appContext;
    private static String appId;
    private static String suffix;
    private static String logFilePath; // 日志文件路径
    private static boolean initialized; // 是否已经初始化
    public static boolean enabled = true; // 是否启用cache
    private static LogFile logFile; // 日志文件
    private static int processId;

    private static Object lock = new Object();
    static {
        try {
            dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        } catch (Throwable e) {
        }
    }

    private static int maxBufferSize = 5 * 1024; // 最大buffer大小
    private static boolean flushPending; // 刷新任务是否已经启动

    /**
     * 任务请求写入到native.
     * 
     * @param l
     *            log级别
     * @param tag
     *            tag
     * @param log
     *            内容
     */
    private static boolean appendToNative(String l, String tag, String log) {
        try {
            a info = a.b();
            if ((info != null) && (info.C != null)) {
                return info.C.appendLogToNative(l, tag, log);
            }
        } catch (Throwable e) {
            if (!w.a(e)) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 初始化LogCache，在需要对日志进行缓存处理的时候调用
     */
    public synchronized static void init(Context context) {
        if (initialized || (context == null) || !enabled) {
            return;
        }
        try {
            LogCache.buffer = new StringBuilder(0);
            entryBuilder = new StringBuilder(0);
            appContext = context;
            a info = a.a(context);
            appId = info.d;
            suffix = "";
            logFilePath = appContext.getFilesDir().getPath() + "/buglylog_" + appId + "_" + suffix + ".txt";
            processId = Process.myPid();
        } catch (Throwable e) {
        }
        initialized = true;
    }

    /**
     * 设置buffer容量，默认是5k，取值限制在0到10k之间，超过这个值后就把缓存写入文件
     * 
     * @param size
     *            缓存大小.
     */
    public static void setMaxBufferSize(int size) {
        synchronized (lock) {
            maxBufferSize = size;
            if (size < 0) {
                maxBufferSize = 0;
            } else if (size > 10 * 1024) {
                maxBufferSize = 10 * 1024;
            }
        }
    }

    /**
     * 打印异常log.
     * 
     * @param level
     *            log级别.
     * @param tag
     *            tag.
     * @param tr
     *            错误对象.
     */
    public static void logThrowable(String level, String tag, Throwable tr) {
        if (tr != null) {
            String message = tr.getMessage();
            if (message == null) {
                message = "";
            }
            logMessage(level, tag, message + "\n" + y.b(tr));
        }
    }

    /**
     * 写入一条日志消息.
     * 
     * @param l
     *            - log级别
     * @param tag
     *            - tag
     * @param content
     *            - log内容
     */
    public static synchronized void logMessage(String l, String tag, String content) {
        if (!initialized || !enabled) {
            return;
        }
        appendToNative(l, tag, content);
        long tid = Process.myTid();
        entryBuilder.setLength(0);
        if (content.length() > 30 * 1024) {
            // 如果大于30k,需要截取30k的日志就可以了
            content = content.substring(content.length() - 30 * 1024);
        }
        // 最终要写入的log
        Date d = new Date();
        String timeString;
        if (dateFormat != null) {
            timeString = dateFormat.format(d);
        } else {
            timeString = d.toString();
        }
        entryBuilder.append(timeString).append(" ").append(processId).append(" ").append(tid).append(" ").append(l).append(" ").append(tag)
                .append(": ").append(content).append("\u0001").append("\r\n");
        final String logEntry = entryBuilder.toString();

        synchronized (lock) {
            buffer.append(logEntry); // 写入到缓存
            if ((buffer.length() > maxBufferSize) && !flushPending) {
                flushPending = true;
                v.a().a(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            try {
                                // 判断日志文件是否需要新建
                                if (logFile == null) {
                                    logFile = new LogFile(logFilePath);
                                } else if ((logFile.file == null) || ((logFile.file.length() + buffer.length()) > logFile.maxFileSize)) {
                                    logFile.createFile();
                                }

                                if (logFile.available) {
                                    logFile.append2(buffer.toString()); // 写入原有的buffer日志
                                    buffer.setLength(0); // 清空
                                } else {
                                    buffer.setLength(0);
                                    buffer.append(logEntry); // 如果写入文件失败，就保存在buffer中
                                }
                                flushPending = false;
                            } catch (Throwable e) {
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 用于读取日志
     * 
     * @param needFile
     *            是否需要读入文件
     * @return 日志内容字节数组.
     */
    public static byte[] getLogBytes(boolean needFile) {
        if (enabled) {
            synchronized (lock) {
                try {
                    File file = null;
                    if (needFile && (logFile != null) && logFile.available) {
                        file = logFile.file;
                    }
                    if ((buffer.length() != 0) || (file != null)) {
                        return y.a(file, buffer.toString());
                    }
                } catch (Throwable e) {
                }
            }
        }
        return null;
    }

    /**
     * 日志文件
     */
    public static final class LogFile {
        private File file;
        private long writtenBytes;
        private boolean available;
        private String filePath;
        private long maxFileSize = 30720L;

        public LogFile(String filePath) {
            if ((filePath == null) || filePath.equals("")) {
                return;
            }
            this.filePath = filePath;
            available = createFile();
        }

        /**
         * 根据文件路径创建一个新的文件，已存在的旧文件会先被删除
         */
        private synchronized boolean createFile() {
            try {
                file = new File(filePath);

                if (file.exists() && !file.delete()) { // 如果存在,需要删除旧的.
                    available = false;
                    return false;
                }

                if (file.createNewFile()) { // 开始创建文件对象.
                    return true;
                } else {
                    available = false;
                    return false;
                }

            } catch (Throwable e) {
                available = false;
            }
            return false;
        }

        /**
         * 对文件进行追加操作
         */
        public final synchronized boolean append2(String str) {
            if (!available) {
                return false;
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file, true);
                byte[] bytes = str.getBytes("UTF-8");
                fos.write(bytes);
                fos.flush();
                fos.close();
                fos = null;
                writtenBytes += bytes.length;
                return true;
            } catch (Throwable e) {
                available = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
            return false;
        }
    }

}
