/*
 * Tests the remote screen, which works on raw frames. Key presses write B frames, counted whole by
 * raw. The unit's report frames, replayed by sendReport, drive the source title, ID3 text, volume
 * bar and balance bar. Other tests draw AutoTextView and the spectrum view at sizes with little or
 * no room, and check that the spectrum's handler messages stop once its screen is torn down. The
 * rest follow the splash and picker paths into and out of the remote, which depend on
 * LocationStore's BT mode.
 */
package com.sz.fensaro.ewaylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.bluetooth.BluetoothManager;
import app.carcontrol.LocationStore;

import com.fensaro.rotate.rotate.BTClientActivity;
import com.fensaro.rotate.rotate.MainActivity;
import com.fensaro.rotate.rotate.swat.R;
import com.sz.fensaro.ewaylink.view.AutoTextView;
import com.sz.fensaro.ewaylink.view.MusicDanceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    private final Car car = new Car();

    /** The raw frames the unit received equal to the given bytes. */
    private int raw(int... bytes) {
        // Takes ints so callers can pass chars and values above 127; each is cut to its low byte
        // before the compare.
        byte[] wanted = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            wanted[i] = (byte) bytes[i];
        }
        int count = 0;
        for (byte[] frame : car.unit.getWritten()) {
            // Arrays.equals counts only frames equal in length and content, so a longer frame that
            // merely starts with these bytes does not count.
            count += Arrays.equals(frame, wanted) ? 1 : 0;
        }
        return count;
    }

    private void sendReport() {
        // Sends the frames of the unit's report as they stand, so a test changes the state first
        // and then calls this.
        for (byte[] frame : car.unit.state.remoteReport()) {
            car.unit.send(frame);
        }
    }

    @Test
    public void aKeyPressWritesItsFrameAndTheUnitsAnswerIsShown() {
        RemoteActivity remote = car.connectRemote();
        // the hub, finished when it handed over, is destroyed after the remote's handshake
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(car.hub);
        sendReport();
        remote.findViewById(R.id.iv_next).performClick();
        assertEquals(1, raw('B', 1, 1, 7));
        // the radio steps one FM step up: 87.55 MHz on FM1
        assertEquals("FM1  87.55", ((TextView) remote.findViewById(R.id.text_title_show_1)).getText().toString());
    }

    @Test
    public void anAFrameChangesTheSourceShown() {
        RemoteActivity remote = car.connectRemote();
        // Mode 1 is reported as AUX, which the title shows before the mode key is pressed.
        car.unit.state.remoteMode = 1;
        sendReport();
        TextView title = remote.findViewById(R.id.text_title_show_1);
        assertEquals(remote.getString(R.string.mode_aux), title.getText().toString());
        remote.findViewById(R.id.btn_mode).performClick();
        // the unit steps from AUX to radio: "AT+MODE=4", then its band and frequency
        assertEquals(1, raw('B', 1, 1, 3));
        assertEquals("FM1  87.5", title.getText().toString());
        ImageView image = remote.findViewById(R.id.btn_title);
        // Compares constant states, because getDrawable returns a new instance each time while the
        // same resource shares one constant state.
        assertEquals(remote.getDrawable(R.drawable.title_radio).getConstantState(), image.getDrawable().getConstantState());
    }

    @Test
    public void bFramesShowTheTitleSplitAcrossNotificationsAndTheVolume() {
        RemoteActivity remote = car.connectRemote();
        car.unit.state.remoteMode = 2;
        car.unit.state.title = "Highway Song (Extended Mix)";
        car.unit.state.volume = 31;
        sendReport();
        assertEquals("Highway Song (Extended Mix)", ((TextView) remote.findViewById(R.id.tvalbum)).getText().toString());
        // The reported volume of 31 appears as the seekbar's progress.
        assertEquals(31, ((SeekBar) remote.findViewById(R.id.main_time_seekbar)).getProgress());
    }

    @Test
    public void longId3TextIsShown() {
        RemoteActivity remote = car.connectRemote();
        car.unit.state.remoteMode = 2;
        // 130 bytes: the frame's count is 131; the title's frame comes after it
        car.unit.state.artist = "Artist ".repeat(18) + "Band";
        car.unit.state.title = "Next Song";
        sendReport();
        Car.run(100);
        assertEquals(130, ((TextView) remote.findViewById(R.id.tvartist)).getText().length());
        assertEquals("Next Song", ((TextView) remote.findViewById(R.id.tvalbum)).getText().toString());
        // 21 bytes: its last notification carries a single byte
        car.unit.state.title = "Seventeen Letters";
        sendReport();
        Car.run(100);
        assertEquals("Seventeen Letters", ((TextView) remote.findViewById(R.id.tvalbum)).getText().toString());
    }

    @Test
    public void aBalanceRangeOfOneIsShownAfterTheUsualOne() {
        RemoteActivity remote = car.connectRemote();
        car.unit.state.balanceMax = 1;
        sendReport();
        // The report carries a balance maximum of 1, and the bar must take it as its max.
        assertEquals(1, ((SeekBar) remote.findViewById(R.id.fad_progressbar)).getMax());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAutoTextViewWithNoRoomLeftIsDrawn() throws InterruptedException {
        AutoTextView text = new AutoTextView(RuntimeEnvironment.getApplication());
        text.setText("Highway Song");
        // 40 px of padding on each side of a 60 px view leaves 60 - 80 = -20 px for the text.
        text.setPadding(40, 0, 40, 0);
        text.layout(0, 0, 60, 40);
        // drawn on a thread of its own, so a draw that never returns fails the test
        Thread draw = new Thread(() -> text.draw(new Canvas(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888))));
        // As a daemon, a hung draw thread cannot keep the JVM from exiting after the test.
        draw.setDaemon(true);
        draw.start();
        // join waits at most 5 s; a thread still alive after that means the draw never returned.
        draw.join(5000);
        assertFalse(draw.isAlive());
    }

    @Test
    public void aNarrowSpectrumIsDrawn() {
        // Built without connecting a car, so the spectrum draws with no unit behind it.
        RemoteActivity remote = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        View spectrum = remote.findViewById(R.id.frequency_spectrum);
        // Measured and laid out at exactly 60 by 80 before drawing; the test passes as long as the
        // draw throws nothing.
        spectrum.measure(MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(80, MeasureSpec.EXACTLY));
        // 60px: each bar is 1px wide
        spectrum.layout(0, 0, 60, 80);
        spectrum.draw(new Canvas(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)));
    }

    /** The messages queued on the main looper for handlers declared in the given class. */
    private static int queued(Class<?> owner) {
        int count = 0;
        // Walks the queue's private mMessages head and each message's next link through
        // reflection.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            // A message counts only when its handler's class is nested directly in owner; messages
            // with no target are skipped.
            count += m.getTarget() != null && m.getTarget().getClass().getEnclosingClass() == owner ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theSpectrumStopsRedrawingWhenItsScreenCloses() {
        RemoteActivity remote = car.connectRemote();
        // Once connected, the spectrum already has messages queued for its own handler.
        assertTrue(queued(MusicDanceView.class) > 0);
        // what destroying the screen does: onDestroy, then its window goes
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(remote);
        // The decor view is removed as well, so the view is detached as on a real destroy; after
        // 400 ms none of its messages may remain.
        remote.getWindowManager().removeViewImmediate(remote.getWindow().getDecorView());
        Car.run(400);
        assertEquals(0, queued(MusicDanceView.class));
    }

    @Test
    public void theVolumeBarSendsTheNewValue() {
        RemoteActivity remote = car.connectRemote();
        SeekBar bar = remote.findViewById(R.id.main_time_seekbar);
        // The listener is taken from the shadow and called in drag order; setProgress moves the
        // bar itself, since calling the listener alone would not.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30);
        drag.onProgressChanged(bar, 30, true);
        drag.onStopTrackingTouch(bar);
        Car.run(3000);
        // the value steps from the unit's 10 by a fifth of the gap (14 first) and ends at 30
        List<Integer> sent = new ArrayList<>();
        for (byte[] frame : car.unit.getWritten()) {
            // Only frames that start with B, 2 are volume writes; their fourth byte is the value.
            if (frame[0] == 'B' && frame[1] == 2) {
                sent.add((int) frame[3]);
            }
        }
        // (30 - 10) / 5 = 4, so the first write is 10 + 4 = 14, and the last must be the target 30
        // itself.
        assertEquals(14, (int) sent.get(0));
        assertEquals(30, (int) sent.get(sent.size() - 1));
        assertEquals(30, car.unit.state.volume);
    }

    @Test
    public void theSplashInBtModeOpensTheRemote() {
        car.unit.state.remote = true;
        car.connect();
        Car.run(2400);
        assertTrue(LocationStore.getInstance().isBtMode());
        // the hub hands over once, though the unit's report follows its handshake line
        int remotes = 0;
        Intent started;
        // Drains every intent started so far and counts those for RemoteActivity.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            remotes += started.getComponent().getClassName().equals(RemoteActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, remotes);
        // A new splash in BT mode then opens the remote by itself within the 1100 that follows.
        Robolectric.buildActivity(WelcomActivity.class).setup();
        Car.run(1100);
        assertNotNull(Car.started(RemoteActivity.class));
    }

    @Test
    public void backDuringTheSplashOpensNoScreen() {
        ActivityController<WelcomActivity> splash = Robolectric.buildActivity(WelcomActivity.class).setup();
        // Back is pressed, and the splash then runs through pause, stop and destroy; after 1100,
        // as long as the BT-mode test waits, no screen may have been started.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        Car.run(1100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withoutALinkTheRemoteOpensThePickerAndAFramedUnitTakesItBackToTheHub() {
        // BT mode with no link makes the remote send the user to the picker.
        LocationStore.getInstance().setBtMode(true);
        Robolectric.buildActivity(RemoteActivity.class).setup();
        Car.run(1600);
        BTClientActivity picker = Car.started(BTClientActivity.class);
        assertNotNull(picker);
        BluetoothManager.getInstance().startDiscovery();
        // The unit shows up in discovery, the first new device is picked, and the unit accepts the
        // link.
        car.unit.advertise(-50);
        ((ListView) picker.findViewById(R.id.new_devices)).performItemClick(null, 0, 0);
        car.unit.accept();
        Car.run(1000);
        // Once linked, the unit has received an A, S frame, MainActivity opens with the unit's
        // address as its mac extra, and BT mode is switched off.
        assertTrue(car.received('A', 'S') >= 1);
        MainActivity main = Car.started(MainActivity.class);
        assertEquals(car.unit.getAddress(), main.getIntent().getStringExtra("mac"));
        assertFalse(LocationStore.getInstance().isBtMode());
    }
}
