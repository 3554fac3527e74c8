/*
 * Contract for running a task in the background and handing either its result or a ClientException
 * back to a ClientCallback.
 */
package executors;

import app.callback.ClientCallback;

import com.onedrive.sdk.core.ClientException;

/**
 * Runs OneDrive work off the main thread and hands its outcome back on the main thread.
 */
public interface ClientHolder {
    void dispatch(Runnable task);

    void deliverResult(Object result, ClientCallback callback);

    void deliverError(ClientException error, ClientCallback callback);
}
