/*
 * Two-method logging abstraction: plain debug text, and errors with their cause.
 */
package app.logging;

/**
 * Log sink of the OneDrive plumbing.
 */
public interface Logger {
    void debug(String message);

    void error(String message, Throwable throwable);
}
