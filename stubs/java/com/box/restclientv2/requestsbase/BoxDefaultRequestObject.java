// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): the options of one request.
package com.box.restclientv2.requestsbase;

public class BoxDefaultRequestObject {
    private final BoxRequestExtras extras = new BoxRequestExtras();

    public BoxRequestExtras getRequestExtras() {
        return extras;
    }
}
