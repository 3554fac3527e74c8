// Stand-in for the Microsoft account (MSA/Live) sign-in library: a failed sign-in.
package com.microsoft.services.msa;

public class LiveAuthException extends RuntimeException {
    public LiveAuthException(String message) {
        super(message);
    }
}
