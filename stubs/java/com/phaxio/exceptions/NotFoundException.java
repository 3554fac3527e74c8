package com.phaxio.exceptions;

/** Stand-in for the fax provider's Java client (phaxio-java): raised on HTTP 404. */
public class NotFoundException extends PhaxioException {
    public NotFoundException(String message) {
        super(message);
    }

    public NotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
