/*
 * Stand-in for the Bugly logger of the Tencent IM SDK (obfuscated name "w"). a(Throwable) logs the throwable
 * and answers whether it did, as LogCache expects.
 */
package com.tencent.bugly.imsdk.proguard;

import android.util.Log;

public class w {

    public static boolean a(Throwable t) {
        Log.w("Bugly", Log.getStackTraceString(t));
        return true;
    }
}
