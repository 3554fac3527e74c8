/*
 * Passes a client-creation result on to a ClientCallback. On success it stores the ClientProvider
 * in OneDriveAuth.currentSession before it notifies the listener; on failure it logs the exception
 * and forwards it.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.onedrive.sdk.core.ClientException;

import app.callback.ClientCallback;
import app.onedrive.ClientProvider;

public final class OneDriveCallback extends ResultCallback<ClientProvider> {
    public final OneDriveAuth authenticator;
    public final ClientCallback listener;

    @Override
    public void onSuccess(ClientProvider result) {
        authenticator.currentSession.set(result);
        // The listener receives null, so it has to read the client from
        // authenticator.currentSession, which is already set at this point.
        listener.onSuccess(null);
    }

    @Override
    public void onFailure(ClientException exception) {
        Log.e("one drive Client", "" + exception.getMessage());
        listener.onFailure(exception);
    }

    public OneDriveCallback(OneDriveAuth authenticator, Context activity, ClientCallback listener){
        this.authenticator=authenticator;
        this.listener=listener;
    }
}
