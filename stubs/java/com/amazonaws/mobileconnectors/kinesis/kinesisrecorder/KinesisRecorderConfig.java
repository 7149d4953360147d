/*
 * Stand-in for the AWS SDK's KinesisRecorderConfig (see AmazonKinesisClient).
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.ClientConfiguration;

public class KinesisRecorderConfig {
    private static final long DEFAULT_MAX_STORAGE_SIZE = 5 * 1024 * 1024;

    private final ClientConfiguration clientConfiguration;
    private long maxStorageSize = DEFAULT_MAX_STORAGE_SIZE;

    public KinesisRecorderConfig(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
    }

    public KinesisRecorderConfig withMaxStorageSize(long maxStorageSize) {
        this.maxStorageSize = maxStorageSize;
        return this;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    /**
     * Package-private in this stub, whereas the SDK's KinesisRecorderConfig makes this getter
     * public.
     */
    long getMaxStorageSize() {
        return maxStorageSize;
    }
}
