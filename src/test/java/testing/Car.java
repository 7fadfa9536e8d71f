package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.bluetooth.BluetoothManager;

import com.fensaro.rotate.rotate.ModeActivity;
import com.sz.fensaro.ewaylink.RemoteActivity;

import headunit.HeadUnit;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app the way a user does: the hub connected to the head-unit stand-in. */
public final class Car {

    public final HeadUnit unit = new HeadUnit("00:11:22:33:44:55", "CarAudio");
    public ModeActivity hub;

    /** Starts the hub and connects it to the unit, which then answers the handshake. */
    public ModeActivity connect() {
        hub = Robolectric.buildActivity(ModeActivity.class).setup().get();
        BluetoothManager.getInstance().startDiscovery();
        unit.advertise(-50);
        BluetoothManager.getInstance().connect(unit.getAddress());
        unit.accept();
        // 1500 ms lets the hub finish its handshake with the unit.
        run(1500);
        return hub;
    }

    /**
     * Connects a remote unit: it answers the hub's second probe with an "AT+" line, the hub hands
     * over to RemoteActivity, which runs its own handshake with the unit (ready after its second probe,
     * 3 s after it starts).
     */
    public RemoteActivity connectRemote() {
        unit.state.remote = true;
        connect();
        run(2400);
        RemoteActivity remote = started(RemoteActivity.class);
        // 3400 ms covers the remote's 3 s until it is ready.
        run(3400);
        return remote;
    }

    /** Lets the app's clock and its writer thread run for the given time. */
    public static void run(long millis) {
        // Steps of 50 ms, rounded up: run(30) runs 50 ms, run(100) two steps.
        for (long passed = 0; passed < millis; passed += 50) {
            try {
                // Real sleep lets the writer thread, which runs apart from the looper's clock, get
                // its turn.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Dispatches one touch event at the given place of the view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The last screen of the given type that the app started, created and shown; null if none. */
    public static <T extends Activity> T started(Class<T> type) {
        Intent found = null;
        Intent intent;
        // Drains every started intent; only the last match is kept and the rest are gone for later
        // calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                found = intent;
            }
        }
        // A new activity built from the intent, not the instance the app would have created.
        return found == null ? null : Robolectric.buildActivity(type, found).setup().get();
    }

    /** The frames the unit received whose payload starts with the given bytes. */
    public int received(int... start) {
        int count = 0;
        for (byte[] frame : unit.getWritten()) {
            // The payload starts after a 3-byte header, and the frame must hold at least one byte
            // past the compared start.
            boolean same = frame.length > start.length + 3;
            for (int i = 0; same && i < start.length; i++) {
                // Masking makes bytes above 127 compare as 128–255, as the arguments are given.
                same = (frame[3 + i] & 0xFF) == start[i];
            }
            count += same ? 1 : 0;
        }
        return count;
    }
}
