package com.phaxio.exceptions;

/** Stand-in for the fax provider's Java client (phaxio-java): raised on the server could not be reached. */
public class ApiConnectionException extends PhaxioException {
    public ApiConnectionException(String message) {
        super(message);
    }

    public ApiConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
