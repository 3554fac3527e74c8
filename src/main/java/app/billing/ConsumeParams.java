/*
 * Holds the token that names which purchase a consume call acts on.
 */
package app.billing;

/** The purchase to consume or acknowledge, by its token. */
public final class ConsumeParams {
    public String purchaseToken;
}
