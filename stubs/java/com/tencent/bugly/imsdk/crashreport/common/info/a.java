/*
 * Stand-in for the Bugly crash-report app-info holder that ships inside the Tencent IM SDK (obfuscated name "a").
 * Only what the first-commit file proguard/LogCache uses: a(Context) creates it, b() returns it, d is the app id,
 * C the native log sink (none here, so LogCache keeps its log in Java).
 */
package com.tencent.bugly.imsdk.crashreport.common.info;

import android.content.Context;

public class a {

    /** Receives log lines for the native crash handler. */
    public interface NativeLog {
        boolean appendLogToNative(String level, String tag, String log);
    }

    private static a instance;

    /** App id: no Bugly id exists here, so the package name. */
    public String d;
    /** Native log sink; null while no native crash handler is loaded. */
    public NativeLog C;

    private a(Context context) {
        d = context.getPackageName();
    }

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a(context);
        }
        return instance;
    }

    public static synchronized a b() {
        return instance;
    }
}
