/*
 * Creates daemon threads, so pending billing work never keeps the process alive. A shared atomic
 * counter numbers them from 1, so names stay unique across threads.
 */
package app.billing;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the billing client's worker threads. */
public final class BillingThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "PlayBillingLibrary-" + count.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
