/*
 * Robolectric tests that drive the three EQ screens against the simulated unit in Car. Each test
 * sets the unit's chip and connects, then opens a screen through openEq. It then touches, slides
 * or clicks controls, or makes the unit send a report. It checks three things: the frames the unit
 * recorded, the unit's own state, and what the screen shows. The private helpers read back the
 * results: last and car.received inspect written frames, field reads private chart state by
 * reflection, and nearestIndex and extreme tie the drawn curve back to a band's frequency.
 */
package com.fensaro.rotate.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import app.eq.DeviceManager;
import app.eq.EqSettings;

import com.fensaro.eqview.EQView;
import com.fensaro.eqview.Native;
import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import list.EqItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import protocol.FrequencyMap;
import testing.Car;

/** The three EQ screens, each opened by the hub's EQ item for the chip the unit reports. */
@RunWith(RobolectricTestRunner.class)
public class EqTest {

    /**
     * JUnit 4 creates a new test-class instance for each test method, so every test starts with
     * its own Car and unit state.
     */
    private final Car car = new Car();

    /** Connects to a unit of the given chip and taps the hub's EQ item; only that chip's screen opens. */
    private <T extends Activity> T openEq(int chip, Class<T> screen) {
        // This is set before connect() so that the unit the hub talks to is already of this chip.
        car.unit.state.chip = chip;
        car.connect();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue.
        // Afterwards, the count below sees only what the EQ tap starts.
        while (app.getNextStartedActivity() != null) {
            // the picker and anything else the hub opened before
        }
        GridView grid = car.hub.findViewById(R.id.mode_grisview);
        // Both EQ label variants are matched. If neither is on the grid, nothing is clicked and
        // the size assertion below fails.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            int label = ((EqItem) grid.getAdapter().getItem(i)).getTextRes();
            if (label == R.string.mode_eq || label == R.string.mode_eq_eq) {
                grid.performItemClick(null, i, 0);
            }
        }
        List<Intent> opened = new ArrayList<>();
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            opened.add(intent);
        }
        // Exactly one screen must open, which rules out the hub starting several EQ screens for
        // one chip.
        assertEquals(1, opened.size());
        assertEquals(screen.getName(), opened.get(0).getComponent().getClassName());
        // Robolectric only records started intents, so the screen is built here from the very
        // intent the hub sent.
        T shown = Robolectric.buildActivity(screen, opened.get(0)).setup().get();
        Car.run(300);
        return shown;
    }

    /** Presses a slider at the given fraction of its height from the top and lets it go. */
    private static int slide(VerticalSeekBar bar, float fromTop) {
        Car.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * fromTop);
        Car.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * fromTop);
        return bar.getProgress();
    }

    private static void click(View view) {
        view.performClick();
        Car.run(600);
    }

    /**
     * Gives the resource id the drawable was inflated from, so images can be compared with
     * R.mipmap ids.
     */
    private static int drawable(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The payload of the last frame the unit received whose payload starts with 5A and the tag. */
    private byte[] last(int tag) {
        byte[] found = null;
        for (byte[] frame : car.unit.getWritten()) {
            // The length check guarantees indexes 3 and 4 exist before they are read.
            if (frame.length > 5 && frame[3] == 0x5A && frame[4] == tag) {
                found = Arrays.copyOfRange(frame, 3, frame.length - 1);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <V> V field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the object's own class, not its superclasses. A wrong
        // expected type surfaces as a ClassCastException where the caller assigns the result.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (V) f.get(owner);
    }

    /**
     * Linear search over the native frequency table. The strict comparison means a tie keeps the
     * lower index.
     */
    private static int nearestIndex(int hz) {
        int best = 0;
        for (int i = 1; i < Native.getFreqCount(); i++) {
            if (Math.abs(Native.getFrequency(i) - hz) < Math.abs(Native.getFrequency(best) - hz)) {
                best = i;
            }
        }
        return best;
    }

    /** Index of the curve's highest (sign 1) or lowest (sign -1) gain; in portrait gain runs along x. */
    private static int extreme(float[][] curve, int sign) {
        // Multiplying by sign lets one loop find either the maximum or the minimum. Ties keep the
        // earlier index.
        int at = 0;
        for (int i = 1; i < curve.length; i++) {
            if (sign * curve[i][0] > sign * curve[at][0]) {
                at = i;
            }
        }
        return at;
    }

    // EQActivity: the parametric unit (chip 1)

    @Test
    public void aBandDraggedOnTheChartIsSentAndTheCurvePeaksOrDipsAtItsFrequency() throws Exception {
        EQActivity eq = openEq(DeviceManager.CHIP_EQ_PLAIN, EQActivity.class);
        EQView chart = eq.eqView;
        // the platform hands the chart its surface's size
        chart.surfaceChanged(chart.getHolder(), PixelFormat.RGBA_8888, chart.getWidth(), chart.getHeight());
        float[][] curve = field(chart, "targetPoints");
        EQView.BandPoint[] points = field(chart, "bands");
        // Gain at the first curve point before any drag; it is the baseline the peak or dip is
        // measured from.
        float flat = curve[0][0];
        // in portrait a band's gain follows x on the chart's grid; the drag is 3/16 of its width, on any screen
        float drag = chart.getWidth() * 3 / 16f;

        for (int sign : new int[] {1, -1}) {
            // a boost in the middle of the chart, then a cut higher up
            EQView.BandPoint point = points[sign > 0 ? 7 : 12];
            float x = point.getX();
            float y = point.getY();
            Car.touch(chart, MotionEvent.ACTION_DOWN, x, y);
            // the first band whose hit box holds the touch is taken
            int band = EQView.selectedPoint;
            Car.run(600);
            // The drag goes right for the boost (sign 1) and left for the cut (sign -1), by the
            // same distance.
            Car.touch(chart, MotionEvent.ACTION_MOVE, x + sign * drag, y);
            Car.touch(chart, MotionEvent.ACTION_UP, x + sign * drag, y);
            Car.run(600);

            // 5A 46 01 followed by the band is the band-gain frame; at least one must have been
            // recorded.
            assertTrue(car.received(0x5A, 0x46, 1, band) >= 1);
            int gain = car.unit.state.bandGain[band];
            // 12 is the flat gain, as the reset test confirms, so the band must have moved at
            // least four steps in the drag's direction.
            assertTrue(sign * (gain - 12) >= 4);
            assertEquals(gain, DeviceManager.getSettings().getGain(band));
            int at = nearestIndex(car.unit.state.bandFrequency[band]);
            // A tolerance of one index allows for the table not holding the band's exact
            // frequency.
            assertEquals(at, extreme(curve, sign), 1);
            // The extreme must stand more than 30 units away from the flat baseline, in the
            // curve's own coordinates.
            assertTrue(sign * (curve[at][0] - flat) > 30);
        }
    }

    @Test
    public void theChartsDrawThreadEndsWhenItsSurfaceGoesWhileAFrameIsBeingDrawn() throws Exception {
        EQActivity eq = openEq(DeviceManager.CHIP_EQ_PLAIN, EQActivity.class);
        EQView chart = eq.eqView;
        Thread destroy = new Thread(() -> chart.surfaceDestroyed(chart.getHolder()));
        // the platform creates the surface; holding its holder keeps the draw thread at its frame
        synchronized (chart.getHolder()) {
            chart.surfaceCreated(chart.getHolder());
            // Read after surfaceCreated, which is what starts the thread this field refers to.
            Thread draw = field(chart, "drawThread");
            // BLOCKED means the draw thread is waiting on the holder's monitor held here. These
            // loops have no timeout, so a thread that never reaches that state hangs the test.
            while (draw.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            // the surface goes, and surfaceDestroyed waits for the thread to end
            destroy.start();
            // WAITING shows surfaceDestroyed is parked, waiting for the draw thread. Leaving the
            // synchronized block then releases the draw thread.
            while (destroy.getState() != Thread.State.WAITING) {
                Thread.sleep(5);
            }
        }
        // The bounded join makes a surfaceDestroyed that never returns fail the test instead of
        // hanging it.
        destroy.join(3000);
        assertFalse(destroy.isAlive());
    }

    @Test
    public void aFreeHandStrokeSendsEachBandItCrossesInItsOwnFrame() {
        EQActivity eq = openEq(DeviceManager.CHIP_EQ_PLAIN, EQActivity.class);
        EQView chart = eq.eqView;
        chart.surfaceChanged(chart.getHolder(), PixelFormat.RGBA_8888, chart.getWidth(), chart.getHeight());
        // a stroke down the chart at +6 dB, off the band points (which sit at 0 dB)
        float x = chart.getWidth() - chart.getWidth() * 7 / 62 - 4 * ((chart.getWidth() - chart.getWidth() * 7 / 31) / 24f);
        Car.touch(chart, MotionEvent.ACTION_DOWN, x, chart.getHeight() * 0.3f);
        // Moves in 4-pixel steps from 30% to 80% of the height, crossing several band rows.
        for (float y = chart.getHeight() * 0.3f; y < chart.getHeight() * 0.8f; y += 4) {
            Car.touch(chart, MotionEvent.ACTION_MOVE, x, y);
        }
        Car.touch(chart, MotionEvent.ACTION_UP, x, chart.getHeight() * 0.8f);
        Car.run(1500);

        Set<Integer> bands = new HashSet<>();
        for (byte[] frame : car.unit.getWritten()) {
            byte[] payload = Arrays.copyOfRange(frame, 3, frame.length - 1);
            // Only band-gain payloads (5A 46 01) count. Byte 3 is the band and byte 6 its gain,
            // which must be above the flat 12.
            if (payload.length > 8 && payload[0] == 0x5A && payload[1] == 0x46 && payload[2] == 1) {
                bands.add((int) payload[3]);
                assertTrue(payload[6] > 12);
            }
        }
        // The set is printed in the failure message. At least three distinct bands must each have
        // had their own frame.
        assertTrue(bands.toString(), bands.size() >= 3);
        for (int band : bands) {
            assertTrue(car.unit.state.bandGain[band] > 12);
        }
    }

    @Test
    public void theUnitsType6ReportsMoveTheDspAndSpeakerControls() {
        EQActivity eq = openEq(DeviceManager.CHIP_EQ_PLAIN, EQActivity.class);
        // FrequencyMap.encode wraps a raw payload into a frame; 'Z' and 'F' are 0x5A and 0x46. The
        // assertions pair raw bytes with the screen: 60 shows as progress 60 and "-20dB", 30 as
        // release 30, and 15 as gain 15 and "5dB".
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'F', 0, 2, 60, 5, 10, 30, 0}));
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'F', 0, 3, 15, 4, 0, 10, 0, 1, 10, 0, 1, 10, 0, 1}));
        Car.run(300);

        assertEquals(60, eq.dspLevelSeekBar.getProgress());
        assertEquals("-20dB", eq.dspLevelText.getText().toString());
        assertEquals(30, eq.dspReleaseSeekBar.getProgress());
        assertEquals(View.VISIBLE, eq.dspShieldView.getVisibility());
        assertEquals(R.mipmap.dsp_off, drawable(eq.dspSwitchView.getDrawable()));
        assertEquals(15, eq.topLeftGainSeekBar.getProgress());
        assertEquals("5dB", eq.topLeftGainText.getText().toString());
        assertEquals("4ms", eq.topLeftTimeText.getText().toString());
        assertFalse(eq.enableCheckBox1.isChecked());
        assertTrue(eq.enableCheckBox2.isChecked());
    }

    @Test
    public void aModeAndTheResetSendTheirFramesAndTheUnitsAnswerLoadsTheBands() throws Exception {
        EQActivity eq = openEq(DeviceManager.CHIP_EQ_PLAIN, EQActivity.class);
        // this unit's classical mode has band 2 at 100 Hz
        car.unit.state.plainModeBands[2][2][0] = 100;
        click(eq.modeClassicalView);
        // 5A 46 00 02 is the mode frame with mode 2; exactly one is sent.
        assertEquals(1, car.received(0x5A, 0x46, 0, 2));
        assertEquals(2, car.unit.state.eqPreset);
        assertEquals(2, EqSettings.currentMode);
        // the classical mode's gains, as the unit reported them
        assertEquals(14, DeviceManager.getSettings().getGain(2));
        assertEquals(View.VISIBLE, eq.soundShielding1.getVisibility());
        // the chart's point of band 2 is labelled with the mode's frequency and gain
        EQView.BandPoint point = EqTest.<EQView.BandPoint[]>field(eq.eqView, "bands")[2];
        assertEquals("100Hz", point.getLabel());
        // Gain 14 against the flat 12 is shown as "2.00".
        assertEquals("2.00", point.getGainText());

        // The unit's DSP value is changed before the reset, so the level checked afterwards
        // reflects the state after the reset.
        car.unit.state.dsp[0] = 40;
        click(eq.resetButton);
        // 5A 46 04 is the reset frame.
        assertEquals(1, car.received(0x5A, 0x46, 4));
        assertEquals(0, EqSettings.currentMode);
        // The reset brings band 2 back to the flat gain 12.
        assertEquals(12, DeviceManager.getSettings().getGain(2));
        assertEquals(80, eq.dspLevelSeekBar.getProgress());
        assertEquals(View.GONE, eq.soundShielding1.getVisibility());
    }

    // EQ2Activity: the three-band tone unit (chip 2)

    @Test
    public void eq2PresetAndLoudnessReachTheUnitAndItsResetShowsOnTheScreen() {
        EQ2Activity eq = openEq(DeviceManager.CHIP_EQ2, EQ2Activity.class);
        click(eq.classicalPresetText);
        click(eq.equalLoudnessImage);
        // Classical is preset 3 on this unit, and it sets the first tone band to 9.
        assertEquals(3, car.unit.state.tonePreset);
        assertEquals(9, car.unit.state.toneBands[0]);
        assertEquals(1, car.unit.state.loudness);
        assertEquals(R.mipmap.equal_loudness_on, drawable(eq.equalLoudnessImage.getDrawable()));

        click(eq.resetButton);
        // This reset uses 5A 49 24, not the parametric unit's 5A 46 04.
        assertEquals(1, car.received(0x5A, 0x49, 0x24));
        // 7 is the middle of each tone slider, shown as "7" on this screen.
        assertEquals(7, eq.trebleSeekBar.getProgress());
        assertEquals("7", eq.midrangeValueText.getText().toString());
        assertEquals(R.mipmap.btn_blue_pre, drawable(eq.standardPresetText.getBackground()));
        assertEquals(R.mipmap.equal_loudness_off, drawable(eq.equalLoudnessImage.getDrawable()));
    }

    @Test
    public void eq2UserPresetKeepsTheBandsSetByHand() {
        EQ2Activity eq = openEq(DeviceManager.CHIP_EQ2, EQ2Activity.class);
        click(eq.userPresetText);
        // A touch at 20% of the height lands above the middle 7. The value reached is kept so it
        // can be compared after the preset round trip.
        int treble = slide(eq.trebleSeekBar, 0.2f);
        assertTrue(treble > 7);
        assertEquals("" + treble, eq.trebleValueText.getText().toString());
        click(eq.rockPresetText);
        // Rock overrides treble with its own 10.
        assertEquals(10, eq.trebleSeekBar.getProgress());
        click(eq.userPresetText);
        // Coming back to the user preset restores the hand-set value instead of keeping rock's.
        assertEquals(treble, eq.trebleSeekBar.getProgress());
    }

    // EQ3Activity: the four-band tone units (chips 3..6)

    @Test
    public void theUnitsToneReportMovesTheEq3Controls() {
        EQ3Activity eq = openEq(DeviceManager.CHIP_EQ3_C, EQ3Activity.class);
        // balance +3, fade -2, loudness on, cut-off 160 Hz, bands, rock, ranges and maxima
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'C', 10, 5, 1, 2, 10, 3, 7, 12, 3, 14, 14, 14, 14, 14, 14}));
        Car.run(300);

        // On this screen 7 is 0 dB, so progress 10 shows as "3" and the value 12 would show as
        // "5".
        assertEquals(10, eq.seekBar150.getProgress());
        assertEquals("3", eq.label150.getText().toString());
        assertEquals("-4", eq.label250.getText().toString());
        assertEquals(12, eq.seekBar1k.getProgress());
        // A 160 Hz cut-off is the spinner's third entry, position 2.
        assertEquals(2, eq.cutOffSpinner.getSelectedItemPosition());
        assertEquals(R.mipmap.switch_on, drawable(eq.loudSwitchImage.getDrawable()));
        assertEquals(R.mipmap.eq3_btn_blue_pre, drawable(eq.rockText.getBackground()));
        assertEquals(3, (int) DeviceManager.getBalanceData().getBalance());
        assertEquals(-2, (int) DeviceManager.getBalanceData().getFad());
    }

    @Test
    public void anEq3PresetAndTheResetSendTheirFramesAndTheUnitsAnswerMovesTheSliders() {
        EQ3Activity eq = openEq(DeviceManager.CHIP_EQ3_D, EQ3Activity.class);
        click(eq.rockText);
        // Rock is sent as mode 3 in a 5A 46 00 frame.
        assertEquals(1, car.received(0x5A, 0x46, 0, 3));
        assertEquals(10, eq.seekBar150.getProgress());
        assertEquals(8, eq.seekBar250.getProgress());
        // Rock leaves the 500 Hz band at 6, one below the middle 7.
        assertEquals("-1", eq.label500.getText().toString());

        click(eq.resetText);
        // The reset frame is the same 5A 49 24 as on the three-band screen.
        assertEquals(1, car.received(0x5A, 0x49, 0x24));
        assertEquals(7, eq.seekBar150.getProgress());
        assertEquals("0", eq.label500.getText().toString());
        assertEquals(R.mipmap.eq3_btn_blue_pre, drawable(eq.standardText.getBackground()));
    }

    @Test
    public void eachEq3BandSliderSendsItsValueEvenWhenAnotherWasJustSetTheSame() {
        EQ3Activity eq = openEq(DeviceManager.CHIP_EQ3_C, EQ3Activity.class);
        // Quarter height lands above the middle, so the value exceeds 7.
        int value = slide(eq.seekBar500, 0.25f);
        Car.run(600);
        assertTrue(value > 7);
        // In the newest 0x43 payload, byte 8 holds the band value and byte 5 is 0 on this chip.
        assertEquals(value, last(0x43)[8]);
        assertEquals(0, last(0x43)[5]);
        assertEquals(value, car.unit.state.toneBands[2]);

        // The second slider is placed at the same point and gets the same value. The unit's band 3
        // must still be updated, so an equal value is not skipped as unchanged.
        assertEquals(value, slide(eq.seekBar1k, 0.25f));
        Car.run(600);
        assertEquals(value, car.unit.state.toneBands[3]);
        // Labels show the value minus the middle 7.
        assertEquals("" + (value - 7), eq.label1k.getText().toString());
    }

    @Test
    public void theFirstEq3VariantHasNeither150HzBandNorCutOff() {
        EQ3Activity eq = openEq(DeviceManager.CHIP_EQ3_A, EQ3Activity.class);
        assertEquals(View.GONE, eq.loudLayout.getVisibility());
        assertEquals(View.GONE, eq.frequencyLayout.getVisibility());
        click(eq.loudSwitchImage);
        assertEquals(1, car.unit.state.loudness);
        // This chip's 0x43 payload carries 0xEE at byte 5 where chip C carries 0. The mask
        // compares it as unsigned.
        assertEquals(0xEE, last(0x43)[5] & 0xFF);
    }
}
