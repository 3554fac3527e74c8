package com.google.android.gms.internal.play_billing;

/** Stand-in for Play Billing's internal builder of the client-info record (play_billing.zzha). */
public final class zzha {
    private String libraryVersion;
    private String packageName;

    zzha() {
    }

    /** Sets the library version. */
    public zzha zzj(String version) {
        this.libraryVersion = version;
        return this;
    }

    /** Sets the package name. */
    public zzha zzi(String packageName) {
        this.packageName = packageName;
        return this;
    }

    /** Builds the record. */
    public zzhb zzc() {
        return new zzhb(libraryVersion, packageName);
    }
}
