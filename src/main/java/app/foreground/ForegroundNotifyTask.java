/*
 * Runnable that, when run, passes the stored id and Notification to notify on the service's f
 * member. All three values are fixed at construction, so the task can be posted and run later.
 */
package app.foreground;

import android.app.Notification;

import androidx.work.impl.foreground.SystemForegroundService;

public final class ForegroundNotifyTask implements Runnable {

    public final Notification notification;
    public final SystemForegroundService service;
    public final int notificationId;

    public ForegroundNotifyTask(final SystemForegroundService service,
                                final int notificationId,
                                final Notification notification) {

        this.service = service;
        this.notificationId = notificationId;
        this.notification = notification;
    }

    public void run() {
        service.f.notify(notificationId, notification);
    }
}
