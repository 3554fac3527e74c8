/*
 * On the welcome screen, shows the DMA consent dialog once the consent library reports an EEA or
 * unknown request location. It does nothing for other locations or when the update fails.
 */
package app.callbacks;

import com.example.faxtest.Activity_Welcome;
import com.example.faxtest.MyApplication;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public final class WelcomeConsentListener implements ConsentInfoUpdateListener {

  public final Activity_Welcome welcome;
  public final ConsentInformation information;

  public WelcomeConsentListener(Activity_Welcome welcome, ConsentInformation information) {
    this.welcome = welcome;
    this.information = information;
  }

  @Override
  public void onConsentInfoUpdated(ConsentStatus consentStatus) {
    if (information.isRequestLocationInEeaOrUnknown()) {
      try {
        welcome.showDmaDialog();
        // The static flag is set only after showDmaDialog returns; an exception is logged and
        // leaves the flag unchanged.
        MyApplication.isDmaDialogShowing = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onFailedToUpdateConsentInfo(String s) {

  }
}
