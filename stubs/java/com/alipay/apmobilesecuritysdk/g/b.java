/*
 * Stand-in for the task queue of the Alipay mobile-security SDK (obfuscated name "b") that the first-commit
 * file g/c (the drain Runnable) works on: c is the queue, a(Runnable) queues a task and starts a drain when
 * none runs, access$9000 marks the drain finished.
 */
package com.alipay.apmobilesecuritysdk.g;

import java.util.concurrent.LinkedBlockingDeque;

public class b {

    final LinkedBlockingDeque<Runnable> c = new LinkedBlockingDeque<Runnable>();
    private Thread d;

    public synchronized void a(Runnable task) {
        c.add(task);
        if (d == null) {
            d = new Thread(new c(this));
            d.start();
        }
    }

    static void access$9000(b owner) {
        synchronized (owner) {
            owner.d = null;
            // a task queued while the drain was ending gets a new drain
            if (!owner.c.isEmpty()) {
                owner.d = new Thread(new c(owner));
                owner.d.start();
            }
        }
    }
}
