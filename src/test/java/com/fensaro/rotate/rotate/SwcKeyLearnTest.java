/*
 * Tests the steering-wheel key learning screen, opened from the hub's grid. A key tap asks the
 * user to hold the wheel key. After a wait the unit receives a 0x4D learn frame, and its reply
 * marks the key learnt in the list. Reset and store send their own 0x4D frames, and store also
 * closes the screen. Key icons are read from views built fresh from the screen's adapter, so every
 * check sees the adapter's current state.
 */
package com.fensaro.rotate.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fensaro.rotate.rotate.swat.R;

import list.EqItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protocol.FrequencyMap;
import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class SwcKeyLearnTest {

    private final Car car = new Car();
    private SwcKeyLearnActivity screen;

    /** The hub's SWC item, shown when the unit reports steering-wheel keys (option bit 1). */
    private void open() {
        car.unit.state.options = 1;
        car.connect();
        GridView grid = car.hub.findViewById(R.id.mode_grisview);
        // The grid's items depend on the unit's options, so the SWC item is searched for by its
        // label rather than taken at a fixed position.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((EqItem) grid.getAdapter().getItem(i)).getTextRes() == R.string.mode_swc) {
                grid.performItemClick(null, i, 0);
            }
        }
        screen = Car.started(SwcKeyLearnActivity.class);
        assertNotNull(screen);
    }

    private View key(int position) {
        // Asks the adapter for a view with nothing to reuse, so a check after a reply reads the
        // adapter's state as it is now.
        return screen.adapter.getView(position, null, screen.gridView);
    }

    private int icon(int position) {
        return shadowOf(key(position).getBackground()).getCreatedFromResId();
    }

    private String hint() {
        return ((TextView) screen.findViewById(R.id.tv_swc_info)).getText().toString();
    }

    @Test
    public void aKeySelectedIsLearntAndTheUnitsReplyShowsItInTheList() {
        open();
        key(3).performClick();
        assertEquals(screen.getString(R.string.steer_key_long_press_3s_cn), hint());
        assertEquals(R.drawable.swc_key_d, icon(3));
        // After the wait the unit has exactly one learn frame naming key 3; its reply turns the
        // hint to the next-key message and the icon to learnt.
        Car.run(2600);
        assertEquals(1, car.received(0x5A, 0x4D, 0, 3));
        assertTrue(car.unit.state.swcLearnt[3]);
        assertEquals(screen.getString(R.string.steer_key_success_next), hint());
        assertEquals(R.drawable.swc_key_learnt, icon(3));
    }

    @Test
    public void resetClearsTheLearntKeysThroughTheUnitsReplyAndStoreClosesTheScreen() {
        open();
        car.unit.state.swcLearnt[5] = true;
        // The unit reports key 5 as learnt, so the reset below has a learnt key to clear.
        car.unit.send(FrequencyMap.encode(new byte[] {'Z', 'M', 0, 5}));
        Car.run(100);
        assertEquals(R.drawable.swc_key_learnt, icon(5));
        screen.findViewById(R.id.button_reset).performClick();
        Car.run(800);
        assertEquals(1, car.received(0x5A, 0x4D, 1, 1));
        assertEquals(R.drawable.swc_key_n, icon(5));
        assertEquals(screen.getString(R.string.steer_key_select_button_cn), hint());
        screen.findViewById(R.id.button_store).performClick();
        Car.run(800);
        assertEquals(1, car.received(0x5A, 0x4D, 1, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSecondTapOnTheSelectedKeyCancelsItsLearning() {
        open();
        key(2).performClick();
        // A second tap on the same key within the wait cancels it: no learn frame goes out, and
        // the hint and icon return to idle.
        key(2).performClick();
        Car.run(2600);
        assertEquals(0, car.received(0x5A, 0x4D, 0));
        assertEquals(screen.getString(R.string.steer_key_select_button_cn), hint());
        assertEquals(R.drawable.swc_key_n, icon(2));
    }
}
