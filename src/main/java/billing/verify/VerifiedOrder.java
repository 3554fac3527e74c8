package billing.verify;

/**
 * One order as the verification server reports it (the "data" of its reply, read by Gson). The
 * callers only pass it on; no field of it is read.
 */
public class VerifiedOrder {
}
