/*
 * Builds a Cognito caching credentials provider from three values decrypted from app settings, and
 * records identity changes in shared preferences. When an account email is stored, it attaches a
 * Google ID token as a login, stores the token and identity id, and creates the sync manager. Once
 * the sync manager exists, initialize does nothing. getSyncManager throws until initialize has
 * completed that sign-in path.
 */
package app.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.IdentityChangedListener;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.regions.Regions;
import com.example.faxtest.AwTools.AwDbHelper;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.phaxio.tool.Tools;

import app.util.AppUtils;

import java.io.IOException;
import java.util.HashMap;

import app.model.AwsRegions;

public final class CloudIdentityManager {

    public CognitoSyncManager syncManager = null;
    public CognitoCachingCredentialsProvider credentialsProvider = null;
    public SharedPreferences prefs;

    public final CognitoSyncManager getSyncManager() {
        if (syncManager == null) {
            throw new IllegalStateException("CognitoSyncClientManager not initialized yet");
        }
        return syncManager;
    }

    public final void initialize(Context context) throws GoogleAuthException {
        String token;

        // Returning here keeps a repeated call from rebuilding the provider and the manager.
        if (syncManager != null)
            return;

        prefs = context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE);

        // Decrypt the stored credential settings
        String accessKey = Tools.turnStr(AppUtils.getAcceptValue(context), "AES", Base64.decode(
                AppUtils.getGiveValue(context), Base64.DEFAULT));
        String secretKey = Tools.turnStr(AppUtils.getAccept1Value(context), "AES", Base64.decode(
                AppUtils.getGive1Value(context), Base64.DEFAULT));
        String session = Tools.turnStr(AppUtils.getAccept2Value(context), "AES", Base64.decode(
                AppUtils.getGive2Value(context), Base64.DEFAULT));


        final Regions region = AwsRegions.defaultRegion;
        credentialsProvider = new CognitoCachingCredentialsProvider(context,
                "YOUR_AWS_ACCOUNT_ID", accessKey, secretKey, session, AwDbHelper.cognitoClient(), AwDbHelper.stsClient());
        // The provider calls this listener on identity changes, and it saves the new id under
        // "newIdentityId" with a synchronous commit.
        credentialsProvider.registerIdentityChangedListener(new IdentityChangedListener() {
            @Override
            public void identityChanged(String oldIdentityId, final String newIdentityId) {
                prefs.edit().putString("newIdentityId", newIdentityId).commit();
            }
        });

        final String email = prefs.getString("account", "");

        // With no stored account the method ends without a sync manager, so getSyncManager keeps
        // throwing.
        if (!email.equals("")) {


            try {

                String SCOPES = "audience:server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                // GoogleAuthException from getToken reaches the caller, while an IOException is
                // only printed below; either way syncManager stays null.
                token = GoogleAuthUtil.getToken(context, email, SCOPES);

                final HashMap<String, String> logins = new HashMap<String, String>();
                logins.put("accounts.google.com", token);
                prefs.edit().putString("token", token).commit();
                credentialsProvider.setLogins(logins);


                // This is called after setLogins, so the Google login is already on the provider
                // when the identity id is fetched and stored.
                String id = credentialsProvider.getIdentityId();
                prefs.edit().putString("IdentityId", id).commit();

                // syncManager is assigned last, so if any earlier step throws it stays null and a
                // later initialize call runs again.
                syncManager = new CognitoSyncManager(context,region, credentialsProvider);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
