/*
 * Reacts to a consent status update in SendFaxActivity. It shows the consent dialog when the
 * request location is in the EEA or unknown and the shared static flag on MyApplication is still
 * unset. Setting that flag keeps later updates from opening a second dialog.
 */
package app.base;

import com.example.faxtest.MyApplication;
import com.example.faxtest.activity.SendFaxActivity;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public final class ConsentUpdateListener2 implements ConsentInfoUpdateListener {
    public final SendFaxActivity activity;
    public final ConsentInformation consentInfo;

    @Override
    public final void onConsentInfoUpdated(ConsentStatus consentStatus) {
        if (consentInfo.isRequestLocationInEeaOrUnknown() && !MyApplication.isDmaDialogShowing) {
            try {
                activity.showConsentDialog();
                // The flag is set only after the dialog call returns, so if showing it throws, the
                // flag stays false and a later update can try again.
                MyApplication.isDmaDialogShowing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onFailedToUpdateConsentInfo(String str) {
    }

    public ConsentUpdateListener2(SendFaxActivity sendFaxActivity, ConsentInformation consentInformation) {
        this.activity = sendFaxActivity;
        this.consentInfo = consentInformation;
    }
}
