/*
 * Stand-in for the Kinesis client of the AWS SDK for Android (its artifact is not served here).
 * Only the members the event log uses. A "stream" is a file on this machine: records are appended
 * to <dir>/<stream name>, one line each, "partition key<TAB>data", where <dir> is the system
 * property "kinesis.stream.dir" (default: <java.io.tmpdir>/kinesis-streams).
 */
package com.amazonaws.services.kinesis;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

public class AmazonKinesisClient {
    public static final String STREAM_DIR_PROPERTY = "kinesis.stream.dir";

    private final AWSCredentialsProvider credentialsProvider;

    public AmazonKinesisClient(AWSCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        this.credentialsProvider = credentialsProvider;
    }

    /**
     * Streams live on this machine whatever the region.
     */
    public void setRegion(Region region) {
    }

    public static File streamDir() {
        return new File(System.getProperty(STREAM_DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "kinesis-streams").getPath()));
    }

    /**
     * Delivers the records to the stream, all or none.
     */
    public void putRecords(String streamName, String partitionKey, List<String> records) {
        if (streamName == null || streamName.isEmpty()) {
            throw new AmazonClientException("no stream name");
        }
        credentialsProvider.getCredentials();
        File dir = streamDir();
        StringBuilder lines = new StringBuilder();
        for (String record : records) {
            lines.append(partitionKey).append('\t').append(record).append('\n');
        }
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, streamName), true), "UTF-8");
            writer.write(lines.toString());
            writer.close();
        } catch (IOException e) {
            throw new AmazonClientException("delivery to stream " + streamName + " failed", e);
        }
    }
}
