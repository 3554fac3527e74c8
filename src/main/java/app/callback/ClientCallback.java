/*
 * Success gets the typed result, and failure gets the SDK's ClientException.
 */
package app.callback;

import com.onedrive.sdk.core.ClientException;

/**
 * The outcome of a OneDrive call, delivered on the main thread.
 */
public interface ClientCallback<T> {
    void onSuccess(T result);

    void onFailure(ClientException exception);
}
