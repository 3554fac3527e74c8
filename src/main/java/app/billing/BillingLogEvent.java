/*
 * Immutable record of a logged billing call. toString prints a success as success{api=N} and a
 * failure with all its fields, e.g. failure{reason=2, api=3, code=6, An internal error occurred.}.
 */
package app.billing;

/**
 * A logged outcome of a billing client call: the call (api type), and for a failure the reason
 * and the result's response code and debug message.
 */
public final class BillingLogEvent {
    /**
     * When true, toString ignores reason, responseCode and debugMessage.
     */
    public final boolean success;
    public final int reason;
    public final int apiType;
    public final int responseCode;
    public final String debugMessage;

    public BillingLogEvent(boolean success, int reason, int apiType, int responseCode, String debugMessage) {
        this.success = success;
        this.reason = reason;
        this.apiType = apiType;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return success ? "success{api=" + apiType + "}"
                : "failure{reason=" + reason + ", api=" + apiType + ", code=" + responseCode + ", " + debugMessage + "}";
    }
}
