/*
 * Checks the DAB screen against a unit whose DAB source is enabled and selected at connect.
 * Nothing is clicked to open it; DabActivity is fetched after the hub has run. status builds a
 * report of scan progress, preset and UTF-8 station name. music_name shows the progress as a
 * percentage while a scan runs and the name once it reaches 100. A preset key is selected to match
 * the reported preset, and none is selected for preset 0.
 */
package com.fensaro.rotate.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fensaro.rotate.rotate.swat.R;

import headunit.UnitState;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protocol.FrequencyMap;
import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class DabTest {

    private final Car car = new Car();

    /** Connects with the unit on its DAB source, which it enables; the hub opens the DAB screen. */
    private DabActivity openDab() {
        car.unit.state.enabledSources[8] = 1;
        car.unit.state.source = UnitState.SOURCE_DAB;
        car.connect();
        // Car.run(1600) comes before Car.started so the hub's own switch to the DAB screen can
        // take effect.
        Car.run(1600);
        DabActivity dab = Car.started(DabActivity.class);
        assertNotNull(dab);
        return dab;
    }

    private static String station(DabActivity dab) {
        return ((TextView) dab.findViewById(R.id.music_name)).getText().toString();
    }

    /** A "ZL" status as the unit sends it: scan progress, preset, station name. */
    private static byte[] status(int progress, int preset, String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        // Four header bytes followed by the name with no terminator, so the name's length is
        // whatever is left of the frame. Progress and preset are narrowed to one byte each.
        byte[] payload = new byte[4 + text.length];
        payload[0] = 'Z';
        payload[1] = 'L';
        payload[2] = (byte) progress;
        payload[3] = (byte) preset;
        System.arraycopy(text, 0, payload, 4, text.length);
        return FrequencyMap.encode(payload);
    }

    @Test
    public void aPresetKeyIsAnsweredWithAStatusThatShowsItsStation() {
        DabActivity dab = openDab();
        // The unit's initial state reports BBC Radio 1 on preset 1.
        assertEquals("BBC Radio 1", station(dab));
        assertTrue(dab.findViewById(R.id.radio_frequency_bottom_1).isSelected());
        dab.findViewById(R.id.radio_frequency_bottom_3).performClick();
        Car.run(600);
        assertEquals(1, car.received(0x5A, 0x49, 0x11));
        assertEquals("Classic FM", station(dab));
        assertTrue(dab.findViewById(R.id.radio_frequency_bottom_3).isSelected());
        assertFalse(dab.findViewById(R.id.radio_frequency_bottom_1).isSelected());
    }

    @Test
    public void aScanShowsItsProgressUntilItEndsOnAStationWithoutPreset() {
        DabActivity dab = openDab();
        car.unit.send(status(42, 0, "Jazz FM"));
        assertEquals("42%", station(dab));
        // At 100 the scan has ended, so the name replaces the percentage. Preset 0 leaves every
        // key unselected, checked here on the first and last keys.
        car.unit.send(status(100, 0, "Radio Zürich"));
        assertEquals("Radio Zürich", station(dab));
        for (int id : new int[] {R.id.radio_frequency_bottom_1, R.id.radio_frequency_bottom_6}) {
            assertFalse(dab.findViewById(id).isSelected());
        }
        // Play after a scan sends one play frame, and the unit answers with its preset station
        // again.
        dab.findViewById(R.id.music_buttom_play).performClick();
        Car.run(600);
        assertEquals(1, car.received(0x5A, 0x49, 0x0C));
        assertEquals("BBC Radio 1", station(dab));
    }
}
