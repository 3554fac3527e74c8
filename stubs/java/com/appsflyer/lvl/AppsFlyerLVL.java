package com.appsflyer.lvl;

import android.content.Context;

/**
 * Stand-in for AppsFlyer's licence-verification add-on (not served), which the served AppsFlyer
 * SDK loads at init. No licence server can be reached here: every check is refused.
 */
public final class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    private AppsFlyerLVL() {
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        // Answers at once and ignores nonce and context, where the library's check waits for a
        // licence server's reply.
        listener.onLvlFailure(new IllegalStateException("No licence server here"));
    }
}
