// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): no signed-in Box account.
package com.box.boxjavalibv2.exceptions;

public class AuthFatalFailureException extends Exception {
    public AuthFatalFailureException(String message) {
        super(message);
    }
}
