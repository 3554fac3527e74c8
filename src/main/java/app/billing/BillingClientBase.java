/*
 * Abstract client exposing only startConnection, which reports to a setup listener.
 */
package app.billing;

/** Base of the billing client: what a caller holding the plain client type may call. */
public abstract class BillingClientBase {
    public abstract void startConnection(BillingSetupListener listener);
}
