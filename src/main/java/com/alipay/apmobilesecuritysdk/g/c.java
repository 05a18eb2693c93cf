/*
 * Runs queued tasks on the owner's deque c, polling from the front until it is empty. It then
 * calls back into the owner in finally, even if a task throws.
 */
package com.alipay.apmobilesecuritysdk.g;

final class c implements Runnable
{
    final b a;

    c(b owner)
    {
        this.a = owner;
    }

    @Override
    public final void run()
    {
        try
        {
            // Priority 0 is the default, so a thread that was lowered gets raised back before it
            // drains the deque.
            android.os.Process.setThreadPriority(0);
            // run queued tasks until the queue is empty
            while (!this.a.c.isEmpty())
            {
                Runnable task = (Runnable) this.a.c.pollFirst();
                if (task != null)
                	task.run();
            }
            return;
        }
        catch (Exception e)
        {
        }
        finally
        {
        	b.access$9000(a);
        }
    }
}
