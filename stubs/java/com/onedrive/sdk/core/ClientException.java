// Stand-in for the OneDrive SDK (com.onedrive.sdk.core.ClientException): the error its calls report.
package com.onedrive.sdk.core;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
