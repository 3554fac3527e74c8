package com.google.android.gms.internal.play_billing;

/**
 * Stand-in for Play Billing's internal failure log event (play_billing.zzgh): the failure reason,
 * the call, and the result's response code and debug message.
 */
public final class zzgh {
    public final int reason;
    public final int apiType;
    public final int responseCode;
    public final String debugMessage;

    public zzgh(int reason, int apiType, int responseCode, String debugMessage) {
        this.reason = reason;
        this.apiType = apiType;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "failure{reason=" + reason + ", api=" + apiType + ", code=" + responseCode + ", " + debugMessage + "}";
    }
}
