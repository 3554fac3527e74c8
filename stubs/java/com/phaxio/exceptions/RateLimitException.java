package com.phaxio.exceptions;

/** Stand-in for the fax provider's Java client (phaxio-java): raised on HTTP 429. */
public class RateLimitException extends PhaxioException {
    public RateLimitException(String message) {
        super(message);
    }

    public RateLimitException(String message, Throwable cause) {
        super(message, cause);
    }
}
