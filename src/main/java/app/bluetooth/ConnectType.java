/*
 * Holds the Bluetooth UUIDs. getServiceUuid hands out serviceUuidValue, which starts as
 * defaultServiceUuid, and BtDevice matches discovered BLE services against it.
 */
package app.bluetooth;

import java.util.UUID;

public abstract class ConnectType {

  /**
   * The standard Serial Port Profile UUID used for RFCOMM serial links.
   */
  public static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

  public static final UUID secondaryServiceUuid =
      UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");

  public static final UUID tertiaryServiceUuid =
      UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");

  // service searched for on BLE devices
  public static final UUID defaultServiceUuid =
      UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");

  private static UUID serviceUuidValue = defaultServiceUuid;
  private static UUID serialUuidValue = serialPortUuid;

  public static UUID getServiceUuid() {
    return serviceUuidValue;
  }
}
