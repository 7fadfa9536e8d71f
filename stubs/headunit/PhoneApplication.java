package headunit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import app.eq.DeviceManager;
import app.media.TagDecoder;

import com.fensaro.rotate.rotate.AP3768EQActivity;
import com.fensaro.rotate.rotate.BTClientActivity;
import com.fensaro.rotate.rotate.MApplication;
import com.fensaro.rotate.rotate.MediaPlaybackManager;
import com.fensaro.rotate.rotate.ModeActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Stand-in for the phone the app runs on: Robolectric's phone has no Bluetooth LE feature and its
 * adapter is off, so this turns both on before the app's own start runs. Each test gets a new
 * phone, so the app's singletons are dropped when Robolectric ends the application.
 */
public class PhoneApplication extends MApplication {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(this).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        reset(app.bluetooth.BluetoothManager.class, "instance", null);
        reset(app.bluetooth.BluetoothManager.class, "connectState", 0);
        reset(app.bluetooth.BleScanner.class, "instance", null);
        MediaPlaybackManager.setConnection(null);
        MediaPlaybackManager.releaseChatView();
        MediaPlaybackManager.activityStack.clear();
        MediaPlaybackManager.preferences = null;
        reset(MediaPlaybackManager.class, "pendingQueue", new ArrayList<>());
        reset(MediaPlaybackManager.class, "sendPending", false);
        reset(MediaPlaybackManager.class, "enabled", true);
        reset(ModeActivity.class, "deviceReady", false);
        reset(ModeActivity.class, "connectAttempts", 0);
        ModeActivity.frameListener = null;
        ModeActivity.decodeCallback = null;
        ModeActivity.decodeStarted = false;
        ModeActivity.volumeShown = false;
        ModeActivity.forceSwitch = false;
        BTClientActivity.isRunning = false;
        // the lights and the learnt steering-wheel keys, which DeviceManager keeps apart from its settings
        DeviceManager.getSettings().getLightState().parse(new byte[] {0, 0, 0, 1, 0, 0, 0, 0, 0});
        DeviceManager.getSwcKeys().clear();
        AP3768EQActivity.selectedTab = com.fensaro.rotate.rotate.swat.R.id.eq_buttom_dsp;
        app.hlp.BalanceData.BalanceSubData.baseVolume = 50;
        app.hlp.EqData.bandCount = 4;
        app.hlp.EqData.maxGain = 120;
        for (String field : new String[] {"chip", "model", "powerAvailable", "btConnected", "micConnected", "tzGxEnabled"}) {
            reset(DeviceManager.class, field, field.equals("chip") || field.equals("model") ? (Object) 0 : false);
        }
        // the radio and DAB state are final singletons: back to a new instance's values
        copyFields(new app.hlp.RadioTuner(), DeviceManager.getRadio());
        copyFields(app.hlp.DabInfo.newDabStatus(), DeviceManager.getState().getDabStatus());
        reset(DeviceManager.class, "settings", null);
        reset(DeviceManager.class, "deviceSupported", true);
        TagDecoder.getInstance().clearLists();
        // the remote's statics: its ready flag and probe count, the status it last took and the
        // volume and tone frames it fills in place
        reset(com.sz.fensaro.ewaylink.RemoteActivity.class, "isReady", false);
        reset(com.sz.fensaro.ewaylink.RemoteActivity.class, "connectRetryCount", 0);
        app.carcontrol.StateRegistry.getInstance().clear();
        app.carcontrol.AtProtocol.volumeFrame[3] = 0;
        java.util.Arrays.fill(app.carcontrol.AtProtocol.toneFrame, 3, 7, (byte) 0);
        // EQ screens: the parametric unit's mode and speakers, the screens' tab, band and preset
        app.eq.EqSettings.currentMode = 0;
        app.eq.EqSettings.speakerSettings = new int[4][3];
        com.fensaro.rotate.rotate.EQActivity.currentBandIndex = 0;
        com.fensaro.eqview.EQView.selectedPoint = 0;
        com.fensaro.rotate.rotate.EQActivity.selectedTabId = com.fensaro.rotate.rotate.swat.R.id.eq_buttom_sound_effect;
        com.fensaro.rotate.rotate.EQ2Activity.selectedEffectId = com.fensaro.rotate.rotate.swat.R.id.eq_buttom_sound_effect;
        com.fensaro.rotate.rotate.EQ2Activity.selectedPresetId = com.fensaro.rotate.rotate.swat.R.id.eq2_standard;
        com.fensaro.rotate.rotate.EQ3Activity.selectedTabId = com.fensaro.rotate.rotate.swat.R.id.eq_buttom_sound_effect;
        try {
            // The writer thread notices the end of its connection at its next wake-up.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void reset(Class<?> owner, String field, Object value) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field f : from.getClass().getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(to, f.get(from));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
