/*
 * Stand-in for the AWS SDK's StaticPartitionKeyGenerator (see AmazonKinesisClient): every record
 * gets the same partition key.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

public class StaticPartitionKeyGenerator {
    private final String partitionKey;

    public StaticPartitionKeyGenerator(String partitionKey) {
        this.partitionKey = partitionKey;
    }

    public String getPartitionKey(String streamName) {
        return partitionKey;
    }
}
