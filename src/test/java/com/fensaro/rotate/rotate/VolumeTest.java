/*
 * Tests the volume panel that the AUX screen shows from its volume key: a knob on knob-model units
 * and a vertical bar for the low volume. Touches are dispatched as down and up pairs at computed
 * points. The volume the unit received and the values it reports back are then compared with what
 * the views show. Two tests cover timing: the bar ignores unit reports for 1.5 s after a touch,
 * and the panel hides itself after 15 s, which also clears ModeActivity.volumeShown.
 */
package com.fensaro.rotate.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.eq.DeviceManager;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.sz.fensaro.ewaylink.view.Croller;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protocol.FrequencyMap;
import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class VolumeTest {

    private final Car car = new Car();

    /** The AUX screen, as the hub opens it, with its volume panel shown by the volume key. */
    private AUXActivity openPanel() {
        // With source 3 the hub opens AUX; the name label confirms that screen before the volume
        // key is pressed.
        car.unit.state.source = 3;
        car.connect();
        Car.run(1600);
        AUXActivity aux = Car.started(AUXActivity.class);
        assertNotNull(aux);
        assertEquals(aux.getString(R.string.mode_aux), ((TextView) aux.findViewById(R.id.tv_aux_mode_name)).getText().toString());
        aux.findViewById(R.id.aux_buttom_volume).performClick();
        Car.run(200);
        return aux;
    }

    private static void touch(View view, float x, float y) {
        // Both events carry the same down time, with the up 50 ms later at the same point, so the
        // view gets one complete tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTurnOfTheKnobReachesTheUnitAndTheUnitsReportMovesTheKnob() {
        // the knob unit's AP3768 A chip reports its low and high volumes, which the knob frame carries
        car.unit.state.chip = DeviceManager.CHIP_AP3768_A;
        car.unit.state.model = DeviceManager.MODEL_KNOB;
        AUXActivity aux = openPanel();
        Croller knob = (Croller) ((FrameLayout) aux.findViewById(R.id.lay_vol2)).getChildAt(0);
        // the top of the knob is half way round its scale
        touch(knob, knob.getWidth() / 2f, 0);
        Car.run(400);
        // The knob's scale runs 270 degrees from 135 over 40 steps; the top, at 270 degrees, is
        // 135 degrees in, so 135 / 270 * 40 = 20.
        assertEquals(20, car.unit.state.volume);
        assertTrue(car.received(0x5A, 0x45, 20, 7, 7, 1) > 0);
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'E', 25, 1, 40}));
        assertEquals(25, knob.getProgress());
        assertEquals("25", ((TextView) aux.findViewById(R.id.tv_vol2)).getText().toString());
        // a touch on the knob's place of 25 changes nothing, so 25 is what its release sends
        double angle = Math.toRadians(135 + 25 * 270 / 40.0);
        // 135 + 25 * 270 / 40 = 303.75 degrees; the touch lies half a radius from the centre along
        // that angle.
        float centre = knob.getWidth() / 2f;
        touch(knob, (float) (centre + centre * Math.cos(angle) / 2), (float) (centre + centre * Math.sin(angle) / 2));
        Car.run(400);
        assertEquals(25, car.unit.state.volume);
    }

    @Test
    public void aBarIgnoresTheUnitsVolumeReportsForOneAndAHalfSecondsAfterATouch() {
        car.unit.state.chip = DeviceManager.CHIP_AP3768_A;
        AUXActivity aux = openPanel();
        VerticalSeekBar low = aux.findViewById(R.id.volume_progressbar_l);
        // The touch lands a quarter of the way down the track between the bar's paddings, which
        // the bar reads as 15.
        touch(low, low.getWidth() / 2f, low.getPaddingTop() + (low.getHeight() - low.getPaddingTop() - low.getPaddingBottom()) / 4f);
        assertEquals(15, low.getProgress());
        // the unit's own change, reported right after the touch, is not shown
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'F', DeviceManager.FAMILY_DSP, 2, 4}));
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'E', 10, 1, 40}));
        assertEquals(15, low.getProgress());
        // once the touch's frames are all written and 1.5 s have passed, the same report is shown
        int written;
        // The loop ends only when a whole Car.run(500) adds no written frame, so the pause is
        // timed from the last write.
        do {
            written = car.unit.getWritten().size();
            Car.run(500);
        } while (car.unit.getWritten().size() != written);
        // The last 500 of the loop plus this 1000 makes at least 1.5 s since the last write.
        Car.run(1000);
        assertEquals(15, car.unit.state.lowVolume);
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'F', DeviceManager.FAMILY_DSP, 2, 4}));
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'E', 10, 1, 40}));
        assertEquals(4, low.getProgress());
    }

    @Test
    public void thePanelHidesItselfFifteenSecondsAfterItWasShown() {
        AUXActivity aux = openPanel();
        View panel = aux.findViewById(R.id.lay_vol);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // 14500 ms is still short of 15 s; 600 more reaches 15100 ms, past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14500));
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(false, ModeActivity.volumeShown);
    }
}
