// Stand-in for the Box SDK v2 (box-java-sdk-v2 / box-android-sdk-v2): file calls (GET <server>/2.0/files/{id}/content).
package com.box.boxjavalibv2.resourcemanagers;

import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.filetransfer.IFileTransferListener;
import com.box.restclientv2.exceptions.BoxRestException;
import com.box.restclientv2.requestsbase.BoxDefaultRequestObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class BoxFilesManager {
    private final BoxClient client;

    public BoxFilesManager(BoxClient client) {
        this.client = client;
    }

    /** Writes the file's content to destination, telling the listener on the calling thread. */
    public void downloadFile(String fileId, File destination, IFileTransferListener listener,
                             BoxDefaultRequestObject requestObject)
            throws BoxRestException, BoxServerException, AuthFatalFailureException {
        HttpURLConnection connection = client.open("/files/" + fileId + "/content", requestObject);
        try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
                if (listener != null) {
                    listener.onProgress(total);
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onIOException(e);
            }
            return;
        } finally {
            connection.disconnect();
        }
        if (listener != null) {
            listener.onComplete("ok");
        }
    }
}
