package com.phaxio.resources;

import com.phaxio.RestClient;

import java.util.Collections;

/**
 * Stand-in for the fax provider's Java client (phaxio-java): a fax's file, the PDF or a
 * thumbnail (GET /v2/faxes/{id}/file, with ?thumbnail=s for a small JPEG).
 */
public class FaxFile {
    private final RestClient client;
    private final int faxId;
    private final String thumbnail;

    FaxFile(RestClient client, int faxId, String thumbnail) {
        this.client = client;
        this.faxId = faxId;
        this.thumbnail = thumbnail;
    }

    public FaxFile smallJpeg() {
        return new FaxFile(client, faxId, "s");
    }

    /** Downloads the file to the given path (parent folders are created). */
    public void toFile(String path) {
        client.download("/v2/faxes/" + faxId + "/file",
                thumbnail == null ? null : Collections.singletonMap("thumbnail", thumbnail), path);
    }
}
