package com.phaxio.exceptions;

/** Stand-in for the fax provider's Java client (phaxio-java): raised on HTTP 401. */
public class AuthenticationException extends PhaxioException {
    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
