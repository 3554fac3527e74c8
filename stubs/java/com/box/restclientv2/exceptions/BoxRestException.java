// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): a request that could not be sent or read.
package com.box.restclientv2.exceptions;

public class BoxRestException extends Exception {
    public BoxRestException(Throwable cause) {
        super(cause);
    }
}
