/*
 * Robolectric tests for the hub screen (ModeActivity) and how it is reached and kept: the splash
 * screen, the loading page, the handshake that fills the source grid, source switching, and
 * reassembly of split notifications. They also cover the Bluetooth picker: discovery, connecting,
 * unpairing, link loss, and the location and Bluetooth permission prompts. Each test uses its own
 * Car, whose simulated unit advertises, accepts, sends and records frames. gridPosition finds a
 * grid item by its label resource, and its -1 serves both for lookups and for absence checks.
 */
package com.fensaro.rotate.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.ListView;

import app.bluetooth.BluetoothManager;
import app.eq.DeviceManager;

import com.fensaro.rotate.rotate.swat.R;
import com.sz.fensaro.ewaylink.WelcomActivity;

import java.util.Arrays;

import list.EqItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import protocol.FrequencyMap;
import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    private final Car car = new Car();

    /**
     * Returns the first item whose label matches, or -1 when the grid has none.
     */
    private int gridPosition(int label) {
        GridView grid = car.hub.findViewById(R.id.mode_grisview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((EqItem) grid.getAdapter().getItem(i)).getTextRes() == label) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theSplashOpensTheHubWhichBecomesReadyThroughTheHandshake() {
        Robolectric.buildActivity(WelcomActivity.class).setup();
        // The splash is given 1100 ms before the hub is expected to have started.
        Car.run(1100);
        assertNotNull(Car.started(ModeActivity.class));
        car.connect();
        // 'A','S' is the handshake frame; connect() must have caused at least one.
        assertTrue(car.received('A', 'S') >= 1);
        GridView grid = car.hub.findViewById(R.id.mode_grisview);
        // the unit enables radio, aux, bluetooth, usb and sd; EQ and settings always follow
        assertEquals(7, grid.getAdapter().getCount());
        assertTrue(gridPosition(R.string.mode_usb) >= 0);
        assertEquals(-1, gridPosition(R.string.mode_disc));
    }

    @Test
    public void theLoadingPageLeftByBackDuringItsWaitOpensNoHub() {
        ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class).setup();
        // Back is pressed during the page's wait, and the page is then torn down. The later run
        // must not start the hub from a leftover delayed step.
        page.get().onBackPressed();
        page.pause().stop().destroy();
        Car.run(1100);
        assertNull(Car.started(ModeActivity.class));
    }

    @Test
    public void aSourceTapSendsTheSwitchAndTheUnitsAnswerMakesItCurrent() {
        car.connect();
        GridView grid = car.hub.findViewById(R.id.mode_grisview);
        grid.performItemClick(null, gridPosition(R.string.mode_usb), 0);
        Car.run(600);
        // The USB tap sends 5A 42 05, and the unit's answer makes 5 the current source.
        assertEquals(1, car.received(0x5A, 0x42, 5));
        assertEquals(5, DeviceManager.getSettings().getSourceMode());
        // The source screen opens only after a further delay.
        Car.run(1600);
        assertNotNull(Car.started(USBandSDActivity.class));
    }

    @Test
    public void aFrameSplitAcrossTwoNotificationsIsPutTogether() {
        car.connect();
        // The frame is split after byte 4, so neither notification alone holds a whole frame.
        // Volume 23 appears only if the parts are joined.
        byte[] frame = FrequencyMap.encode(new byte[] {'Z', 'E', 23, 1, 40});
        car.unit.notifyApp(Arrays.copyOfRange(frame, 0, 4));
        car.unit.notifyApp(Arrays.copyOfRange(frame, 4, frame.length));
        assertEquals(23, DeviceManager.getSettings().getMainVolume());
    }

    @Test
    public void thePickerListsTheUnitAndConnectsToIt() {
        // A hub with no connected unit starts the picker.
        car.hub = Robolectric.buildActivity(ModeActivity.class).setup().get();
        Car.run(200);
        BTClientActivity picker = Car.started(BTClientActivity.class);
        assertNotNull(picker);
        BluetoothManager.getInstance().startDiscovery();
        // The unit advertises with signal strength -50, so discovery lists exactly one device.
        car.unit.advertise(-50);
        ListView found = picker.findViewById(R.id.new_devices);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        // The unit accepts only after the item tap has started connecting.
        car.unit.accept();
        Car.run(1500);
        assertTrue(BluetoothManager.getInstance().isConnected());
        assertTrue(car.received('A', 'S') >= 1);
    }

    @Test
    public void losingTheLinkTakesTheHubBackToThePicker() {
        car.connect();
        Car.started(BTClientActivity.class);
        car.unit.dropLink();
        Car.run(200);
        assertNotNull(Car.started(BTClientActivity.class));
    }

    @Test
    public void afterAnUnpairTheUnitAdvertisingIsNotConnectedAgain() {
        car.connect();
        BTClientActivity picker = Car.started(BTClientActivity.class);
        ListView paired = picker.findViewById(R.id.paired_devices);
        // The long-click listener is called directly on the first paired entry, and the dialog's
        // positive button confirms the unpair.
        paired.getOnItemLongClickListener().onItemLongClick(paired, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Car.run(200);
        // The GATT connections made to the unit's device are counted before and after it
        // advertises again. An unchanged count means no reconnect was tried.
        int attempts = shadowOf(car.unit.getDevice()).getBluetoothGatts().size();
        BluetoothManager.getInstance().startDiscovery();
        car.unit.advertise(-50);
        Car.run(200);
        assertEquals(attempts, shadowOf(car.unit.getDevice()).getBluetoothGatts().size());
    }

    @Test
    public void thePickerAsksOnceForALocationThatWasDeniedAndNotOnEachReturn() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        car.hub = Robolectric.buildActivity(ModeActivity.class).setup().get();
        ActivityController<BTClientActivity> picker = Robolectric.buildActivity(BTClientActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(picker.get()).getLastRequestedPermission();
        // The picker asks for location with request code 2.
        assertEquals(2, asked.requestCode);
        // the system's dialog pauses the picker; its answer comes before the picker resumes
        picker.pause();
        // The denial arrives while the picker is paused, as with the system dialog, and before it
        // resumes.
        picker.get().onRequestPermissionsResult(2, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        picker.resume();
        // The same request object means no new request was made on resume.
        assertSame(asked, shadowOf(picker.get()).getLastRequestedPermission());
    }

    @Test
    public void withoutBluetoothPermissionTheHubAsksAndStaysWithoutThePickerWhenDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        car.hub = Robolectric.buildActivity(ModeActivity.class).setup().get();
        Car.run(200);
        // The hub asks for the Bluetooth permissions with request code 111.
        assertEquals(111, shadowOf(car.hub).getLastRequestedPermission().requestCode);
        car.hub.onRequestPermissionsResult(111, new String[] {Manifest.permission.BLUETOOTH_CONNECT},
                new int[] {PackageManager.PERMISSION_DENIED});
        Car.run(200);
        assertNull(Car.started(BTClientActivity.class));
    }
}
