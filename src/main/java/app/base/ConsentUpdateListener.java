/*
 * When consent info refreshes, shows the DMA dialog on MenuActivity if the request is in the EEA
 * or its location is unknown. The static MyApplication.isDmaDialogShowing flag stops it from being
 * shown again while the flag stays set.
 */
package app.base;

import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.MenuActivity;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public final class ConsentUpdateListener implements ConsentInfoUpdateListener {
    public final MenuActivity activity;
    public final ConsentInformation consentInfo;
    @Override
    public final void onConsentInfoUpdated(ConsentStatus consentStatus) {
        if (consentInfo.isRequestLocationInEeaOrUnknown() && !MyApplication.isDmaDialogShowing) {
            try {
                activity.showDmaDialog();
                // The flag is set only after showDmaDialog returns, so a throw leaves it false and
                // a later update can try again.
                MyApplication.isDmaDialogShowing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onFailedToUpdateConsentInfo(String errorDescription) {
    }

// Constructor
    public ConsentUpdateListener(final MenuActivity activity_, final ConsentInformation consentInfo_) {
       activity = activity_;
       consentInfo = consentInfo_;
    }
}
