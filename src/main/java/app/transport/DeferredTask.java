/*
 * Bundles two untyped arguments for deferred work and serves two roles. As a synchronization-guard
 * critical section, execute casts the arguments and calls one of three Uploader static methods
 * chosen by kind. As a Task continuation, then treats them as a Context and an Intent and calls
 * FcmBroadcastProcessor.d with the finished task. The argument types given at construction must
 * match the role the object is used in, or the casts throw.
 */
package app.transport;

import android.content.Context;
import android.content.Intent;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import java.util.Map;

public final class DeferredTask implements SynchronizationGuard.CriticalSection, Continuation {

    // Selects which uploader call execute() runs
    public final int kind;

    public final Object first;
    public final Object second;

    public DeferredTask(final Object first,
                        final Object second,
                        final int kind) {
        this.kind = kind;

        this.first = first;
        this.second = second;
    }

    @Override
    public Object execute() {
        switch (kind) {

            case 1: {
                Uploader uploader = (Uploader) first;
                TransportContext transportContext = (TransportContext) second;
                return Uploader.d(uploader, transportContext);
            }
            case 2: {
                Uploader uploader = (Uploader) first;
                Iterable iterable = (Iterable) second;
                return Uploader.g(uploader, iterable);
            }
            // Any kind other than 1 or 2, such as 0, takes the Map path.
            default: {
                Uploader uploader = (Uploader) first;
                Map map = (Map) second;
                return Uploader.c(uploader, map);
            }
        }
    }

    @Override
    public Object then(Task task) {
        Context context = (Context) first;
        Intent intent = (Intent) second;
        return FcmBroadcastProcessor.d(context, intent, task);
    }
}
