/*
 * Stand-in for the AWS SDK's recorder factory (see AmazonKinesisClient).
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import java.io.File;

public class KinesisRecorderFactory {
    public static KinesisRecorder getRecorder(File directory, KinesisRecorderConfig config,
                                              CustomKinesisStreamRecordSender sender) {
        return new KinesisRecorder(directory, config, sender);
    }
}
