/*
 * Manages one remote Bluetooth device over one of two paths, chosen by the constructor: a classic
 * RFCOMM link, or a BLE GATT client for the constructor that takes payload, rssi and timestamp. On
 * the classic path, listen runs startListening, which starts an AcceptThread and a ConnectThread
 * side by side. Whichever gets a socket first calls onSocketConnected, which cancels the rest and
 * starts a ConnectedThread, and a failed connect is retried for up to five attempts. On the BLE
 * path, connectBle leads through onConnectionStateChange and discoverServices to
 * onServicesDiscovered, which picks the read, write and notify characteristics of the service
 * ConnectType.getServiceUuid names. Both paths post received bytes to externalHandler and pass
 * state changes through setState to stateHandler, which calls the BtConnectionListener on that
 * handler's thread.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import bluetooth.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Discovered bt object to look up the bluetooth for type and initialize in the app
 */
public class BtDevice {

  /**
   * The remote device; socket creation, GATT connect and address lookups all go through it.
   */
  private BluetoothDevice device;

  /**
   * Open GATT client, or null when no BLE link is open; set by connectBle and
   * onServicesDiscovered, and nulled by closeGatt and disconnect after closing.
   */
  private BluetoothGatt gatt;
  /**
   * Outgoing RFCOMM attempt; nulled once it connects or is cancelled.
   */
  private ConnectThread connectThread;
  private AcceptThread acceptThread;
  /**
   * Static, so one classic link is held across all BtDevice instances: startListening,
   * startConnecting, onSocketConnected or stop on any instance cancels a link another instance
   * opened.
   */
  private static ConnectedThread sharedConnectedThread;
  /**
   * Raw list from getServices, so each element is cast to BluetoothGattService where it is read.
   */
  private List services;

  /**
   * True only when built by the second constructor; write and stop then take the GATT path instead
   * of the RFCOMM threads.
   */
  private boolean isRawMode;
  private boolean connecting = false;
  private boolean closed = false;

  //Connected device 's info
  private byte[] payload;
  private int rssi;
  private long timestamp;

  /**
   * toString indexes this by state, so each entry's position must equal the value of the state
   * constant it names.
   */
  private static final String[] stateNames = { "STATE_NONE", "STATE_LISTEN", "STATE_CONNECTING",
      "STATE_CONNECTED", "STATE_CONNECT_FAIL", "STATE_CONNECT_LOST", "STATE_BLE_SCANNING",
      "STATE_BLE_NOT_EW",
  };

  /**
   * Compares MAC addresses, so two BluetoothDevice objects for one device match; a null argument
   * throws NullPointerException.
   */
  public boolean isSameDevice(BluetoothDevice bluetoothDevice) {
    return device.getAddress()
        .equals(bluetoothDevice.getAddress());//return true if is the same device .
  }

  /**
   * Set by listen before startListening, because ConnectThread and AcceptThread both read it in
   * their constructors.
   */
  private UUID serviceUuid;
  private BtConnectionListener listener;

  private String deviceName;
  private String deviceAddress;
  /**
   * Read by stateHandler when a message is handled, not when it was sent.
   */
  private int state = STATE_NONE;
  /**
   * Starts true so the first connectBle opens a link; cleared only by a successful service
   * discovery.
   */
  private boolean gattClosed = true;
  /**
   * Set only when setNotification enables, cleared by closeGatt, so each new BLE link enables
   * notifications again on its first write.
   */
  private boolean notificationEnabled = false;


  private BluetoothGattCallback gattCallback;

  /**
   * Built once, on the first connectBle, and reused for later connects; its methods run on a
   * Bluetooth stack thread, not on stateHandler's thread.
   */
  private void createGattCallback() {
    gattCallback = new BluetoothGattCallback() {

      @Override public void onCharacteristicChanged(BluetoothGatt gatt,
          BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        byte[] characteristicValue = characteristic.getValue();
        // Notified bytes go out as message what 100, arg1 the byte count, arg2 -1, obj the array;
        // with no handler set they are dropped.
        if (externalHandler != null && characteristicValue != null) {
          externalHandler.obtainMessage(100,
              characteristicValue.length, -1, characteristicValue).sendToTarget();
        }
      }

      @Override
      public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        byte[] bytes = characteristic.getValue();
        DebugLog.logInfo(
              "onCharacteristicRead:" + status + " characteristic:" + DebugLog.bytesToHex(bytes) + ":" + new String(bytes));
        // Read results use the same message shape as notifications, so a receiver gets both the
        // same way.
        if (externalHandler != null && bytes != null) {
          externalHandler.obtainMessage(100,
              bytes.length, -1, bytes).sendToTarget();
        }

      }

      @Override
      public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
      }

