/*
 * Runs each dispatched task on a cached thread pool and posts success and failure callbacks to a
 * Handler bound to the main looper. Callbacks therefore always run on the main thread, in the
 * order they were posted, and failures are also logged.
 */
package executors;

import android.os.Handler;
import android.os.Looper;

import app.callback.ClientCallback;
import app.logging.Logger;

import com.onedrive.sdk.core.ClientException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work on a thread pool; results and errors posted to the main looper.
 */
public final class ResultDispatcher implements ClientHolder {
    public final Logger logger;
    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones; nothing here shuts
     * it down.
     */
    public final ExecutorService background = Executors.newCachedThreadPool();
    public final Handler main = new Handler(Looper.getMainLooper());

    public ResultDispatcher(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void dispatch(Runnable task) {
        background.execute(task);
    }

    @Override
    public void deliverResult(final Object result, final ClientCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void deliverError(final ClientException error, final ClientCallback callback) {
        // Logged on the calling thread before the callback is queued.
        logger.error("OneDrive call failed", error);
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }
}
