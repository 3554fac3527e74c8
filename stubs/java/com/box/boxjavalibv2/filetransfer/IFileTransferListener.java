// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): told how a download goes.
package com.box.boxjavalibv2.filetransfer;

import java.io.IOException;

public interface IFileTransferListener {
    void onComplete(String status);

    void onCanceled();

    void onProgress(long bytesTransferred);

    void onIOException(IOException e);
}
