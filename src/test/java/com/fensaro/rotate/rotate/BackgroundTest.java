/*
 * Checks the wallpaper picker that opens on a long press of the hub's settings item. Choosing item
 * 2 writes 2 to the carmedia shared preferences under background_select2 and sets the matching
 * drawable as the picker's background. After a pause and a resume, the grid still marks that item
 * in blue.
 */
package com.fensaro.rotate.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fensaro.rotate.rotate.swat.R;

import list.EqItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Car car = new Car();

    @Test
    public void aLongPressOnSettingsOpensThePickerWhoseChoiceIsSavedAndApplied() {
        car.connect();
        GridView grid = car.hub.findViewById(R.id.mode_grisview);
        // If several items carry the settings label, the last one wins.
        int settings = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((EqItem) grid.getAdapter().getItem(i)).getTextRes() == R.string.mode_settring) {
                settings = i;
            }
        }
        // The listener is called with a null view, so it has to act on the position alone.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, settings, 0);
        BackgroundActivity picker = Car.started(BackgroundActivity.class);
        assertNotNull(picker);
        // nothing saved yet: no wallpaper
        assertNull(picker.findViewById(R.id.bcakground).getBackground());
        picker.backgroundGrid.performItemClick(null, 2, 2);
        // 7 is what getInt returns only when nothing is stored, so reading 2 proves the click
        // saved the position.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("carmedia", Context.MODE_PRIVATE)
                .getInt("background_select2", 7));
        assertEquals(R.drawable.background2,
                shadowOf(picker.findViewById(R.id.bcakground).getBackground()).getCreatedFromResId());
        // leaving the picker and coming back keeps the new choice marked
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(picker);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(picker);
        // getView with a null convertView builds a fresh item, so the blue mark comes from the
        // adapter's state after the resume, not from a recycled view.
        View item = picker.backgroundGrid.getAdapter().getView(2, null, picker.backgroundGrid);
        assertEquals(R.color.colorBlue,
                shadowOf(item.findViewById(R.id.gridview_item_layout).getBackground()).getCreatedFromResId());
    }
}
