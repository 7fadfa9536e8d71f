/*
 * Drives the radio screen through a simulated car. Each test sets the unit's state and connects,
 * so the hub opens RadioActivity. It then acts on the screen's views directly or has the unit send
 * encoded frames. Checks go both ways: the frames the unit received, counted by car.received, and
 * the labels, backgrounds and seekbar the screen shows once the unit has answered. A Car.run call
 * sits between each action and its checks.
 */
package com.fensaro.rotate.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.eq.DeviceManager;

import com.fensaro.rotate.rotate.swat.R;

import headunit.UnitState;

import protocol.FrequencyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    /**
     * A new Car per test instance, and JUnit makes a new instance for each test, so unit state set
     * in one test never reaches another.
     */
    private final Car car = new Car();

    /** Connects with the unit on the radio source; the hub opens the radio screen after the ZS answer. */
    private RadioActivity openRadio() {
        // Set before connect because the hub opens the radio screen from the unit's answer to the
        // handshake.
        car.unit.state.source = UnitState.SOURCE_RADIO;
        car.connect();
        // Looking for the started screen before this wait would find none and fail the
        // assertNotNull below.
        Car.run(1600);
        RadioActivity radio = Car.started(RadioActivity.class);
        assertNotNull(radio);
        return radio;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static int backgroundRes(View view) {
        // Compares the resource id the background came from, so the selected and plain preset
        // backgrounds can be told apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void theHubOpensTheRadioShowingTheUnitsBandFrequencyAndPresets() {
        // Frequencies are held in hundredths of a MHz: 9800 shows as 98.00, and 9250 shows as
        // 92.50 below.
        car.unit.state.radioFrequency = 9800;
        // Preset 3 gives the third preset button the radio_button_d background, while the first
        // keeps the plain one.
        car.unit.state.radioPreset = 3;
        RadioActivity radio = openRadio();
        assertEquals("98.00", text(radio.currentFrequency));
        assertEquals("MHz", text(radio.currentUnit));
        assertEquals("FM-1", text(radio.currentBand));
        assertEquals("90.10", text(radio.frequencyShow2));
        assertEquals(R.drawable.radio_button_d, backgroundRes(radio.frequencyBottom3));
        assertEquals(R.drawable.radio_frequency_bottom, backgroundRes(radio.frequencyBottom1));
    }

    @Test
    public void theSeekbarSendsTheFrequencyAndTheUnitsAnswerShowsIt() {
        RadioActivity radio = openRadio();
        // The three seekbar callbacks are called in the order a real drag produces them: start,
        // change, stop.
        radio.onStartTrackingTouch(radio.seekBar);
        radio.onProgressChanged(radio.seekBar, 100, true);
        radio.onStopTrackingTouch(radio.seekBar);
        Car.run(600);
        // 8750 + 100 steps of 5 = 9250 = 0x2422
        assertTrue(car.received(0x5A, 0x44, 2, 0x24, 0x22, 0) >= 1);
        // The new frequency is checked in three places: the unit's state, the shared radio model
        // from DeviceManager, and the label.
        assertEquals(9250, car.unit.state.radioFrequency);
        assertEquals(9250, DeviceManager.getRadio().getFreq());
        assertEquals("92.50", text(radio.currentFrequency));
    }

    @Test
    public void aPresetLongPressStoresTheFrequencyAndAShortPressRecallsOne() {
        car.unit.state.radioFrequency = 9150;
        car.unit.state.radioPreset = 0;
        RadioActivity radio = openRadio();
        // A long press on the second preset stores the current 91.50: command 0x1F goes out
        // exactly once, and the slot shows 91.50 with the selected background.
        radio.frequencyBottom2.performLongClick();
        Car.run(600);
        assertEquals(1, car.received(0x5A, 0x49, 0x1F));
        assertEquals("91.50", text(radio.frequencyShow2));
        assertEquals(R.drawable.radio_button_d, backgroundRes(radio.frequencyBottom2));
        // A short press on the first preset sends 0x0F once, and the label follows the unit's
        // answer to 87.50.
        radio.frequencyBottom1.performClick();
        Car.run(600);
        assertEquals(1, car.received(0x5A, 0x49, 0x0F));
        assertEquals("87.50", text(radio.currentFrequency));
        assertEquals(R.drawable.radio_button_d, backgroundRes(radio.frequencyBottom1));
    }

    @Test
    public void theRdsSwitchesSendTheirBitsAndThePtyChooserHandsTheTypeOn() {
        // The option value 16 makes the RDS row visible; the AM test below sets it too and sees
        // the row hidden.
        car.unit.state.options |= 16;
        RadioActivity radio = openRadio();
        assertEquals(View.VISIBLE, radio.rdsLayout.getVisibility());
        // The 0x44 frames show the switches so far in their last three bytes: 1,0,0 after TA,
        // 1,1,0 once AF is on, and 1,1,5 after PTY 5 is picked.
        radio.rdsTa.performClick();
        Car.run(600);
        assertTrue(car.received(0x5A, 0x44, 3, 1, 0, 0) >= 1);
        radio.rdsAf.performClick();
        Car.run(600);
        assertTrue(car.received(0x5A, 0x44, 3, 1, 1, 0) >= 1);
        assertEquals(R.mipmap.radio_rds_ic_bj_pre, backgroundRes(radio.rdsAf));
        radio.rdsPty.performClick();
        // The PTY key starts the chooser for a result under request code 17185; the chooser
        // answers with the picked type in the pty extra.
        assertEquals(17185, shadowOf(radio).peekNextStartedActivityForResult().requestCode);
        PtyListActivity chooser = Car.started(PtyListActivity.class);
        ListView list = chooser.findViewById(R.id.pty_list);
        // Picking row 5 sends type 5, stores it in the unit state and finishes the chooser with 5
        // as its result.
        list.performItemClick(null, 5, 0);
        Car.run(600);
        assertTrue(car.received(0x5A, 0x44, 3, 1, 1, 5) >= 1);
        assertEquals(5, car.unit.state.radioPty);
        assertTrue(chooser.isFinishing());
        assertEquals(5, shadowOf(chooser).getResultIntent().getIntExtra("pty", -1));
        assertEquals(R.mipmap.radio_rds_ic_bj_pre, backgroundRes(radio.rdsPty));
    }

    @Test
    public void theSeekKeyFindsTheUnitsNextStationAndSTFollowsTheUnit() {
        RadioActivity radio = openRadio();
        // The seek key sends command 0x1B once, and the label follows the station the unit
        // reports, 88.10.
        radio.nextButton.performClick();
        Car.run(600);
        assertEquals(1, car.received(0x5A, 0x49, 0x1B));
        assertEquals("88.10", text(radio.currentFrequency));
        // ST is read again only after Car.run, since its selected state follows the unit's reply
        // to the press.
        assertFalse(radio.stButton.isSelected());
        radio.stButton.performClick();
        Car.run(600);
        assertTrue(radio.stButton.isSelected());
    }

    @Test
    public void theBandKeySwitchesToAmWithItsUnitRangeAndNoRdsOrSt() {
        car.unit.state.options |= 16;
        RadioActivity radio = openRadio();
        // The band key sends 0x0B once; AM then shows in KHz, from 522 up to 1620, with 603 in the
        // second preset slot.
        radio.frequencyButton.performClick();
        Car.run(600);
        assertEquals(1, car.received(0x5A, 0x49, 0x0B));
        assertEquals("AM-1", text(radio.currentBand));
        assertEquals("522", text(radio.currentFrequency));
        assertEquals("KHz", text(radio.currentUnit));
        assertEquals("1620", text(radio.frequencyItem3));
        assertEquals("603", text(radio.frequencyShow2));
        // (1620 - 522) / 9 steps
        assertEquals(122, radio.seekBar.getMax());
        // INVISIBLE hides RDS and ST while keeping their space in the layout.
        assertEquals(View.INVISIBLE, radio.rdsLayout.getVisibility());
        assertEquals(View.INVISIBLE, radio.stButton.getVisibility());
    }

    @Test
    public void aVolumeReportOfZeroShowsTheMuteIcon() {
        RadioActivity radio = openRadio();
        // The first value of the ZE report is the volume: 0 picks the mute drawable, and 5 puts
        // the plain one back.
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'E', 0, 1, 40}));
        assertEquals(R.drawable.radio_bottom_stereoscopic_mute,
                shadowOf(radio.stereoscopicButton.getCompoundDrawables()[1]).getCreatedFromResId());
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'E', 5, 1, 40}));
        assertEquals(R.drawable.radio_bottom_stereoscopic,
                shadowOf(radio.stereoscopicButton.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void aUnitReportingNoPresetListsLeavesTheRadioOnItsOwnRange() {
        RadioActivity radio = openRadio();
        // A ZD report of all zeros leaves the shared radio with an empty preset list.
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'D', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        assertEquals(0, DeviceManager.getRadio().getPresets().size());
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'D', 2, 0x23, 0x28}));
        // 0x2328 is 9000, shown as 90.00; on the fallback range that is (9000 - 8750) / 5 = 50
        // steps from its start.
        assertEquals("90.00", text(radio.currentFrequency));
        // the fallback range 87.50..108.00 in steps of 5
        assertEquals(50, radio.seekBar.getProgress());
    }
}
