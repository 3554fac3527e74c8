package com.phaxio.exceptions;

/** Stand-in for the fax provider's Java client (phaxio-java): raised on HTTP 422 or a reply with success false. */
public class InvalidRequestException extends PhaxioException {
    public InvalidRequestException(String message) {
        super(message);
    }

    public InvalidRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
