package com.phaxio;

import com.phaxio.repositories.FaxRepository;
import com.phaxio.repositories.PhoneNumberRepository;
import com.phaxio.repositories.PublicInfoRepository;

/**
 * Stand-in for the fax provider's Java client (phaxio-java): the client object callers take the
 * repositories from. Requests go to a base URL that is a setting: the system property
 * "faxapp.server" (default http://127.0.0.1:8765) unless the caller passes one. The REST shape is
 * in stubs/PROVIDER_API.md.
 */
public class Phaxio {
    public static final String SERVER_PROPERTY = "faxapp.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    public final FaxRepository fax;
    public final PhoneNumberRepository phoneNumber;
    public final PublicInfoRepository publicInfo;

    public Phaxio(String apiKey, String apiSecret) {
        this(apiKey, apiSecret, System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER));
    }

    public Phaxio(String apiKey, String apiSecret, String baseUrl) {
        RestClient client = new RestClient(apiKey, apiSecret, baseUrl);
        this.fax = new FaxRepository(client);
        this.phoneNumber = new PhoneNumberRepository(client);
        this.publicInfo = new PublicInfoRepository(client);
    }
}
