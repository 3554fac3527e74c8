/*
 * Runnable that, when run, passes the stored notification id to cancel on the service's f member,
 * so the cancel can be posted and run later.
 */
package app.foreground;

import androidx.work.impl.foreground.SystemForegroundService;

public final class ForegroundCancelTask implements Runnable {

    public final SystemForegroundService service;
    public final int notificationId;

    public ForegroundCancelTask(final SystemForegroundService service,
                                final int notificationId) {

        this.service = service;
        this.notificationId = notificationId;
    }

    public void run() {
        service.f.cancel(notificationId);
    }
}
