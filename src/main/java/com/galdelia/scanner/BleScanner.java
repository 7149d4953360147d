/*
 * Base for BLE scanners: a factory picks the subclass by platform level, subclasses feed raw
 * advertisements to receiveRawEvent, and iBeacon frames are parsed into BeaconEvents with UUID,
 * major, minor, estimated distance and GPS location. Parsed events collect in a list guarded by
 * lockObject, which the manager drains with clearAndGetEvents. The listener is asked per record
 * whether scanning should continue and is told when no enabled adapter exists.
 */
package com.galdelia.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.os.Build;

import com.galdelia.BleScannerException;
import com.galdelia.JBCPManager;
import com.galdelia.service.BeaconEvent;
import com.galdelia.service.BeaconEventManager;
import com.galdelia.service.GpsManager;
import com.galdelia.util.Util;
import com.galdelia.util.UtilMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
public abstract class BleScanner {
    protected static final int START_SCAN_INTERVAL = 500;
    protected static final int START_SCAN_INTERVAL_30SEC = 30000;
    protected static final int STOP_SCAN_INTERVAL = 1000;
    //Managerとのやり取りインターフェース
    public interface ScanResultListener {
        void catchException(BleScannerException e);
        boolean needContinue();
    }
    
    public void clearEvents() {
        synchronized (lockObject){
            receivedEvents.clear();
        }
    }
    
    /**
     * Swaps in a new list under the lock, so the caller owns the returned list and later events
     * land in the fresh one.
     */
    public List<BeaconEvent> clearAndGetEvents() {
        synchronized (lockObject){
            List<BeaconEvent> result = receivedEvents;
            receivedEvents = new ArrayList<BeaconEvent>();
            return result;
        }
    }
    
    /**
     * Static, so every scanner instance shares the adapter and callbacks; each openEnabledAdapter
     * success overwrites the adapter.
     */
    static protected BluetoothAdapter bluetoothAdapter;
    static protected ScanCallback scanCallback;
    static protected BluetoothAdapter.LeScanCallback leScanCallback;
    
    protected ScanResultListener scanResultListener;
    protected List<BeaconEvent> receivedEvents = new ArrayList<BeaconEvent>();
    protected final Object lockObject = new Object();//リスト操作用ロックオブジェクト
    
    protected static final byte[] I_BEACON_ID = { 0x4C, 0x00, 0x02, 0x15 };
    
    public static BleScanner createBleScanner(ScanResultListener listener) {
        BleScanner scanner;
        // API 21 and above get NewBleScanner, older devices OldBleScanner; the listener is
        // attached before the scanner is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanner = new NewBleScanner();
        }else{
            scanner = new OldBleScanner();
        }
        scanner.scanResultListener = listener;
        return scanner;
    }
    
    public abstract void start();
    public abstract void stop();

    /**
     * Keeps an iBeacon record for the manager; other records and records arriving after the
     * manager stopped are dropped.
     */
    protected void receiveRawEvent(int rssi, byte[] scanRecord) {
        if (scanRecord == null || !scanResultListener.needContinue()) {
            return;
        }
        BeaconEvent event = analyzeRawEvent(rssi, scanRecord);
        if (event != null) {
            synchronized (lockObject) {
                receivedEvents.add(event);
            }
        }
    }

    /**
     * Takes the device's adapter to scan with; false, after telling the manager, when there is none
     * or it is off.
     */
    protected boolean openEnabledAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            scanResultListener.catchException(new BleScannerException(1006,
                    UtilMessage.BLUETOOTH_LE_NOT_ENABLED.getString()));
            return false;
        }
        bluetoothAdapter = adapter;
        return true;
    }
    
    
    //Bit列をBeaconEventに変換する
    protected BeaconEvent analyzeRawEvent(int rssi, byte[] scanRecord) {
        // An RSSI of 0 yields no event, so no distance is computed from it.
        if (rssi == 0) {
            return null;
        }
        // Requires more than 30 bytes so offsets up to 29 exist, and the four bytes at offsets 5–8
        // must equal I_BEACON_ID.
        if (scanRecord.length > 30 && scanRecord[5] == I_BEACON_ID[0] && scanRecord[6] == I_BEACON_ID[1] && scanRecord[7] == I_BEACON_ID[2] && scanRecord[8] == I_BEACON_ID[3]) {
            // Bytes 9–24 give 32 hex digits, grouped 8-4-4-4-12 into the usual UUID form.
            String uuid = Util.bin2hex(Arrays.copyOfRange(scanRecord, 9, 25)).toUpperCase();
            uuid = uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-" + uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-" + uuid.substring(20, 32);
            // Major and minor are big-endian unsigned 16-bit, e.g. bytes 0x01, 0x02 give 258.
            int major = (scanRecord[25] & 0xff) * 0x100 + (scanRecord[26] & 0xff);
            int minor = (scanRecord[27] & 0xff) * 0x100 + (scanRecord[28] & 0xff);
            // The signed byte at offset 29 is the frame's power value, used as the reference in
            // the distance formula.
            int power = scanRecord[29];
            //path loss モデルでの signal 推定値を算出
            if (JBCPManager.BASE_TX_POWER <= -20 && JBCPManager.BASE_TX_POWER >= -120) {
                power = JBCPManager.BASE_TX_POWER;
            }

            BeaconEvent event = new BeaconEvent(uuid, major, minor);
            // Distance is 10^((power − rssi)/20), e.g. power −59 and rssi −79 give 10^1 = 10.
            event.distance = Math.pow(10.0, (power - rssi) / 20.0);
            event.signal = BeaconEventManager.distanceToProximity(event.distance);
            event.power = power;
            event.rssi = rssi;
            
            //現在のGPS位置情報の取得
            event.setLocation(GpsManager.getLastGpsLocation());
            
            return event;
        }
        return null;
    }
}
