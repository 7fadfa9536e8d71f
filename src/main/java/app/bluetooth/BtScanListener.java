package app.bluetooth;

/**
 * Scan and connection events. Only onStarted, onConnected, onDisconnected and onFailed receive the
 * device.
 */
public interface BtScanListener {

  public abstract void onStarted(BtDevice device);

  public abstract void onStopped();

  public abstract void onMessage(String message);

  public abstract void onError();

  public abstract void onClosed();

  public abstract void onConnected(BtDevice device);

  public abstract void onReady();

  public abstract void onRetry();

  public abstract void onDisconnected(BtDevice device);

  public abstract void onFailed(BtDevice device);

}
