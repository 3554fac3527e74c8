package com.google.android.gms.internal.play_billing;

/**
 * Stand-in for Play Billing's internal client-info log record (play_billing.zzhb): the billing
 * library version and the app's package, attached to the client's log events.
 */
public final class zzhb {
    public final String libraryVersion;
    public final String packageName;

    zzhb(String libraryVersion, String packageName) {
        this.libraryVersion = libraryVersion;
        this.packageName = packageName;
    }

    /** A new builder. */
    public static zzha zzz() {
        return new zzha();
    }

    @Override
    public String toString() {
        return "client{version=" + libraryVersion + ", package=" + packageName + "}";
    }
}
