/*
 * Receives a BtDevice's link-ready, link-lost and state-change events, delivered through its state
 * handler.
 */
package app.bluetooth;

public interface BtConnectionListener {

  public abstract void onListening(BtDevice device);

  public abstract void onConnectionLost(BtDevice device);

  public abstract void onStateChanged(BtDevice device, int state);
}
