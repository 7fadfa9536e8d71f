/*
 * Keeps one lazily created scanner that runs a Bluetooth LE scan through the default adapter and
 * records whether a scan is running. The scan callback must be set before startScan, which does
 * nothing without a callback or while the adapter is missing or disabled.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;

import java.util.UUID;

/** The BLE scanner that BluetoothManager drives: wraps the adapter's LE scan. */
public class BleScanner {

    private static final int STATE_IDLE = 0;
    static final int STATE_BLE_SCANNING = 6;

    private static BleScanner instance;

    private BluetoothAdapter.LeScanCallback scanCallback;
    private int state = STATE_IDLE;

    public static synchronized BleScanner getInstance() {
        if (instance == null) {
            instance = new BleScanner();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public boolean isReady() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setScanCallback(BluetoothAdapter.LeScanCallback callback) {
        scanCallback = callback;
    }

    /** Scans for devices offering any of the services, or for every device when it is null. */
    public void startScan(UUID[] serviceUuids) {
        if (!isReady() || scanCallback == null) {
            return;
        }
        // The state becomes scanning only when the adapter accepts the scan; a refused start
        // leaves the previous state.
        if (BluetoothAdapter.getDefaultAdapter().startLeScan(serviceUuids, scanCallback)) {
            state = STATE_BLE_SCANNING;
        }
    }

    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && scanCallback != null) {
            adapter.stopLeScan(scanCallback);
        }
        // Resets to idle even when no scan could be stopped, for example when the adapter is gone.
        state = STATE_IDLE;
    }
}
