/*
 * Stand-in for the AWS SDK's KinesisRecorder (see AmazonKinesisClient for where streams live).
 * Saved records wait in <directory>/records, one line each ("stream<TAB>data"), as long as they
 * fit in the maximum storage size; submitAllRecords sends each stream's records and keeps only
 * those whose delivery failed, then throws if any failed.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.kinesis.AmazonKinesisClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class KinesisRecorder {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File recordsFile;
    private final KinesisRecorderConfig config;
    private final CustomKinesisStreamRecordSender sender;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider,
                           KinesisRecorderConfig config) {
        this(directory, config, defaultSender(region, credentialsProvider, config));
    }

    KinesisRecorder(File directory, KinesisRecorderConfig config, CustomKinesisStreamRecordSender sender) {
        directory.mkdirs();
        this.recordsFile = new File(directory, "records");
        this.config = config;
        this.sender = sender;
    }

    private static CustomKinesisStreamRecordSender defaultSender(Regions region, AWSCredentialsProvider credentialsProvider,
                                                                 KinesisRecorderConfig config) {
        AmazonKinesisClient client = new AmazonKinesisClient(credentialsProvider, config.getClientConfiguration());
        client.setRegion(Region.getRegion(region));
        return new CustomKinesisStreamRecordSender(client, KinesisRecorder.class.getName(),
                new StaticPartitionKeyGenerator(UUID.randomUUID().toString()));
    }

    /**
     * Keeps the record on disk; a record that does not fit in the storage left is dropped.
     */
    public synchronized void saveRecord(String data, String streamName) {
        String line = streamName + "\t" + data + "\n";
        if (recordsFile.length() + line.getBytes(UTF8).length > config.getMaxStorageSize()) {
            return;
        }
        try {
            write(line, true);
        } catch (IOException e) {
            throw new AmazonClientException("cannot save the record", e);
        }
    }

    public synchronized void submitAllRecords() {
        Map<String, List<String>> streams = new LinkedHashMap<String, List<String>>();
        try {
            if (recordsFile.exists()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(recordsFile), UTF8));
                String line;
                while ((line = reader.readLine()) != null) {
                    int tab = line.indexOf('\t');
                    String stream = line.substring(0, tab);
                    if (!streams.containsKey(stream)) {
                        streams.put(stream, new ArrayList<String>());
                    }
                    streams.get(stream).add(line.substring(tab + 1));
                }
                reader.close();
            }
        } catch (IOException e) {
            throw new AmazonClientException("cannot read the saved records", e);
        }
        StringBuilder left = new StringBuilder();
        AmazonClientException failure = null;
        for (Map.Entry<String, List<String>> stream : streams.entrySet()) {
            try {
                sender.send(stream.getKey(), stream.getValue());
            } catch (AmazonClientException e) {
                failure = e;
                for (String data : stream.getValue()) {
                    left.append(stream.getKey()).append('\t').append(data).append('\n');
                }
            }
        }
        try {
            write(left.toString(), false);
        } catch (IOException e) {
            throw new AmazonClientException("cannot keep the unsent records", e);
        }
        if (failure != null) {
            throw failure;
        }
    }

    private void write(String text, boolean append) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(recordsFile, append), UTF8);
        writer.write(text);
        writer.close();
    }
}
