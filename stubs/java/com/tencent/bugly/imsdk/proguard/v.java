/*
 * Stand-in for the Bugly background task runner of the Tencent IM SDK (obfuscated name "v"):
 * a() returns the one runner, a(Runnable) runs a task on its single worker thread.
 */
package com.tencent.bugly.imsdk.proguard;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class v {

    private static final v instance = new v();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static v a() {
        return instance;
    }

    public boolean a(Runnable task) {
        try {
            executor.execute(task);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
