/*
 * Stand-in for the AWS SDK's record sender (see AmazonKinesisClient): sends a stream's records
 * through the client with the generator's partition key.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.services.kinesis.AmazonKinesisClient;

import java.util.List;

public class CustomKinesisStreamRecordSender {
    private final AmazonKinesisClient client;
    private final StaticPartitionKeyGenerator partitionKeyGenerator;

    public CustomKinesisStreamRecordSender(AmazonKinesisClient client, String userAgent,
                                           StaticPartitionKeyGenerator partitionKeyGenerator) {
        this.client = client;
        this.partitionKeyGenerator = partitionKeyGenerator;
    }

    void send(String streamName, List<String> records) {
        client.putRecords(streamName, partitionKeyGenerator.getPartitionKey(streamName), records);
    }
}
