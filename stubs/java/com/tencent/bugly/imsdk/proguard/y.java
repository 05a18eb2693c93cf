/*
 * Stand-in for the Bugly helpers of the Tencent IM SDK (obfuscated name "y"): b(Throwable) gives the stack
 * trace as text, a(File, String) the bytes of a log file followed by the text still in memory.
 */
package com.tencent.bugly.imsdk.proguard;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class y {

    public static String b(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public static byte[] a(File file, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (file != null && file.exists()) {
                FileInputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            if (text != null) {
                out.write(text.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            return null;
        }
        return out.toByteArray();
    }
}
