/*
 * Tests BleScanner's iBeacon parsing and OldBleScanner's legacy scan path under Robolectric.
 * iBeacon builds the raw advertisement bytes that this class and BeaconEventManagerTest feed to
 * the scanners.
 */
package com.galdelia.scanner;

import android.bluetooth.BluetoothAdapter;

import com.galdelia.BleScannerException;
import com.galdelia.JBCPManager;
import com.galdelia.service.BeaconEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {
    public static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    /** An iBeacon advertisement padded to a phone's 62-byte scan record. */
    public static byte[] iBeacon(String uuid, int major, int minor, int power) {
        // Bytes 30 to 61 stay zero; only the first 30 carry data.
        byte[] record = new byte[62];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        // The UUID, dashes removed, is parsed two hex digits at a time into bytes 9 to 24; it must
        // hold 32 hex digits, or substring or parseInt throws.
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        // Major and minor go in big-endian at 25–26 and 27–28, keeping their low 16 bits: 258
        // becomes 0x01 0x02, and 65535 becomes 0xFF 0xFF.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        // A signed byte, so -59 fits as is.
        record[29] = (byte) power;
        return record;
    }

    /**
     * Ignores scanner errors and always asks to go on scanning.
     */
    private static final BleScanner.ScanResultListener RUNNING = new BleScanner.ScanResultListener() {
        @Override
        public void catchException(BleScannerException e) {
        }

        @Override
        public boolean needContinue() {
            return true;
        }
    };

    @After
    public void resetPower() {
        // BASE_TX_POWER is static and one test changes it, so it goes back to 0 after each test.
        JBCPManager.BASE_TX_POWER = 0;
    }

    @Test
    public void analyzeRawEventReadsIBeaconsOnly() {
        BleScanner scanner = BleScanner.createBleScanner(RUNNING);
        BeaconEvent event = scanner.analyzeRawEvent(-79, iBeacon(UUID, 258, 65535, -59));
        // The key is uuid:major:minor; 65535 coming back means major and minor are read unsigned.
        assertEquals(UUID + ":258:65535", event.getKey());
        assertEquals(-59, event.power);
        // Distance is 10^((power − rssi)/20): (−59 − (−79))/20 = 1, giving 10.
        assertEquals(10.0, event.distance, 1e-9);
        assertEquals(1, event.signal);

        JBCPManager.BASE_TX_POWER = -79;
        // With BASE_TX_POWER set, the expected 1.0 is what the formula gives with -79 in place of
        // the advertised -59.
        assertEquals(1.0, scanner.analyzeRawEvent(-79, iBeacon(UUID, 1, 1, -59)).distance, 1e-9);

        // An rssi of 0 yields no event.
        assertNull(scanner.analyzeRawEvent(0, iBeacon(UUID, 1, 1, -59)));
        byte[] other = iBeacon(UUID, 1, 1, -59);
        // Changing the last head byte yields null, and so does a 30-byte copy of that changed
        // record.
        other[8] = 0x16;
        assertNull(scanner.analyzeRawEvent(-60, other));
        byte[] shortRecord = new byte[30];
        System.arraycopy(other, 0, shortRecord, 0, 30);
        assertNull(scanner.analyzeRawEvent(-60, shortRecord));
    }

    @Test
    public void oldScannerCollectsLegacyScanResults() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        OldBleScanner scanner = new OldBleScanner();
        scanner.scanResultListener = RUNNING;
        scanner.start();
        // start must have registered the callback taken here; calling it plays the part of a real
        // scan.
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        callback.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"), -60, iBeacon(UUID, 1, 2, -59));
        List<BeaconEvent> events = scanner.clearAndGetEvents();
        assertEquals(1, events.size());
        assertEquals(UUID + ":1:2", events.get(0).getKey());
        scanner.stop();
        // stop must unregister the callback.
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
    }
}
