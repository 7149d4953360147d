/*
 * Robolectric tests of EventLog. Each test fills Activation's token, user and stream name and
 * points the Kinesis client's stream directory at a fresh temporary folder. It then logs records,
 * drives the send by advancing the shadow clock, and reads back the stream file, whose lines are a
 * partition key, a tab and a record's JSON. The listener collects each send's status and
 * exception, so tests can wait for delivery and check it; a directory that cannot hold files
 * exercises the retry path.
 */
package com.galdelia.aws;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amazonaws.services.kinesis.AmazonKinesisClient;
import com.galdelia.JBCPManager;
import com.galdelia.service.BeaconEvent;
import com.galdelia.service.Event;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    /**
     * Filled from the listener while the test thread polls them, hence synchronized lists;
     * statuses and causes grow in step, one entry per send.
     */
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<Exception> causes = Collections.synchronizedList(new ArrayList<Exception>());
    private final JBCPManager jbcp = new JBCPManager(RuntimeEnvironment.getApplication());
    private File streams;
    private File stream;
    private EventLog log;

    @Before
    public void setUp() throws Exception {
        // The tests expect these values in each record, token-1 as request_token and user-1 as
        // user_identifier, and the stream file to be named after kinesis_stream.
        Activation.getInstance().requestToken = "token-1";
        Activation.getInstance().user_id = "user-1";
        Activation.getInstance().kinesis_stream = "beacon-log";
        // A fresh folder per test, so no stream file carries over from an earlier test.
        streams = Files.createTempDirectory("streams").toFile();
        stream = new File(streams, "beacon-log");
        // The Kinesis client writes its stream files under the folder this system property names.
        System.setProperty(AmazonKinesisClient.STREAM_DIR_PROPERTY, streams.getPath());
        // The third argument, test, names the subfolder of the log storage directory where
        // sendInterval looks for saved records.
        log = new EventLog(jbcp, new EventLog.EventLogListener() {
            @Override
            public void onSend(int status, int retry, Exception e) {
                statuses.add(status);
                causes.add(e);
            }
        }, "test");
    }

    @After
    public void tearDown() {
        log.stop();
        // System properties outlive a test, so the directory setting is cleared before the next
        // one runs.
        System.clearProperty(AmazonKinesisClient.STREAM_DIR_PROPERTY);
    }

    /** Lets the log thread save what was queued, then moves the clock past the send interval. */
    private void sendInterval(int expectedStatuses) throws Exception {
        File records = new File(new File(jbcp.getLogStorageDir(), "test"), "records");
        // Waits at most 200 × 10 ms, about 2 s, for saved records or a status already reported; on
        // a second call after a failed send, statuses is not empty, so this wait ends at once.
        for (int i = 0; i < 200 && records.length() == 0 && statuses.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Moves one millisecond past the interval, so the send is due whether its check uses > or
        // >=.
        ShadowSystemClock.advanceBy(EventLog.LOG_SEND_INTERVAL + 1, TimeUnit.MILLISECONDS);
        // Then waits at most about 3 s for the given number of statuses. Neither loop fails on
        // timeout, so a missed send shows up in the assertions that follow.
        for (int i = 0; i < 300 && statuses.size() < expectedStatuses; i++) {
            Thread.sleep(10);
        }
    }

    private List<String> lines() throws Exception {
        // A missing stream file reads as an empty list instead of throwing.
        return stream.exists() ? Files.readAllLines(stream.toPath()) : new ArrayList<String>();
    }

    @Test
    public void recordsAreBatchedToTheStreamWithThePartitionKey() throws Exception {
        // Here start gets a partition key, which prefixes the written line; the other tests call
        // start without one.
        log.start("partition-1");
        log.customLog("hello");
        sendInterval(1);
        assertEquals(Collections.singletonList(0), statuses);
        List<String> lines = lines();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).startsWith("partition-1\t"));
        // The record is the JSON after the key and its tab.
        JSONObject record = new JSONObject(lines.get(0).substring("partition-1\t".length()));
        assertEquals("3.0", record.getString("version"));
        assertEquals("token-1", record.getString("request_token"));
        // The first record after start is numbered 1.
        assertEquals(1, record.getInt("log_sequence"));
        assertEquals(0x100, record.getInt("type"));
        assertEquals("user-1", record.getString("user_identifier"));
        assertEquals("hello", record.getString("option"));
        // Seconds with exactly six decimal places, the same form gps_timestamp takes in the third
        // test.
        assertTrue(record.getString("timestamp").matches("\\d+\\.\\d{6}"));
        // No last known location is set in this test, and the record carries no device_info.
        assertFalse(record.has("device_info"));
    }

    @Test
    public void failedDeliveryIsReportedAndRetried() throws Exception {
        // A plain file where a folder is expected, so the stream file cannot be written beneath
        // it; the send must report status 500 with an exception that has a cause.
        File blocked = new File(streams, "not-a-folder");
        assertTrue(blocked.createNewFile());
        System.setProperty(AmazonKinesisClient.STREAM_DIR_PROPERTY, blocked.getPath());
        log.start();
        log.sdkInitLog();
        sendInterval(1);
        assertEquals(Collections.singletonList(500), statuses);
        assertTrue(causes.get(0).getCause() != null);

        // Pointing back at the real folder lets the next interval deliver the record kept from the
        // failed send.
        System.setProperty(AmazonKinesisClient.STREAM_DIR_PROPERTY, streams.getPath());
        sendInterval(2);
        assertEquals(0, (int) statuses.get(1));
        // The first delivered line carries type 2, the sdkInitLog record, so the record that
        // failed was kept and sent again rather than dropped.
        assertEquals(2, new JSONObject(lines().get(0).split("\t")[1]).getInt("type"));
    }

    @Test
    public void recordsBeforeStartAreDroppedAndEventsCarryBeaconAndLocation() throws Exception {
        // Logged before start, so it must not reach the stream; the test expects a single line
        // afterwards.
        log.customLog("too early");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.5);
        location.setLongitude(139.25);
        // Milliseconds; the record turns 1500000000123 into seconds with six decimals,
        // 1500000000.123000.
        location.setTime(1500000000123L);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Sets the GPS last known location on the shadowed LocationManager; the assertions below
        // expect it in device_info.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        log.start();
        BeaconEvent beacon = new BeaconEvent("B9407F30-F5F8-466E-AFF9-25556B57FE6D", 1, 2);
        log.eventFireLog(beacon, new Event("event-7"));
        sendInterval(1);
        List<String> lines = lines();
        assertEquals(1, lines.size());
        JSONObject record = new JSONObject(lines.get(0).split("\t")[1]);
        // The only line is numbered 2, while the first test's only line is numbered 1.
        assertEquals(2, record.getInt("log_sequence"));
        assertEquals(1, record.getInt("type"));
        assertEquals("event-7", record.getString("event_id"));
        assertEquals(2, record.getJSONArray("detected_beacons").getJSONObject(0).getInt("minor"));
        JSONObject device = record.getJSONObject("device_info");
        // Latitude and longitude come back as strings.
        assertEquals("35.5", device.getString("latitude"));
        assertEquals("139.25", device.getString("longitude"));
        assertEquals("1500000000.123000", device.getString("gps_timestamp"));
    }
}
