package com.phaxio.repositories;

import com.phaxio.RestClient;

/** Stand-in for the fax provider's Java client (phaxio-java): public (account-free) lookups. */
public class PublicInfoRepository {
    public final AreaCodeRepository areaCode;

    public PublicInfoRepository(RestClient client) {
        this.areaCode = new AreaCodeRepository(client);
    }
}
