package com.phaxio.exceptions;

/** Stand-in for the fax provider's Java client (phaxio-java): raised on any other HTTP error. */
public class ServerException extends PhaxioException {
    public ServerException(String message) {
        super(message);
    }

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
