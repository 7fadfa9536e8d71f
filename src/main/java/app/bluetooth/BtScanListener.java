package app.bluetooth;

/**
 * Scan and pairing events of BluetoothManager: the devices found and bonded, and the adapter's and
 * the scan's state.
 */
public interface BtScanListener {

  public abstract void onDeviceFound(BtDevice device);

  public abstract void onScannedDeviceRemoved(BtDevice device);

  public abstract void onBoundedDeviceAdded(BtDevice device);

  public abstract void onBoundedDeviceRemoved(BtDevice device);

  public abstract void onBonded(String mac);

  public abstract void onBluetoothOn();

  public abstract void onBluetoothOff();

  public abstract void onScanStarted();

  public abstract void onScanFinished();

  public abstract void onScanModeChanged();

}
