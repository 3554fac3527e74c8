package com.google.android.gms.internal.play_billing;

/**
 * Stand-in for Play Billing's internal success log event (play_billing.zzgl): which call
 * succeeded.
 */
public final class zzgl {
    public final int apiType;

    public zzgl(int apiType) {
        this.apiType = apiType;
    }

    @Override
    public String toString() {
        return "success{api=" + apiType + "}";
    }
}
