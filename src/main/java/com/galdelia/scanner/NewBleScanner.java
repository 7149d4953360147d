/*
 * Runs a Bluetooth LE scan through the API 21 scanner and passes each advertisement's RSSI and raw
 * record bytes to receiveRawEvent. A failed scan reaches the scan result listener as a
 * BleScannerException that carries the platform's error code.
 */
package com.galdelia.scanner;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import com.galdelia.BleScannerException;

import java.util.List;

/**
 * Scans with BluetoothLeScanner (API 21 and later).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NewBleScanner extends BleScanner {

    @Override
    public void start() {
        if (!openEnabledAdapter()) {
            return;
        }
        // The callback is kept in a field because stopScan must be given the same instance that
        // started the scan.
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results without a scan record are dropped, since there are no bytes to pass on.
                if (result.getScanRecord() != null) {
                    receiveRawEvent(result.getRssi(), result.getScanRecord().getBytes());
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Batched results are fed one by one through the single-result path, so the
                // missing-record check applies to each.
                for (ScanResult result : results) {
                    onScanResult(0, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                scanResultListener.catchException(new BleScannerException(errorCode, "BLE scan failed"));
            }
        };
        bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
    }

    @Override
    public void stop() {
        // Calling stop before start, or twice, does nothing, because the first stop clears the
        // callback.
        if (bluetoothAdapter != null && scanCallback != null) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            // getBluetoothLeScanner returns null while Bluetooth is off, so stopScan is skipped,
            // but the callback is still cleared.
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            scanCallback = null;
        }
    }
}
