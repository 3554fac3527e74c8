/*
 * Stand-in for the Google Mobile Ads consent SDK (ConsentInformation). No consent server is
 * reached: the user's region is a setting, the system property "faxapp.consent.eea" ("true" for
 * the EEA or an unknown region); unset, the user is outside the EEA. No consent has been given
 * here, so an update reports ConsentStatus.UNKNOWN.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    /** The setting that puts the user in the EEA (or an unknown region). */
    public static final String EEA_PROPERTY = "faxapp.consent.eea";

    private static ConsentInformation instance;

    private volatile boolean inEeaOrUnknown;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** Looks the region up and tells the listener on the main thread. */
    public void requestConsentInfoUpdate(final String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (publisherIds == null || publisherIds.length == 0) {
                    listener.onFailedToUpdateConsentInfo("No publisher ids given");
                    return;
                }
                inEeaOrUnknown = Boolean.parseBoolean(System.getProperty(EEA_PROPERTY, "false"));
                listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
            }
        });
    }

    /** Whether the last update placed the user in the EEA or an unknown region. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }
}
