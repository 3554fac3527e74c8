/*
 * Logs events under tag BillingLogger, verbose on success and warning on failure, each prefixed
 * with a client text built once.
 */
package app.billing;

import android.content.Context;
import android.util.Log;

/** Writes the billing client's call outcomes to the log, with the client's version and package. */
public final class EventLoggerImpl implements EventLogger {
    private final String clientInfo;

    /**
     * The context is not kept; the prefix reads client{version=V, package=P}.
     */
    public EventLoggerImpl(Context context, String libraryVersion, String packageName) {
        this.clientInfo = "client{version=" + libraryVersion + ", package=" + packageName + "}";
    }

    @Override
    public void logSuccess(BillingLogEvent event) {
        Log.v("BillingLogger", clientInfo + " " + event);
    }

    @Override
    public void logFailure(BillingLogEvent event) {
        Log.w("BillingLogger", clientInfo + " " + event);
    }
}
