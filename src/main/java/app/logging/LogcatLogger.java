/*
 * Writes messages to Android logcat, tagging each with the calling class's simple name, method and
 * line number taken from the current thread's stack trace; debug messages appear only when
 * loggingLevel is 2, while error messages are written at every level.
 */
package app.logging;

import android.util.Log;

public final class LogcatLogger implements Logger {
    public int loggingLevel = 1;

    public final String callerTag() {
        try {
            // Frame 4 is read as the caller of debug or error, so callerTag must be called
            // directly from those methods; an extra wrapper layer would shift the tag to the wrong
            // frame.
            final String fullClassName = Thread.currentThread().getStackTrace()[4].getClassName();
            String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);

            final int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
            final String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();

            return className + "[" + methodName + "] - " + lineNumber;
        } catch (Exception e) {
            Log.e("DefaultLogger", e.getMessage());
            return null;
        }
    }

	@Override
	public final void debug(String message) {
		// Levels: 1 error, 2 debug; debug output appears only at level 2.
		if (loggingLevel - 1 == 1) {
			Log.d(callerTag(), message);
		}
	}

	@Override
	public final void error(String message, Throwable throwable) {
		switch (loggingLevel - 1) {
			case 1:
				break;
			case 0:
				break;
		}
		Log.e(callerTag(), message, throwable);
	}


}
