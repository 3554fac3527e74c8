/*
 * Receives one event per billing call, split into success and failure.
 */
package app.billing;

/** Where the billing client records the outcome of each call. */
public interface EventLogger {
    void logSuccess(BillingLogEvent event);

    void logFailure(BillingLogEvent event);
}
