package headunit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A plain stand-in for the car audio head unit, which is a device and is not rebuilt here. It is a
 * BLE peripheral driven through Robolectric's Bluetooth shadows: it shows up in a scan under its
 * name, accepts the app's GATT connection with the AE00 service (one write and one notify
 * characteristic), takes every frame the app writes and answers it a moment later with
 * notifications of at most 20 bytes, sent only while the app has them switched on (the notify
 * characteristic's CCCD descriptor holds 01 00).
 */
public class HeadUnit {

    public static final UUID SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The ATT MTU stays at its default of 23, so a notification carries 20 bytes at most. */
    public static final int MAX_NOTIFICATION = 20;

    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notifyCharacteristic;
    private final List<byte[]> written = new CopyOnWriteArrayList<>();
    /** The unit's own state, which answers each frame the app writes. */
    public final UnitState state = new UnitState();
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    /** The notify characteristic's CCCD as the app last wrote it; notifications go out while it is 01 00. */
    private volatile byte[] notificationSwitch = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;

    /** A unit offering the AE00 service. */
    public HeadUnit(String address, String name) {
        this(address, name, SERVICE);
    }

    /** A peripheral offering the given service instead. */
    public HeadUnit(String address, String name, UUID serviceUuid) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyCharacteristic);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** Advertises once: every running LE scan sees this unit. */
    public void advertise(int rssi) {
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            // The scan record is empty, whereas a real advertisement's record carries its
            // advertising data; the name seen comes only from the shadow device.
            callback.onLeScan(device, rssi, new byte[0]);
        }
        idle();
    }

    /** Accepts the connection the app asked for with connectGatt; false when it asked for none. */
    public boolean accept() {
        List<BluetoothGatt> gatts = ((ShadowBluetoothDevice) shadowOf(device)).getBluetoothGatts();
        if (gatts.isEmpty()) {
            return false;
        }
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link());
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        notificationSwitch = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        shadowGatt.notifyConnection(device.getAddress());
        idle();
        return true;
    }

    /** Drops the link from the unit's side. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        idle();
    }

    /** Sends a frame to the app, split into notifications of at most 20 bytes. */
    public void send(byte[] frame) {
        deliver(frame);
        idle();
    }

    /** Sends one notification as it is. */
    public void notifyApp(byte[] value) {
        deliverNotification(value);
        idle();
    }

    private void deliver(byte[] frame) {
        for (int start = 0; start < frame.length; start += MAX_NOTIFICATION) {
            deliverNotification(Arrays.copyOfRange(frame, start, Math.min(frame.length, start + MAX_NOTIFICATION)));
        }
    }

    /** One notification, dropped while the app has not switched notifications on. */
    private void deliverNotification(byte[] value) {
        if (!Arrays.equals(notificationSwitch, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        notifyCharacteristic.setValue(value);
        appCallback.onCharacteristicChanged(gatt, notifyCharacteristic);
    }

    /** Every frame the app has written, oldest first. */
    public List<byte[]> getWritten() {
        idle();
        return written;
    }

    /**
     * Keeps each frame the app wrote and answers it from the unit's state. The answer is built now
     * and arrives later on the main thread, after the app's write has returned, as a unit's does.
     */
    private void onWrite(byte[] frame) {
        // a copy: the app may write the same array again with other values (AtProtocol.volumeFrame)
        written.add(frame.clone());
        List<byte[]> replies = state.onWrite(frame);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (byte[] reply : replies) {
                deliver(reply);
            }
        });
    }

    /** Runs what the app posted, when called on the main thread. */
    private static void idle() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Sits between the shadow GATT and the app's callback, so the unit sees every write. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        /** A real unit answers a discovery later, not within the discoverServices call. */
        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            new Handler(Looper.getMainLooper()).post(() -> appCallback.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onWrite(shadowOf(g).getLatestWrittenBytes());
            appCallback.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            appCallback.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getCharacteristic() == notifyCharacteristic && CCCD.equals(d.getUuid())) {
                notificationSwitch = d.getValue().clone();
            }
            appCallback.onDescriptorWrite(g, d, status);
        }
    }
}
