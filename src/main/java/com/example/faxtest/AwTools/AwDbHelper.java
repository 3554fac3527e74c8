/*
 * Builds one DynamoDB client per helper and hands it out, with credentials obtained through
 * Cognito from a configurable server. The first call to ddb() or validateCredentials() creates the
 * client in initClients(). That method decrypts the identity pool id and the role ARNs from app
 * settings and builds a caching credentials provider that calls the server's Cognito and STS
 * paths. Later calls reuse the stored client.
 */
package com.example.faxtest.AwTools;

import android.content.Context;
import android.util.Base64;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClient;
import com.phaxio.tool.Tools;

import app.model.AwsRegions;

import app.util.AppUtils;

public class AwDbHelper {
    /**
     * Base address of the cloud server (a setting). DynamoDB requests go to its /ddb path, and the
     * credentials provider's Cognito Identity and STS requests to /cognito and /sts.
     */
    public static final String SERVER_PROPERTY = "faxapp.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    /**
     * Anonymous credentials leave these requests unsigned, since the provider calls them before it
     * holds credentials of its own. The property is read on each call, so a change affects only
     * clients built afterwards.
     */
    public static AmazonCognitoIdentityClient cognitoClient() {
        AmazonCognitoIdentityClient client = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
        client.setEndpoint(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + "/cognito");
        return client;
    }

    public static AWSSecurityTokenServiceClient stsClient() {
        AWSSecurityTokenServiceClient client = new AWSSecurityTokenServiceClient(new AnonymousAWSCredentials());
        client.setEndpoint(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + "/sts");
        return client;
    }

    /**
     * Stays null until the first ddb() or validateCredentials() call; after that, the same client
     * is returned for the life of this helper.
     */
    private AmazonDynamoDBClient ddb = null;
    private Context context;

    public AwDbHelper(Context context) {
        this.context = context;
    }


    private void initClients(String cognitoid) {
        String AWS_ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";

        String IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";
        String AWS_UNAUTH_ROLE = "YOUR_UNAUTH_ROLE_ARN";
        String AWS_AUTH_ROLE = "YOUR_AUTH_ROLE_ARN";


        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                AWS_ACCOUNT_ID,
                IDENTITY_POOL_ID,
                AWS_UNAUTH_ROLE,
                AWS_AUTH_ROLE,
                AwsRegions.defaultRegion);

        // Credentials use AwsRegions.defaultRegion, but the client is pinned to US_EAST_1; the two
        // can differ.
        ddb = new AmazonDynamoDBClient(credentialsProvider);

        ddb.setRegion(Region.getRegion(Regions.US_EAST_1));

    }


    public AmazonDynamoDBClient ddb() {
        validateCredentials();
        return ddb;
    }


    public void validateCredentials() {
        if (ddb == null) {
            initClients();
        }
    }


    /**
     * Returns true when the error code is one of the listed signing, token, access, validation or
     * server codes, and prints the exception either way; ddb is left unchanged. The error code
     * must be non-null, or the first equals call throws.
     */
    public boolean wipeCredentialsOnAuthError(AmazonServiceException ex) {
        System.out.println("Error, wipeCredentialsOnAuthError called" + ex);
        return ex.getErrorCode().equals("IncompleteSignature") ||ex.getErrorCode().equals("InternalFailure")||
                ex.getErrorCode().equals("InvalidClientTokenId")||ex.getErrorCode().equals("OptInRequired")||
                ex.getErrorCode().equals("RequestExpired")||ex.getErrorCode().equals("ServiceUnavailable") ||
                ex.getErrorCode().equals("AccessDeniedException")||ex.getErrorCode().equals("IncompleteSignatureException")||
                ex.getErrorCode().equals("MissingAuthenticationTokenException")||ex.getErrorCode().equals("ValidationException")||
                ex.getErrorCode().equals("InternalFailure")||ex.getErrorCode().equals("InternalServerError");
    }




    private void initClients() {
        String AWS_ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";

        // Pool id and role ARNs are stored encrypted and decrypted with AES here
        String IDENTITY_POOL_ID = Tools.turnStr(AppUtils.getAcceptValue(context),"AES", Base64.decode(AppUtils.getGiveValue(context),Base64.DEFAULT));
        String AWS_UNAUTH_ROLE = Tools.turnStr(AppUtils.getAccept1Value(context),"AES", Base64.decode(AppUtils.getGive1Value(context),Base64.DEFAULT));
        String AWS_AUTH_ROLE = Tools.turnStr(AppUtils.getAccept2Value(context),"AES", Base64.decode(AppUtils.getGive2Value(context),Base64.DEFAULT));


        // Passing cognitoClient() and stsClient() sends the provider's identity and token calls to
        // the configured server instead of the public regional endpoints.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                AWS_ACCOUNT_ID,
                IDENTITY_POOL_ID,
                AWS_UNAUTH_ROLE,
                AWS_AUTH_ROLE,
                cognitoClient(), stsClient());

        ddb = new AmazonDynamoDBClient(credentialsProvider);

        // setEndpoint runs after setRegion so the explicit server address replaces the regional
        // endpoint that setRegion chose; in the reverse order, requests would go to the regional
        // endpoint.
        ddb.setRegion(Region.getRegion(Regions.US_EAST_1));
        ddb.setEndpoint(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + "/ddb");

    }
}
