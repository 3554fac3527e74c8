/*
 * Copies a stream in 32 KB chunks while reporting progress through an ImageLoadTask, and may stop
 * early when that task is detached or outdated. copyWithProgress returns true only when the input
 * ends, after flushing the output, and false when checkProgress asks it to stop. It closes neither
 * stream. closeQuietly closes a stream and ignores any exception. ProgressCallback is an empty
 * marker that checkProgress casts to ImageLoadTask when it is non-null.
 */
package imaging;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import loading.ImageLoadTask;
import loading.ProgressUpdateRunnable;

public final class StreamCopier {
    public static boolean copyWithProgress(InputStream inputStream, OutputStream outputStream, ProgressCallback progressCallback) throws IOException {
        int bytesWritten = 0;
        // available() is only an estimate and may be 0. In that case 512000 is used as the total,
        // so 256000 bytes copied count as 50%.
        int contentLength = inputStream.available();
        if (0 >= contentLength) {
            contentLength = 512000;
        }
        byte[] data = new byte[32768];
        // The check before the first read reports 0 and can abort before any byte is written.
        if (checkProgress(progressCallback, 0, contentLength)) {
            return false;
        }
        do {
            int read = inputStream.read(data, 0, data.length);
            if (read == -1) {
                outputStream.flush();
                return true;
            }
            outputStream.write(data, 0, read);
            bytesWritten += read;
        } while (!checkProgress(progressCallback, bytesWritten, contentLength));
        return false;
    }

    // Returns true when copying should stop: the task can no longer report progress and less than 75% is done
    public static boolean checkProgress(ProgressCallback progressCallback, int downloaded, int updateInterval) {
        if (progressCallback != null) {
            ImageLoadTask task = (ImageLoadTask) progressCallback;
            boolean proceed;
            // With forceComplete set, the copy runs to the end without posting progress updates.
            if (!task.forceComplete) {
                if (!task.isDetached() && !task.isOutdated()) {
                    if (task.progressListener != null) {
                        ImageLoadTask.runTask(new ProgressUpdateRunnable(task, downloaded, updateInterval), false, task.handler, task.engine);
                    }
                    proceed = true;
                } else {
                    proceed = false;
                }
            } else {
                proceed = true;
            }
            // Example with total 512000: at 400000 bytes, 400000*100/512000 = 78, so a stale task
            // still finishes. At 300000 bytes the ratio is 58 and the copy stops.
            if (!proceed && downloaded * 100 / updateInterval < 75) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception from close is swallowed, and a null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public interface ProgressCallback {
    }
}
