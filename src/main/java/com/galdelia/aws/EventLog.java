/*
 * Builds JSON log records for SDK start-up, custom messages and fired beacon events, and queues
 * them for Kinesis through a KinesisRecorder. Each record gets the next sequence number, the
 * activation's token and user id, a timestamp in seconds and, when a location is known, a
 * device_info block. Records are saved on a dedicated HandlerThread, and the first save after a
 * completed send schedules one batch submit LOG_SEND_INTERVAL later. A failed submit is reported
 * to the listener and retried on the same delay. start() must run before logging, because outLog
 * drops records while no recorder exists.
 */
package com.galdelia.aws;

import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.CustomKinesisStreamRecordSender;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderFactory;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.StaticPartitionKeyGenerator;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.kinesis.AmazonKinesisClient;
import com.amazonaws.util.VersionInfoUtils;
import com.galdelia.JBCPLogException;
import com.galdelia.JBCPManager;
import com.galdelia.service.BeaconEvent;
import com.galdelia.service.Event;
import com.galdelia.service.GpsManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLog {
    private static final String LOG_VERSION = "3.0";
    /**
     * Milliseconds between the first queued record and the batch submit; also the delay before
     * each retry of a failed submit.
     */
    static final int LOG_SEND_INTERVAL = 10000;
    
    /**
     * Timestamps are epoch milliseconds divided by 1000 with six decimals, e.g. 1234567 ms becomes
     * "1234.567000".
     */
    private static final DecimalFormat timeStampFormat = new DecimalFormat("0.000000");

    private JBCPManager jbcpManager;
    /**
     * Pre-incremented for each record, so the first record carries sequence 1; start() does not
     * reset it.
     */
    private long counter; //ログの連番
    private Activation activation;
    private KinesisRecorder kinesisRecorder;
    private Boolean is_stopping;// 停止処理をして良いか
    private String additionalLog; //付加的なログ情報
    private HandlerThread logThread;
    private Handler logHandler; //ログの送信にこのHandle経由で送信する
    /**
     * True while a submit is pending on logHandler; both outLog's posted runnable and submit read
     * and write it on the log thread only.
     */
    boolean logSendingFlag = false;
    String subDir;

    EventLogListener eventLogListener;

    public interface EventLogListener {
        void onSend(int status_code, int retry_count, Exception e);
    }

    public EventLog(JBCPManager jbcpManager, EventLogListener eventLogListener, String subDir) {
        this.jbcpManager = jbcpManager;
        this.counter = 0;
        this.activation = Activation.getInstance();
        this.kinesisRecorder = null;
        this.is_stopping = false;
        this.additionalLog = null;
        // The thread is started before the Handler is built because getLooper() waits for a
        // started thread's looper.
        this.logThread = new HandlerThread("LogThread");
        this.logThread.start();
        this.logHandler = new Handler(logThread.getLooper());
        this.eventLogListener = eventLogListener;
        this.subDir = subDir;
    }

    public void start() {
        start(null);
    }

    /**
     * Each call replaces the recorder; records already saved stay in the storage directory for the
     * new recorder to send.
     */
    public void start(final String partitionKey) {
        // 複雑なことはせずにここではインスタンスの作成だけ行う
        synchronized (this) {
            is_stopping = false;
            CustomCredentialProvider credentialsProvider = new CustomCredentialProvider();
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            // The proxy host is set only when configured, and the port only when positive, so zero
            // or a negative port keeps the client default.
            if (JBCPManager.getProxyUrl() != null) {// プロキシーの設定関係
                clientConfiguration.setProxyHost(JBCPManager.getProxyUrl());
            }
            if (JBCPManager.getProxyPort() > 0) {// プロキシーの設定関係
                clientConfiguration.setProxyPort(JBCPManager.getProxyPort());
            }
            clientConfiguration.setConnectionTimeout(12000);
            // Records are kept under subDir of the manager's storage directory, so instances built
            // with different subDir values keep separate queues.
            File dir = new File(jbcpManager.getLogStorageDir(), subDir);// ログ保存先のフォルダ
            KinesisRecorderConfig config = new KinesisRecorderConfig(clientConfiguration).withMaxStorageSize(jbcpManager.getMaxStorageSize());
            AmazonKinesisClient kinesisClient = new AmazonKinesisClient(credentialsProvider, config.getClientConfiguration());
            // The user agent is the recorder class name plus SDK version, and only the custom
            // sender below receives it.
            String userAgent = KinesisRecorder.class.getName() + "/" + VersionInfoUtils.getVersion();
            //データ送信時にストリーム名は設定可能なのでここでは指定しない
            if (partitionKey != null){
                //パーティション指定がある場合
                StaticPartitionKeyGenerator partitionKeyGenerator = new StaticPartitionKeyGenerator(partitionKey);
                // This path hands the client directly to the sender, so its region is set here;
                // the other branch passes AP_NORTHEAST_1 to the recorder constructor.
                kinesisClient.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
                kinesisRecorder = KinesisRecorderFactory.getRecorder(dir, config, new CustomKinesisStreamRecordSender(kinesisClient, userAgent, partitionKeyGenerator));
            }else{
                //パーティション指定なしの場合
                kinesisRecorder = new KinesisRecorder(dir, Regions.AP_NORTHEAST_1, credentialsProvider, config);
            }
        }
    }

    /**
     * Only sets is_stopping under the lock; the recorder, any pending submit and later outLog
     * calls are unaffected.
     */
    public void stop() {
        synchronized (this) {
            is_stopping = true;
        }
    }

    private void outLog(final String record) {
        // Skipping the post when no recorder exists avoids queueing work; the posted runnable
        // checks again on the log thread.
        if (kinesisRecorder == null){
            return;
        }
        logHandler.post(new Runnable() {
            @Override
            public void run() {
                if (kinesisRecorder == null){
                    return;
                }
                // Saves to the on-disk queue under the stream name currently held by the
                // activation; sending happens later in submit.
                kinesisRecorder.saveRecord(record, activation.kinesis_stream);
                // Only the first record after a completed send schedules a submit, so records
                // within the next interval go out in that same batch.
                if (!logSendingFlag){
                    //一定時間後に全件submitする
                    logHandler.postDelayed(submit, LOG_SEND_INTERVAL);
                    logSendingFlag = true;
                }
            }
        });
    }

    Runnable submit = new Runnable() {
        @Override
        public void run() {
            try {
                // Sends every record saved so far, across all earlier outLog calls.
                kinesisRecorder.submitAllRecords();
                if (eventLogListener != null){
                    eventLogListener.onSend(0, 0, null);
                }
                // Cleared only on success, so the next saved record schedules a fresh submit.
                logSendingFlag = false;
            } catch (Exception e) {
                // On failure logSendingFlag stays true, so new records add no second schedule;
                // this runnable reposts itself every interval until a submit succeeds, and
                // retry_count is always reported as 0.
                if (eventLogListener != null){
                    JBCPLogException exception = new JBCPLogException(500);
                    exception.initCause(e);
                    eventLogListener.onSend(500, 0, exception);
                }
                //再度送信する
                logHandler.postDelayed(submit, LOG_SEND_INTERVAL);
            }
        }
    };

    /**
     * Type 2 record; org.json's put drops a key given a null value, so option is absent here.
     */
    public void sdkInitLog(){
        final JSONObject jsonObject;
        String logJsonString = "";
        try {
            jsonObject = new JSONObject();

            jsonObject.put("version", EventLog.LOG_VERSION);
            jsonObject.put("request_token", activation.requestToken);
            jsonObject.put("log_sequence", ++counter);
            jsonObject.put("os", "android");
            jsonObject.put("type", 2);//SDK起動時
            jsonObject.put("user_identifier", activation.user_id);
            jsonObject.put("timestamp", timeStampFormat.format((double)new Date().getTime()/1000));
            jsonObject.put("option", null);

            JSONObject locationObject = createCurrentLocationDictionary();
            if (locationObject != null){
                jsonObject.put("device_info", locationObject);
            }

            logJsonString = jsonObject.toString();
            Log.i("EventLog","sdkInitLog: " + logJsonString);
        } catch (JSONException e) {
            Log.e("EventLog","JSON FORMAT ERROR");
        }
        outLog(logJsonString);
    }

    /**
     * Stored text becomes the option field of every later eventFireLog record; customLog uses its
     * own argument instead.
     */
    public void setAdditionalLog(String option){
        additionalLog = option;
    }

    public String getAdditionalLog(){
        return additionalLog;
    }

    /**
     * Type 0x100 (256) record carrying the caller's text as option; detected_beacons and event_id
     * are put as null and so left out.
     */
    public void customLog(String option){
        final JSONObject jsonObject;
        String logJsonString = "";
        try {
            jsonObject = new JSONObject();

            jsonObject.put("version", EventLog.LOG_VERSION);
            jsonObject.put("request_token", activation.requestToken);
            jsonObject.put("log_sequence", ++counter);
            jsonObject.put("os", "android");
            jsonObject.put("type", 0x100);//カスタムログ
            jsonObject.put("user_identifier", activation.user_id);
            jsonObject.put("detected_beacons", null);
            jsonObject.put("event_id", null);
            jsonObject.put("timestamp", timeStampFormat.format((double)new Date().getTime()/1000));
            jsonObject.put("option", option);

            JSONObject locationObject = createCurrentLocationDictionary();
            if (locationObject != null){
                jsonObject.put("device_info", locationObject);
            }

            logJsonString = jsonObject.toString();
            Log.i("EventLog","customLog: " + logJsonString);
        } catch (JSONException e) {
            Log.e("EventLog","JSON FORMAT ERROR");
        }
        outLog(logJsonString);
    }

    /**
     * Type 1 record: the matched event supplies its id and the JSON of the beacons it matched for
     * detectedBeacon.
     */
    public void eventFireLog(BeaconEvent detectedBeacon, Event matchedEvent){
        final JSONObject jsonObject;
        String logJsonString = "";
        try {
            jsonObject = new JSONObject();

            jsonObject.put("version", EventLog.LOG_VERSION);
            jsonObject.put("request_token", activation.requestToken);
            jsonObject.put("log_sequence", ++counter);
            jsonObject.put("os", "android");
            jsonObject.put("type", 1);//イベント発火時
            jsonObject.put("user_identifier", activation.user_id);
            jsonObject.put("detected_beacons", matchedEvent.getMatchedBeaconJson(detectedBeacon));
            jsonObject.put("event_id", matchedEvent.cEvent_id);
            jsonObject.put("timestamp", timeStampFormat.format((double)new Date().getTime()/1000));
            jsonObject.put("option", additionalLog);

            JSONObject locationObject = createCurrentLocationDictionary();
            if (locationObject != null){
                jsonObject.put("device_info", locationObject);
            }

            logJsonString = jsonObject.toString();
            Log.i("EventLog","onEvent: " + logJsonString);
        } catch (JSONException e) {
            Log.e("EventLog","JSON FORMAT ERROR");
        }
        outLog(logJsonString);
    }

    /**
     * Prefers the GPS fix and falls back to the manager's last location; returns null when neither
     * exists, and callers then omit device_info. Coordinates are strings, and gps_timestamp is the
     * fix time in seconds.
     */
    private JSONObject createCurrentLocationDictionary() throws JSONException {
        Location location = GpsManager.getLastGpsLocation();
        if (location == null) {
            if (jbcpManager != null) {
                location = jbcpManager.getLastLocationOnManager();
            }
        }

        if (location != null){
            JSONObject object = new JSONObject();
            object.put("longitude", String.valueOf(location.getLongitude()));
            object.put("latitude", String.valueOf(location.getLatitude()));
            object.put("gps_timestamp", timeStampFormat.format((double)location.getTime() / 1000));
            return object;
        } else {
            return null;
        }
    }
}
