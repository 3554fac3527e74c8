/*
 * Runs the blocking login for a builder, then routes the outcome through the builder's client
 * executors: the provider on success, or the ClientException on failure.
 */
package app.onedrive;

import android.app.Activity;

import app.callback.ClientCallback;
import app.onedrive.DriveClientImpl.ClientBuilder;

import executors.ClientHolder;
import executors.ResultDispatcher;

import com.onedrive.sdk.core.ClientException;

public final class LoginTask implements Runnable {

    public final ClientCallback callback;
    public final Activity activity;
    public final ClientBuilder builder;

    public LoginTask(final ClientBuilder builder,
                     final Activity activity,
                     final ClientCallback callback) {

        this.builder = builder;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ClientBuilder builder = this.builder;
        // The executors are set by configure, so configure must run before this task, and the
        // holder must be a ResultDispatcher for the casts below.
        final ClientHolder holder = builder.client.executors;
        try {
            final ClientProvider client = ClientBuilder.login(builder, activity);
            ((ResultDispatcher) holder).deliverResult(client, callback);
        } catch (ClientException error) {
            ((ResultDispatcher) holder).deliverError(error, callback);
        }
    }
}
