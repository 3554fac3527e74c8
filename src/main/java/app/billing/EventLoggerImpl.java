package app.billing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.gms.internal.play_billing.zzgl;
import com.google.android.gms.internal.play_billing.zzhb;

/** Writes the billing client's call outcomes to the log, with the client's version and package. */
public final class EventLoggerImpl implements EventLogger {
    private final zzhb clientInfo;

    public EventLoggerImpl(Context context, zzhb clientInfo) {
        this.clientInfo = clientInfo;
    }

    @Override
    public void logSuccess(zzgl event) {
        Log.v("BillingLogger", clientInfo + " " + event);
    }

    @Override
    public void logFailure(zzgh event) {
        Log.w("BillingLogger", clientInfo + " " + event);
    }
}
