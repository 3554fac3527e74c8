package com.phaxio.exceptions;

/**
 * Stand-in for the fax provider's Java client (phaxio-java): base of the errors the client
 * raises. Unchecked, so callers may catch it or let it pass.
 */
public class PhaxioException extends RuntimeException {
    public PhaxioException(String message) {
        super(message);
    }

    public PhaxioException(String message, Throwable cause) {
        super(message, cause);
    }
}
