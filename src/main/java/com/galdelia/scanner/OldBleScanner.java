/*
 * Scans with BluetoothAdapter.startLeScan and passes each advertisement's RSSI and raw record to
 * receiveRawEvent; stop hands the same callback to stopLeScan and then forgets it.
 */
package com.galdelia.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Scans with BluetoothAdapter.startLeScan (before API 21).
 */
@SuppressWarnings("deprecation")
public class OldBleScanner extends BleScanner {

    @Override
    public void start() {
        if (!openEnabledAdapter()) {
            return;
        }
        // The callback is kept in a field because stopLeScan needs the instance that startLeScan
        // was given.
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                receiveRawEvent(rssi, scanRecord);
            }
        };
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    @Override
    public void stop() {
        if (bluetoothAdapter != null && leScanCallback != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            leScanCallback = null;
        }
    }
}
