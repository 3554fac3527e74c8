package app.billing;

import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.gms.internal.play_billing.zzgl;

/** Where the billing client records the outcome of each call. */
public interface EventLogger {
    void logSuccess(zzgl event);

    void logFailure(zzgh event);
}
