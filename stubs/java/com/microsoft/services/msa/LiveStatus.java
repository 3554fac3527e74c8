// Stand-in for the Microsoft account (MSA/Live) sign-in library: the outcome of a sign-in.
package com.microsoft.services.msa;

public enum LiveStatus {
    UNKNOWN, CONNECTED, NOT_CONNECTED
}
