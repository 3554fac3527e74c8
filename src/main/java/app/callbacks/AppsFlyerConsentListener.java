/*
 * Once the consent library reports the user's consent information, initialises the AppsFlyer SDK
 * and picks its consent mode from the request location and two stored preferences. It records the
 * region result in the static MyApplication.isDmaRegion flag.
 */
package app.callbacks;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.example.faxtest.MyApplication;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public final class AppsFlyerConsentListener implements ConsentInfoUpdateListener {

  public final MyApplication application;
  public final ConsentInformation information;

  public AppsFlyerConsentListener(MyApplication application, ConsentInformation information) {
    this.application = application;
    this.information = information;
  }

  @Override
  public void onConsentInfoUpdated(ConsentStatus consentStatus) {
    AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
    // Initialisation happens on every successful update, but tracking only begins at a start call.
    // In the EEA-or-unknown case with no earlier DMA prompt, no start happens here.
    appsFlyerLib.init("YOUR_APPSFLYER_DEV_KEY", null, application);
    if (information.isRequestLocationInEeaOrUnknown()) {
      MyApplication.isDmaRegion = true;
      if (application.preferences.getBoolean("has_show_dma", false)) {
        // Both consent flags follow the single stored choice, so a missing "dma_allow" key counts
        // as refusal.
        if (application.preferences.getBoolean("dma_allow", false)) {
          AppsFlyerConsent appsFlyerConsent = AppsFlyerConsent.forGDPRUser(true, true);
          appsFlyerLib.setConsentData(appsFlyerConsent);
        } else {
          AppsFlyerConsent appsFlyerConsent = AppsFlyerConsent.forGDPRUser(false, false);
          appsFlyerLib.setConsentData(appsFlyerConsent);
        }
        appsFlyerLib.start(application);
      }
    } else {
      MyApplication.isDmaRegion = false;
      AppsFlyerConsent appsFlyerConsent = AppsFlyerConsent.forNonGDPRUser();
      appsFlyerLib.setConsentData(appsFlyerConsent);
      appsFlyerLib.start(application);
    }
  }

  @Override
  public void onFailedToUpdateConsentInfo(String s) {

  }
}
