/*
 * Robolectric tests of BluetoothManager and BtDevice against simulated HeadUnit peripherals. They
 * cover scanning once the adapter comes on, name-based discovery, closing a link that comes up too
 * late or lacks the service, and a serial connect stopped while it waits. The manager is a shared
 * singleton, so each test starts discovery itself. The states field collects every state code
 * reported to the listener that scanAndConnect registers.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import headunit.HeadUnit;

import testing.Car;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

    private final List<Integer> states = new ArrayList<>();

    @Test
    public void applicationStartsBluetoothAndScansWhenTheAdapterComesOn() {
        BluetoothManager manager = BluetoothManager.getInstance();
        assertFalse(manager.isDestroyed());
        // Sending the adapter's state broadcast and idling the main looper lets the app's receiver
        // run, after which exactly one LE scan callback must be registered.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isBleSupported());
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
    }

    /**
     * Registers a listener that records every state, scans, has the unit advertise at -50 dBm,
     * connects by address, lets the unit accept and returns the manager's connect client.
     */
    private BtDevice scanAndConnect(HeadUnit unit) {
        BluetoothManager manager = BluetoothManager.getInstance();
        manager.addListener(new BtConnectionListener() {
            @Override
            public void onListening(BtDevice device) {
            }

            @Override
            public void onConnectionLost(BtDevice device) {
            }

            @Override
            public void onStateChanged(BtDevice device, int state) {
                states.add(state);
            }
        });
        manager.startDiscovery();
        unit.advertise(-50);
        assertTrue(manager.connect(unit.getAddress()));
        assertTrue(unit.accept());
        return manager.getConnectClient();
    }

    @Test
    public void aScanFindsTheUnitByName() {
        HeadUnit unit = new HeadUnit("00:11:22:33:44:55", "CarAudio");
        BluetoothManager.getInstance().startDiscovery();
        unit.advertise(-60);
        // A nameless device advertising at a stronger -40 dBm must still be left out, leaving only
        // the named unit.
        new HeadUnit("00:11:22:33:44:66", null).advertise(-40);
        List devices = BluetoothManager.getInstance().getScannedDevices();
        assertEquals(1, devices.size());
        assertEquals("CarAudio", ((BtDevice) devices.get(0)).getName());
    }

    @Test
    public void aLinkThatComesUpAfterTheAppHasStoppedIsClosed() {
        HeadUnit unit = new HeadUnit("00:11:22:33:44:55", "CarAudio");
        BluetoothManager manager = BluetoothManager.getInstance();
        manager.startDiscovery();
        unit.advertise(-50);
        assertTrue(manager.connect(unit.getAddress()));
        // The manager is destroyed before the unit accepts, so the GATT that then comes up must
        // end closed.
        manager.destroy();
        assertTrue(unit.accept());
        assertTrue(shadowOf(shadowOf(unit.getDevice()).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void aSerialConnectStoppedWhileItWaitsStaysStopped() throws Exception {
        HeadUnit unit = new HeadUnit("00:11:22:33:44:55", "CarAudio");
        // blockConnect holds the RFCOMM connect waiting, so stop arrives while the connect is
        // still in progress.
        shadowOf(unit.getDevice().createRfcommSocketToServiceRecord(ConnectType.serialPortUuid)).blockConnect();
        BtDevice device = new BtDevice(unit.getDevice(), null);
        device.listen(ConnectType.serialPortUuid);
        Car.run(200);
        device.stop();
        // Even after more time passes following stop, the device must stay at state 0 and not move
        // on to a later state.
        Car.run(500);
        assertEquals(0, device.getState());
    }

    @Test
    public void aPeripheralWithoutTheServiceIsRefused() {
        // This peripheral offers a different service UUID from the link's own, so the connection
        // must be refused.
        HeadUnit other = new HeadUnit("00:11:22:33:44:77", "Speaker",
                UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"));
        scanAndConnect(other);
        // State 3 must never be reported, the manager must not count as connected, and the
        // peripheral's GATT must end closed.
        assertFalse(states.contains(3));
        assertFalse(BluetoothManager.getInstance().isConnected());
        assertTrue(shadowOf(shadowOf(other.getDevice()).getBluetoothGatts().get(0)).isClosed());
    }
}
