/*
 * Holds the fixed BillingResult values the client hands to listeners, built once at class load
 * through of. It also has two readers that turn a service reply bundle into a code and a message.
 * BillingTaskRunnable combines them as of(responseCode(reply), debugMessage(reply)), so a reply
 * maps onto the same result type as the fixed values.
 */
package app.billing;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingResult;

/**
 * The fixed results the billing client reports (codes are the public BillingResponseCode values),
 * and the response code and debug message of a billing service's reply bundle.
 */
public final class BillingResults {
    private BillingResults() {
    }

    private static final int SERVICE_TIMEOUT_CODE = -3;
    private static final int FEATURE_NOT_SUPPORTED_CODE = -2;
    private static final int SERVICE_DISCONNECTED_CODE = -1;
    private static final int OK_CODE = 0;
    private static final int BILLING_UNAVAILABLE_CODE = 3;
    private static final int DEVELOPER_ERROR_CODE = 5;
    private static final int ERROR_CODE = 6;

    /**
     * Used both for the fixed results below and for results built from service replies.
     */
    public static BillingResult of(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final BillingResult CONSUME_NOT_SUPPORTED = of(FEATURE_NOT_SUPPORTED_CODE, "Billing service doesn't support consuming purchases.");
    public static final BillingResult BILLING_UNAVAILABLE = of(BILLING_UNAVAILABLE_CODE, "Billing service unavailable on device.");
    public static final BillingResult ALREADY_CONNECTING = of(DEVELOPER_ERROR_CODE, "Client is already in the process of connecting to billing service.");
    /**
     * Several results share a code and differ only by message. EMPTY_SKU_LIST and
     * INVALID_PURCHASE_TOKEN are both 5, for example, so a caller that switches on the code alone
     * can't tell them apart.
     */
    public static final BillingResult EMPTY_SKU_LIST = of(DEVELOPER_ERROR_CODE, "The list of SKUs can't be empty.");
    public static final BillingResult EMPTY_SKU_TYPE = of(DEVELOPER_ERROR_CODE, "SKU type can't be empty.");
    public static final BillingResult EMPTY_PRODUCT_TYPE = of(DEVELOPER_ERROR_CODE, "Product type can't be empty.");
    public static final BillingResult EXTRA_PARAMS_NOT_SUPPORTED = of(FEATURE_NOT_SUPPORTED_CODE, "Client does not support extra params.");
    public static final BillingResult INVALID_PURCHASE_TOKEN = of(DEVELOPER_ERROR_CODE, "Invalid purchase token.");
    public static final BillingResult INTERNAL_ERROR = of(ERROR_CODE, "An internal error occurred.");
    /**
     * OK has an empty message, matching what debugMessage returns for a reply without one.
     */
    public static final BillingResult OK = of(OK_CODE, "");
    public static final BillingResult SERVICE_DISCONNECTED = of(SERVICE_DISCONNECTED_CODE, "Service connection is disconnected.");
    public static final BillingResult SERVICE_TIMEOUT = of(SERVICE_TIMEOUT_CODE, "Timeout communicating with service.");
    public static final BillingResult SUBSCRIPTIONS_NOT_SUPPORTED = of(FEATURE_NOT_SUPPORTED_CODE, "Client does not support subscriptions.");
    public static final BillingResult MULTI_ITEM_NOT_SUPPORTED = of(FEATURE_NOT_SUPPORTED_CODE, "Client does not support multi-item purchases.");
    public static final BillingResult OFFER_ID_TOKEN_NOT_SUPPORTED = of(FEATURE_NOT_SUPPORTED_CODE, "Client does not support offer_id_token.");
    public static final BillingResult PRODUCT_DETAILS_NOT_SUPPORTED = of(FEATURE_NOT_SUPPORTED_CODE, "Client does not support ProductDetails.");
    public static final BillingResult LISTENER_NOT_SET = of(DEVELOPER_ERROR_CODE, "Invalid billing client: the purchases updated listener is not set.");

    /** The bundle's RESPONSE_CODE; a missing bundle is an error (6), a missing code is OK (0). */
    public static int responseCode(Bundle bundle, String tag) {
        if (bundle == null) {
            Log.w(tag, "Unexpected null bundle received!");
            return ERROR_CODE;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return OK_CODE;
        }
        // Only an Integer is accepted. A code of another boxed type, e.g. a Long 0, is logged with
        // its class name and reported as 6, not as success.
        if (code instanceof Integer) {
            return (Integer) code;
        }
        Log.w(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return ERROR_CODE;
    }

    /** The bundle's DEBUG_MESSAGE, or "" when there is none. */
    public static String debugMessage(Bundle bundle, String tag) {
        if (bundle == null) {
            return "";
        }
        // Any non-null value is turned into text with toString, so a message of another type is
        // still reported rather than dropped.
        Object message = bundle.get("DEBUG_MESSAGE");
        return message == null ? "" : message.toString();
    }
}
