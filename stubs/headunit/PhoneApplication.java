package headunit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;

import com.fensaro.rotate.rotate.MApplication;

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
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        reset(app.bluetooth.BluetoothManager.class, "instance", null);
        reset(app.bluetooth.BluetoothManager.class, "connectState", 0);
        reset(app.bluetooth.AppUtils.class, "instance", null);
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
}
