package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's internal table of fixed results (com.android.billingclient.api.b_2,
 * as the copied billing client names it): one BillingResult per failure the client reports.
 * Codes are the public BillingResponseCode values.
 */
public final class b_2 {
    private b_2() {
    }

    private static final int SERVICE_TIMEOUT = -3;
    private static final int FEATURE_NOT_SUPPORTED = -2;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ERROR = 6;

    public static BillingResult a(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final BillingResult b = a(FEATURE_NOT_SUPPORTED, "Billing service doesn't support consuming purchases.");
    public static final BillingResult c = a(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    public static final BillingResult d = a(DEVELOPER_ERROR, "Client is already in the process of connecting to billing service.");
    public static final BillingResult e = a(DEVELOPER_ERROR, "The list of SKUs can't be empty.");
    public static final BillingResult f = a(DEVELOPER_ERROR, "SKU type can't be empty.");
    public static final BillingResult g = a(DEVELOPER_ERROR, "Product type can't be empty.");
    public static final BillingResult h = a(FEATURE_NOT_SUPPORTED, "Client does not support extra params.");
    public static final BillingResult i = a(DEVELOPER_ERROR, "Invalid purchase token.");
    public static final BillingResult j = a(ERROR, "An internal error occurred.");
    public static final BillingResult k = a(OK, "");
    public static final BillingResult l = a(SERVICE_DISCONNECTED, "Service connection is disconnected.");
    public static final BillingResult m = a(SERVICE_TIMEOUT, "Timeout communicating with service.");
    public static final BillingResult n = a(FEATURE_NOT_SUPPORTED, "Client does not support subscriptions.");
    public static final BillingResult p = a(FEATURE_NOT_SUPPORTED, "Client does not support multi-item purchases.");
    public static final BillingResult q = a(FEATURE_NOT_SUPPORTED, "Client does not support offer_id_token.");
    public static final BillingResult r = a(FEATURE_NOT_SUPPORTED, "Client does not support ProductDetails.");
    public static final BillingResult t = a(DEVELOPER_ERROR, "Invalid billing client: the purchases updated listener is not set.");
}
