// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): an error answer of the Box server.
package com.box.boxjavalibv2.exceptions;

public class BoxServerException extends Exception {
    private final int statusCode;

    public BoxServerException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
