/*
 * Robolectric tests for the colourful-lights screen, opened from the hub's grid. They check that
 * the colour ring, presets, automatic mode and RGB sliders each send a 5A 4C frame. They also
 * check that the unit's answers or reports drive the screen's values, selected preset and enabled
 * controls. open() prepares the unit so the lights item is on the grid. text() joins the three
 * value labels so one assertion covers the shown colour.
 */
package com.fensaro.rotate.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.ColorPickerView;

import list.EqItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class LightsTest {

    private final Car car = new Car();

    /** The hub's colourful-lights item (enabled source 12), tapped while a source plays. */
    private ColorfulLightsActivity open() {
        // Both values are set before connect(), so the handshake reports a playing source and the
        // enabled lights item.
        car.unit.state.source = 1;
        car.unit.state.enabledSources[12] = 1;
        car.connect();
        GridView grid = car.hub.findViewById(R.id.mode_grisview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((EqItem) grid.getAdapter().getItem(i)).getTextRes() == R.string.mode_Colorful_lights) {
                grid.performItemClick(null, i, 0);
            }
        }
        ColorfulLightsActivity screen = Car.started(ColorfulLightsActivity.class);
        assertNotNull(screen);
        return screen;
    }

    private static String text(ColorfulLightsActivity screen) {
        // Reads red, green and blue as one "r,g,b" string.
        return screen.redValueText.getText() + "," + screen.greenValueText.getText() + "," + screen.blueValueText.getText();
    }

    @Test
    public void aColourPickedOnTheRingIsSentAndTheUnitsAnswerShowsIt() {
        ColorfulLightsActivity screen = open();
        // The colour ring is the layout's last child.
        View picker = screen.colorPickerLayout.getChildAt(screen.colorPickerLayout.getChildCount() - 1);
        assertTrue(picker instanceof ColorPickerView);
        // 45 degrees below the centre: three quarters of the way from red to magenta
        float x = ColorPickerView.radius + 100;
        float y = ColorPickerView.radiusY + 100;
        Car.touch(picker, MotionEvent.ACTION_DOWN, x, y);
        Car.touch(picker, MotionEvent.ACTION_UP, x, y);
        Car.run(1000);
        // 5A 4C 01 is followed by red, green and blue. Three quarters of 255 is 191.25, sent as
        // 191.
        assertTrue(car.received(0x5A, 0x4C, 1, 255, 0, 191) >= 1);
        assertEquals(255, car.unit.state.red);
        assertEquals(0, car.unit.state.green);
        assertEquals(191, car.unit.state.blue);
        assertEquals("255,0,191", text(screen));
        assertEquals(191, screen.blueSeekBar.getProgress());
        // A colour picked on the ring deselects the first preset button.
        assertFalse(screen.lightColorButton1.isSelected());
    }

    @Test
    public void aPresetAndTheAutomaticModeSendTheirFramesAndTheAnswersShowThem() {
        ColorfulLightsActivity screen = open();
        // The fifth button is preset 3, sent as 5A 4C 00 03 and shown as yellow, 255,255,0.
        screen.lightColorButton5.performClick();
        Car.run(800);
        assertEquals(1, car.received(0x5A, 0x4C, 0, 3));
        assertEquals(3, car.unit.state.lightPreset);
        assertEquals("255,255,0", text(screen));
        assertTrue(screen.lightColorButton5.isSelected());

        screen.automaticSwitchImage.performClick();
        Car.run(800);
        // Automatic mode is 5A 4C 02 01. It deselects the preset and disables the sliders.
        assertEquals(1, car.received(0x5A, 0x4C, 2, 1));
        assertEquals(1, car.unit.state.lightAuto);
        assertTrue(screen.automaticSwitchImage.isSelected());
        assertFalse(screen.lightColorButton5.isSelected());
        assertFalse(screen.redSeekBar.isEnabled());
    }

    @Test
    public void aReportOfPresetOnlyLightsShowsThePresetAndLocksThePicker() {
        ColorfulLightsActivity screen = open();
        car.unit.state.lightMode = 0;
        car.unit.state.lightPreset = 4;
        // The unit sends its current light state as a report, with no request from the app.
        car.unit.send(car.unit.state.lightReport());
        Car.run(100);
        assertEquals(View.VISIBLE, screen.lightShowText1.getVisibility());
        // Preset 4 shows as magenta 255,0,255 and selects the first button, while the ring is
        // disabled.
        assertEquals("255,0,255", text(screen));
        assertTrue(screen.lightColorButton1.isSelected());
        assertFalse(screen.colorPickerLayout.getChildAt(screen.colorPickerLayout.getChildCount() - 1).isEnabled());
    }

    @Test
    public void aSecondSliderMovedToTheFirstOnesValueIsStillSent() {
        ColorfulLightsActivity screen = open();
        // a touch above the top of a slider sets it to its maximum, 255
        Car.touch(screen.redSeekBar, MotionEvent.ACTION_DOWN, 1000, -10);
        Car.touch(screen.redSeekBar, MotionEvent.ACTION_UP, 1000, -10);
        Car.run(800);
        Car.touch(screen.greenSeekBar, MotionEvent.ACTION_DOWN, 1000, -10);
        Car.touch(screen.greenSeekBar, MotionEvent.ACTION_UP, 1000, -10);
        Car.run(800);
        // Green is sent at 255 even though red was just sent at the same value, so equal values
        // from another slider are not dropped.
        assertTrue(car.received(0x5A, 0x4C, 1, 255, 255, 0) >= 1);
        assertEquals(255, car.unit.state.green);
        assertEquals("255,255,0", text(screen));
    }
}
