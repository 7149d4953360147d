package com.galdelia.aws;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;

/**
 * Stand-in for the SDK's sign-in, which is not rebuilt here: it hands the Kinesis client and
 * recorder anonymous credentials.
 */
public class CustomCredentialProvider implements AWSCredentialsProvider {

    @Override
    public AWSCredentials getCredentials() {
        return new AnonymousAWSCredentials();
    }

    @Override
    public void refresh() {
    }
}