      @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        DebugLog.logWarn( "BluetoothGattCallback：onConnectionStateChange \n"
            + "status: " + status + "\n"
            + "newState: " + newState + "\n"
            + "currentThread: " + Thread.currentThread().getId() + " isDestroy:"+BluetoothManager.getInstance().isDestroyed());
        //If connect the device correctly
        if (newState == BluetoothProfile.STATE_CONNECTED) {

                    // A link that finishes connecting after the manager was stopped or destroyed
                    // is torn down instead of having its services discovered; state stays
                    // STATE_CONNECTING until discovery succeeds.
                    if(!BluetoothManager.getInstance().isDestroyed()  && !BluetoothManager.getInstance()
                .isManualStop() ){
                      gatt.discoverServices();//Discover the services
                      setState(STATE_CONNECTING);
                    }else{
                      DebugLog.logDebug("manual stop ,dont connect...");
                      disconnect();
                    }


        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

          // The client is closed first so gattClosed is true and the next connectBle opens a new
          // one. A drop before discovery finishes, with state still 2, reports STATE_CONNECT_FAIL
          // (4); a drop after it reports STATE_CONNECT_LOST (5).
          closeGatt();
          if (state == STATE_CONNECTING) {
            setState(STATE_CONNECT_FAIL);
          } else {
            setState(STATE_CONNECT_LOST);
          }
          // When handled, this message sets STATE_CONNECT_LOST and calls the listener's
          // onConnectionLost.
          stateHandler.sendEmptyMessage(MESSAGE_CONNECTION_LOST);
        }
      }

      @Override
      public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        DebugLog.logInfo(
             "onDescriptorRead: descriptor:" + DebugLog.bytesToHex(descriptor.getValue())
                  +  " \n " + descriptor
                + " status:" + status);
      }

      @Override
      public void onDescriptorWrite (BluetoothGatt gatt,
          BluetoothGattDescriptor descriptor,
          int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        DebugLog.logInfo(
             "onDescriptorWrite: descriptor:" + DebugLog.bytesToHex(descriptor.getValue())
                + " \n " + descriptor
                + " status:" + status);
        // Locks the same monitor that write holds while it stores heldWrite, then takes and clears
        // the held data so it goes out once; descriptor writes with nothing held send nothing.
        synchronized (BtDevice.this) {
          byte[] held = heldWrite;
          heldWrite = null;
          if (held != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(held);
            gatt.writeCharacteristic(writeCharacteristic);
          }
        }
      }

      @Override
      public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);

        DebugLog.logInfo(
             "onMtuChanged: mtu:" + mtu
                + " \n  status:" + status
                + " gatt:" + gatt);
      }

      @Override public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        DebugLog.logInfo(
             "onReadRemoteRssi: rssi:" + rssi
                + " \n  status:" + status
                + " gatt:" + gatt);
      }

      @Override
      public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
        DebugLog.logInfo(
             "onReliableWriteCompleted: gatt:" + gatt
                + " \n  status:" + status);
      }

      @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        DebugLog.logWarn( "BluetoothGattCallback：onServicesDiscovered \n"
            + "status: " + status + "\n"
            + "currentThread: " + Thread.currentThread().getId());
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
          boolean isFind = false;
          // The callback's client is kept and marked open, so later connectBle calls only enable
          // notifications.
          BtDevice.this.gatt = gatt;
          gattClosed = false;
          services = BtDevice.this.gatt.getServices();
          if (services != null && services.size() > 0) {
            StringBuffer mode = new StringBuffer();
            for (int i = 0; i < services.size(); i++) {
              DebugLog.logInfo( "getService :" + i + " uuid:" + ((BluetoothGattService) services.get(i)).getUuid());
              // The log buffer starts empty for each service; only the matching service's
              // characteristics are added to it.
              mode.setLength(0);
              if (((BluetoothGattService) BtDevice.this.services.get(i)).getUuid()
                  .equals(ConnectType.getServiceUuid())) {
                isFind = true;

                List<BluetoothGattCharacteristic> chars =
                    ((BluetoothGattService) BtDevice.this.services.get(i))
                    .getCharacteristics();

                // Each property bit overwrites its field, so the last characteristic with that bit
                // wins. Example: properties 0x1A (READ 0x02, WRITE 0x08, NOTIFY 0x10) make one
                // characteristic the read, write and notify target; INDICATE is only logged.
                for (BluetoothGattCharacteristic c : chars) {

                  // add every kind of properties
                  int property = c.getProperties();
                  if ((property & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    mode.append("Read");
                    mode.append(" , ");
                    readCharacteristic = c;
                  }
                  if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    mode.append("Write");
                    mode.append(" , ");
                    writeCharacteristic = c;
                  }
                  if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    mode.append("Write No Response");
                    mode.append(" , ");
                    writeCharacteristic = c;
                  }
                  if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mode.append("Notify");
                    mode.append(" , ");
                    notifyCharacteristic = c;
                  }
                  if ((property & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    mode.append("Indicate");
                    mode.append(" , ");
                  }

                  mode.append(" uuid:" + c.getUuid());
                }

                DebugLog.logInfo( "getService Characteristics:" + mode.toString());
              }
            }
          }

          // With the service found, state becomes STATE_CONN and the listener's onListening runs;
          // without it, state becomes STATE_BLE_NOT_EW (7) and the link is dropped.
          if (isFind) {
            setState(STATE_CONN);
            stateHandler.sendEmptyMessage(MESSAGE_LISTENING);

          } else {
            setState(STATE_BLE_NOT_EW);
            disconnect();
          }
        } else {
          // Failed discovery closes the client and reports STATE_CONNECT_FAIL without a
          // connection-lost message.
          closeGatt();
          setState(STATE_CONNECT_FAIL);
        }
      }
    };
  }

  /**
   * Package-private targets filled in by onServicesDiscovered; null until a matching service is
   * found.
   */
  BluetoothGattCharacteristic readCharacteristic;
  BluetoothGattCharacteristic writeCharacteristic;
  BluetoothGattCharacteristic notifyCharacteristic;
  /** Data written while the descriptor write that enables notifications is pending. */
  private byte[] heldWrite;

  /**
   * Created once by ensureStateHandler; setState, the GATT callback and disconnect post to it.
   */
  private Handler stateHandler;
  private static final int MESSAGE_STATE_CHANGED = 0;
  private static final int MESSAGE_LISTENING = 1;
  private static final int MESSAGE_CONNECTION_LOST = 2;

  /**
   * Counts connect attempts: startListening adds one per attempt, and onSocketConnected or the
   * fifth failure resets it to zero.
   */
  private int connectFailCount;

  /**
   * Handler() binds to the looper of the calling thread, so listen and connectBle must first run
   * on a looper thread (otherwise it throws), and listener calls arrive there.
   */
  private void ensureStateHandler() {
    if (stateHandler != null) {
      return;
    }
    stateHandler = new Handler() {
      @Override public void handleMessage(Message msg) {
        if (listener == null) {
          return;
        }
        // state is read now, so quick changes may all report the latest value. Example:
        // setState(2) then setState(3) before handling gives onStateChanged(3) twice.
        switch (msg.what) {
          case MESSAGE_STATE_CHANGED:
            listener.onStateChanged(BtDevice.this, state);
            break;
          case MESSAGE_LISTENING:
            listener.onListening(BtDevice.this);
            break;
          // With no listener the method returned above, so the state is not changed either.
          case MESSAGE_CONNECTION_LOST:
            BtDevice.this.setState(STATE_CONNECT_LOST);
            listener.onConnectionLost(BtDevice.this);
            break;
        }
      }
    };
  }

  static final int STATE_NONE =
      0; // we're doing nothing , sign:privious is disconnected

  private static final int STATE_LISTEN = 1; // now listening for incoming connections
  static final int STATE_CONNECTING =
      2; // initiating an outgoing connection sign: count start
  static final int STATE_CONN = 3; // now connected to a remote device  ,
  static final int STATE_CONNECT_FAIL = 4;
  static final int STATE_CONNECT_LOST = 5; // count stop

  private static final int STATE_BLE_NOT_EW = 7;

  private Handler externalHandler;

  private void onRssiTick() {
  }

  /**
   * Before ensureStateHandler has run, the state changes with no event.
   */
  private void setState(int state) {
    this.state = state;
    if (stateHandler != null) {
      stateHandler.sendEmptyMessage(MESSAGE_STATE_CHANGED);
    }
  }

  //set the notification listening
  private void setNotification(boolean enable) {
    // Turns the notification on locally, then writes the enable or disable value to every
    // descriptor of the notify characteristic; with no notify characteristic or client, status
    // stays false.
    boolean status = false;
    DebugLog.logInfo( enable + " start setCharacteristicNotification..bleGattCharact_read:" + writeCharacteristic + " bluetoothGatt:" + gatt);

    if (notifyCharacteristic != null && gatt != null) {
      //notify, data received from the remote : from Read Characteristic
      boolean success =
          gatt.setCharacteristicNotification(notifyCharacteristic, enable); // for read
      if (success) {
        status = true;
        // BLe need the descriptor
        List<BluetoothGattDescriptor> list = notifyCharacteristic.getDescriptors();
        for (BluetoothGattDescriptor descriptor : list) {
          byte[] value = null;
          if (enable) {
            value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
          } else {
            value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
          }
          descriptor.setValue(value);
          success = gatt.writeDescriptor(descriptor);
          // the result of the last descriptor write decides the notification state
          status = success;
        }
      }
    }
    // Only enabling updates the flag; disabling leaves it as it was.
    if (enable) {
      notificationEnabled = status;
    }
  }

  //write the command to the characteristic
  private void writeToCharacteristic(byte[] data) {
    // Notifications are switched on lazily before the first write, so notified data reaches
    // externalHandler. The stack takes no write while the descriptor write is pending, so the
    // data is held and goes out from onDescriptorWrite.
    if (!notificationEnabled) {
      heldWrite = data;
      setNotification(true);
      if (notificationEnabled) {
        return;
      }
      // Enabling failed, so the hold is dropped and the data is written directly instead of
      // waiting for onDescriptorWrite.
      heldWrite = null;
    }
    if (writeCharacteristic != null && gatt != null) {
      writeCharacteristic.setValue(data);
      gatt.writeCharacteristic(writeCharacteristic);//write the characteristic
    }
  }

  /**
   * Synchronized because it runs from GATT callback threads while other methods use gatt under the
   * same monitor.
   */
  private synchronized void closeGatt() {
    gattClosed = true;
    notificationEnabled = false;
    if (gatt != null) {
      gatt.close();
      gatt = null;
    }
  }

  /**
   * Runs after startListening has set STATE_LISTEN, so the accept thread and this outgoing attempt
   * run at the same time.
   */
  private synchronized void startConnecting() {

    //Cancel the exist connect thread
    if (state == STATE_CONNECTING) {
      if (connectThread != null) {
        connectThread.cancel();
        connectThread = null;
      }
    }

    //Closed or cancel the exist mConnectedThread,
    if (sharedConnectedThread != null) {
      sharedConnectedThread.cancel();
      sharedConnectedThread = null;
    }

    // Start new connect thread
    connectThread = new ConnectThread(device);
    connectThread.start();
    setState(STATE_CONNECTING);
  }

  /**
   * Reached from ConnectThread or AcceptThread. When the accept thread itself calls this,
   * cancelling it closes its server socket; its loop then ends because state is STATE_CONN.
   */
  private synchronized void onSocketConnected(BluetoothSocket socket,
      BluetoothDevice remoteDevice) {
    // cancel connectThread
    if (connectThread != null) {
      connectThread.cancel();
      connectThread = null;
    }

    // how about the first connect ,probbably the mConnectedThread is null;
    if (sharedConnectedThread != null) {
      sharedConnectedThread.cancel();
      sharedConnectedThread = null;
    }

    // cancel accept thread
    if (acceptThread != null) {
      acceptThread.cancel();
      acceptThread = null;
    }

    // Start the thread to manage the connection and perform transmissions
    sharedConnectedThread = new ConnectedThread(socket);
    sharedConnectedThread.start();
    // a link is made, so the next listen has its retries again
    connectFailCount = 0;

    setState(STATE_CONN);
  }

  /**
   * Runs on the ConnectThread. Trace: listen makes the count 1, each failure below 5 restarts and
   * adds one, so the fifth failed attempt sees 5, reports STATE_CONNECT_FAIL and stops retrying.
   */
  private void onConnectFailed() {

    DebugLog.logInfo( "connctionFailed times:" + connectFailCount);
    if (connectFailCount >= 5) {
      setState(STATE_CONNECT_FAIL);
      connectFailCount = 0;
    } else {
      setState(STATE_LISTEN);
      startListening();
    }
  }

  /**
   * Called when the ConnectedThread's read fails, a close by cancel included; no reconnect
   * follows.
   */
  private void onConnectionLost() {
    setState(STATE_CONNECT_LOST);
  }

  public synchronized void disconnect() {
    DebugLog.logDebug( "disconnect ..");

    // Only a client not yet closed is handled, one still connecting too, so repeated calls do
    // nothing. close() follows disconnect() at once and unregisters the callback, so the
    // disconnected event may never arrive. The delayed message reports the loss instead.
    if (gatt != null) {
      gattClosed = true;
      gatt.disconnect();
      if (gatt != null) {
        gatt.close();
      }
      gatt = null;
      stateHandler.sendEmptyMessageDelayed(MESSAGE_CONNECTION_LOST,50);
    }
  }


  public String getAddress() {
    return device.getAddress();
  }

  public BluetoothDevice getDevice() {
    return device;
  }

  public String getName() {
    return deviceName;
  }

  /**
   * Only the raw-mode constructor sets this; readRssi results are not stored here.
   */
  public int getRssi() {
    return rssi;
  }

  public int getState() {
    return state;
  }

  /**
   * The reading arrives in onReadRemoteRssi, which only logs it.
   */
  public void readRssi() {
    if (gatt != null) {
      gatt.readRemoteRssi();
    }
    onRssiTick();
  }

  /** Drops the given handler; one that another screen has set since stays. */
  public void clearHandler(Handler btHandler) {
    if (externalHandler == btHandler) {
      externalHandler = null;
    }
  }

  /**
   * Replaces any earlier handler; data arrives as what 100, arg1 the byte count, obj the bytes,
   * from GATT callbacks or the ConnectedThread.
   */
  public void setHandler(Handler btHandler) {
    externalHandler = btHandler;
  }

  /**
   * Synchronized like the other thread-changing methods so cancel-and-replace steps do not
   * interleave; onConnectFailed re-enters here for each retry.
   */
  public synchronized void startListening() {
    connectFailCount++;

    if (connectThread != null) {
      connectThread.cancel();
      connectThread = null;
    }

    if (sharedConnectedThread != null) {
      sharedConnectedThread.cancel();
      sharedConnectedThread = null;
    }

    // An existing accept thread is kept across retries; only a missing one is created.
    if (acceptThread == null) {
      acceptThread = new AcceptThread();
      DebugLog.logInfo( "start accept thread");
      acceptThread.start();
    }

    setState(STATE_LISTEN);

    startConnecting();
  }

  /**
   * BLE entry point; unlike listen, it does not check the current state.
   */
  public void connectBle() {
    DebugLog.logDebug( "connectBle");
    // A link whose services were discovered and not yet closed only has notifications switched on.
    if (!gattClosed) {
      setNotification(true);
      return;
    }
    ensureStateHandler();
    if (gattCallback == null) {
      createGattCallback();
    }
    gatt = null;
    // autoConnect false asks for a direct connect, and TRANSPORT_LE forces LE on dual-mode
    // devices.
    gatt = device.connectGatt(BluetoothManager.getInstance().getContext(), false, gattCallback,BluetoothDevice.TRANSPORT_LE);
    if (gatt != null) {
      setState(STATE_CONNECTING);
    }
  }

  /** Reads the unit's readable characteristic; the value arrives like received data. */
  public void requestInfo() {
    if (gatt != null && readCharacteristic != null) {
      gatt.readCharacteristic(readCharacteristic);
    }
  }

  public void enableNotifications() {
    setNotification(true);
  }

  /**
   * GATT mode drops the client; classic mode cancels every thread. Either way the state ends as
   * STATE_NONE.
   */
  public synchronized void stop() {
    if (isRawMode) {
      disconnect();

    } else {
      if (connectThread != null) {
        connectThread.cancel();
        connectThread = null;
      }
      if (sharedConnectedThread != null) {
        sharedConnectedThread.cancel();
        sharedConnectedThread = null;
      }
      if (acceptThread != null) {
        acceptThread.cancel();
        acceptThread = null;
      }
    }
    setState(STATE_NONE);
  }

  //Send data to the device
  public synchronized void write(byte[] out) {
    if (isRawMode) {
      writeToCharacteristic(out);
    } else {
      ConnectedThread r;
      r = sharedConnectedThread;
      if (r != null) {
        r.write(out);
      }
    }
  }

  /**
   * Does nothing while connected; the UUID is stored before any socket is built from it.
   */
  public void listen(UUID uuidSdp) {
    if (state == STATE_CONN) {
      return;
    }
    serviceUuid = uuidSdp;
    ensureStateHandler();
    startListening();
  }

  /**
   * Blocking outgoing RFCOMM connect, run off the caller's thread; it hands its socket to
   * onSocketConnected or reports failure.
   */
  private class ConnectThread extends Thread {
    private final BluetoothSocket socket; // Socket
    private final BluetoothDevice remoteDevice;
    private volatile boolean cancelled;

    public ConnectThread(BluetoothDevice device) {
      BluetoothSocket tmp = null;
      // Looked up only for logging and to pass along with the socket.
      remoteDevice =
          BluetoothManager.getInstance().getAdapter().getRemoteDevice(device.getAddress());
      DebugLog.logInfo( "connect Device:" + remoteDevice);
      try {
        // If socket creation throws, socket stays null and run reports a failed connect.
        tmp = device.createRfcommSocketToServiceRecord(serviceUuid);
      } catch (IOException e) {
        ;
      }
      socket = tmp;
    }

    public void cancel() {
      // Set before the close, so the connect it ends is not taken for a failure.
      cancelled = true;
      try {
        if (socket != null) {
          socket.close();
        }
      } catch (IOException e) {
        ;
      }
    }

    public void run() {
      setName("ConnectThread");
      BluetoothManager.getInstance().stopScan();
      // No socket could be created: a failed connect.
      if (socket == null) {
        onConnectFailed();
        return;
      }
      try {
        socket.connect();//block until connection success.
      } catch (IOException connectException) {
        connectException.printStackTrace();
        // Cancelled by stop() or by a link made first: nothing to retry.
        if (cancelled) {
          return;
        }
        // Unable to connect; close the socket and get out
        onConnectFailed();
        try {
          socket.close();
        } catch (IOException closeException) {
          DebugLog.logError( "unable to close() socket during connection failure",
              closeException);
        }
        return;
      }

      // Reset the ConnectThread because we're done
      synchronized (BtDevice.this) {
        connectThread = null;
      }

      // Start the connected thread
      DebugLog.logInfo( "Start connneted thread:" + remoteDevice);
      onSocketConnected(socket, remoteDevice);
    }
  }

  /**
   * Server side of the classic link: accepts incoming RFCOMM connections for serviceUuid until a
   * link exists.
   */
  private class AcceptThread extends Thread {
    private BluetoothServerSocket serverSocket;// for Server

    public AcceptThread() {
      BluetoothServerSocket tmp = null;
      // Create a new listening server socket
      try {
        // With the adapter off or missing, no server socket is made and run returns at once.
        if (BluetoothManager.getInstance().isBluetoothEnabled()
            && BluetoothManager.getInstance().getAdapter() != null) {
          tmp = BluetoothManager.getInstance()
              .getAdapter()
              .listenUsingRfcommWithServiceRecord("BluetoothClient", serviceUuid);
        }
      } catch (IOException e) {
        ;
      }
      serverSocket = tmp;
    }

    public void cancel() {
      DebugLog.logInfo( "cancel " + this);
      try {
        if (serverSocket != null) {
          serverSocket.close();
        }
      } catch (IOException e) {
        ;
      }
    }

    public void run() {
      //Start the thread to listening for the Bluetooth data
      setName("AcceptThread");
      if (serverSocket == null) {
        return;
      }
      // Listen to the server socket if we're not connected
      while (state != STATE_CONN) {

        BluetoothSocket socket;
        try {
          //IN other thread,if the stop() is invoked, block the accept() must call serverSocket.close()
          socket = serverSocket.accept();//block until exception or connect return new
        } catch (IOException e) {
          // if exception take place ,return from the run()
          DebugLog.logError( "accept() failed", e);
          return;
        }

        // If a connection was accepted
        if (socket != null) {
          // Holds the monitor so the state check and hand-off cannot interleave with
          // startListening or stop.
          synchronized (BtDevice.this) {
            switch (state) {
              case STATE_LISTEN:
              case STATE_CONNECTING:
                // Situation normal. Start the connected thread.
                DebugLog.logInfo( "Bluetooth state connnecting");
                BtDevice.this.onSocketConnected(socket, socket.getRemoteDevice());
                break;
              default:
                // Either not ready or already connected. Terminate new socket.
                try {
                  socket.close();
                } catch (IOException e) {
                  ;
                }
                break;
            }
          }
        }
      }
    }
  }

  /**
   * Owns an open RFCOMM socket: write sends on the caller's thread while run reads in a loop.
   */
  private class ConnectedThread extends Thread {
    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private OutputStream outputStream;

    public ConnectedThread(BluetoothSocket socket) {
      this.socket = socket;
      InputStream tmpInputStream = null;
      OutputStream tmpOutputStream = null;

      // Get the BluetoothSocket input and output streams
      try {
        tmpInputStream = socket.getInputStream();
        tmpOutputStream = socket.getOutputStream();
      } catch (IOException e) {
        ;
      }

      inputStream = tmpInputStream;
      outputStream = tmpOutputStream;
    }

    /**
     * Closing the socket also ends run's blocked read with an IOException.
     */
    public void cancel() {
      try {
        socket.close();
      } catch (IOException e) {
        ;
      }
    }

    public void write(byte[] buffer) {
      // The stream is null when getOutputStream threw; write errors are ignored.
      if (outputStream == null) {
        return;
      }
      try {
        outputStream.write(buffer);
      } catch (IOException e) {
        ;
      }
    }

    public void run() {
      // bytes returned from read()
      int bytes;
      // buffer store for the stream
      byte[] buffer = new byte[1024];
      // Keep listening to the InputStream while connected
      while (true) {
        try {
          // Blocks until data arrives and fills at most 1024 bytes; the count goes as arg1 with
          // the buffer as obj.
          bytes = inputStream.read(buffer);
          if (externalHandler != null) {
            externalHandler.obtainMessage(100, bytes, -1,
                buffer).sendToTarget();
          }
        } catch (IOException e) {
          BtDevice.this.onConnectionLost();
          break;
        }
      }
    }
  }

  @Override public String toString() {

    // A state outside 0 to 7 would throw here, since state indexes stateNames.
    return "name:" + deviceName + " mac:" + deviceAddress + " state:" + stateNames[state];
  }

  public BtDevice(BluetoothDevice device, BtConnectionListener listener) {

    // A null device name becomes an empty string, so getName and toString never give null.
    this.device = device;
    this.listener = listener;
    deviceName = device.getName();
    if (deviceName == null) {
      deviceName = "";
    }
    deviceAddress = device.getAddress();

    DebugLog.logInfo( "bluetoothDevice new:" + BtDevice.this.toString());
  }

  public BtDevice(BluetoothDevice device, BtConnectionListener listener, byte[] payload,
      int rssi,
      long timestamp) {
    this(device, listener);
    this.payload = payload;
    this.rssi = rssi;
    this.timestamp = timestamp;
    // This flag routes write, stop and disconnect work through the GATT client; connectBle must be
    // called to open it.
    isRawMode = true;
  }
}
