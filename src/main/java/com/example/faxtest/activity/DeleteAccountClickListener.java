/*
 * Deletes the signed-in user's account after the user confirms in a dialog. On the UI thread it
 * shows a progress dialog and starts a Google sign-out, then hands the rest to the activity's
 * executor. The background job releases the fax number, deletes the remote user data, removes the
 * Cognito datasets and cached credentials, and finally wipes the local tables and preferences. It
 * talks to the settings activity only through that activity's public fields, and reports success
 * by posting message 1001 to its handler.
 */
package com.example.faxtest.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.DatasetMetadata;
import com.appxy.tinyfax.R;
import com.example.faxtest.AwTools.AwDbUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import app.base.CognitoSyncCallback;
import container.AppContainer;
import app.db.FaxDao;
import app.identity.CloudIdentityManager;
import app.util.AppUtils;

import java.util.HashMap;

public final class DeleteAccountClickListener implements DialogInterface.OnClickListener {
    private final NewSettingActivity settingsActivity;

    public DeleteAccountClickListener(NewSettingActivity settingsActivity){
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The stored identity is read again on every click; with none there is nothing to delete,
        // so the click does nothing and no progress dialog appears.
        settingsActivity.identityId =
                settingsActivity.prefs.getString("IdentityId", "");
        if (TextUtils.isEmpty(settingsActivity.identityId)) {
            return;
        }

        // The dialog is kept on the activity so the failure branch below can dismiss it from the
        // UI thread.
        settingsActivity.deleteProgressDialog = ProgressDialog.show(settingsActivity,
                null,
                settingsActivity.getResources().getString(R.string.deleting));
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(settingsActivity,
                gso);
        // Sign-out is started but not awaited, so deletion goes ahead whatever its result.
        mGoogleSignInClient.signOut();

        settingsActivity.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Everything from here runs on the executor because the database, network and sync
                // calls block.
                String fax_number =  FaxDao.getFaxNumber(settingsActivity.database,
                        settingsActivity.identityId) ;
                if (!TextUtils.isEmpty(fax_number)) {
                    // A number equal to this literal is never released; a failed release is only
                    // logged, so deletion still continues.
                    if (!"12015550100".equals(fax_number)){
                        try {
                            AppContainer.getInstance(settingsActivity).phoneNumber.
                                    releasePhoneNumber(fax_number, new HashMap<>());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Network time, not device time, is the deletion timestamp passed to the remote
                // delete.
                long deleteAt = AppUtils.getNetworkTimeMillis();
                try {
                    // If the remote delete throws, the dialog is closed and the job returns before
                    // Cognito data, local tables or preferences are touched, so the account is
                    // left as it was locally.
                    AwDbUtils.deleteAllUserDate(settingsActivity, settingsActivity.identityId, deleteAt);
                } catch (Exception e) {
                    e.printStackTrace();
                    settingsActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (settingsActivity.deleteProgressDialog != null) {
                                settingsActivity.deleteProgressDialog.dismiss();
                            }
                        }
                    });
                    return;
                }
                // delete the synced Cognito datasets and the cached credentials
                try {
                    CloudIdentityManager identityManager = new CloudIdentityManager();
                    identityManager.initialize(settingsActivity);
                    CognitoSyncManager syncManager = identityManager.getSyncManager();
                    syncManager.refreshDatasetMetadata();
                    // Each dataset is marked deleted and then synchronized so the deletion reaches
                    // the server; an exception stops the loop but is only logged, and local
                    // cleanup still runs.
                    for (DatasetMetadata metadata : syncManager.listDatasets()) {
                        Dataset dataset = syncManager.openOrCreateDataset(metadata.getDatasetName());
                        dataset.delete();
                        dataset.synchronize(new CognitoSyncCallback());
                    }
                    CognitoCachingCredentialsProvider credentialsProvider = identityManager.credentialsProvider;
                    if (credentialsProvider != null) {
                        credentialsProvider.clearCredentials();
                        identityManager.credentialsProvider.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Local cleanup runs only after the remote delete succeeded; commit() writes
                // synchronously, so IdentityId is already gone when message 1001 is posted.
                FaxDao.clearAllTables(settingsActivity.database);
                settingsActivity.prefs.edit().clear().commit();
                settingsActivity.messageHandler.sendEmptyMessage(1001);
            }
        });


    }//end of onClick
}
