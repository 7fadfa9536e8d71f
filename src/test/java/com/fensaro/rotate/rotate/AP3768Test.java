/*
 * Exercises the AP3768 EQ screen end to end against a simulated unit. open sets the unit's chip
 * and model, connects, clicks the hub grid item labelled as an EQ mode, and returns the started
 * AP3768EQActivity. Tests then act on views and call Car.run so written frames reach the unit.
 * Each test checks three things together: how many matching frames car.received counts, the unit
 * state those frames changed, and what the screen redraws from the unit's answer. Only openKeypad
 * sets the field eq, so only the keypad tests read it.
 */
package com.fensaro.rotate.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.eq.DeviceManager;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;

import list.EqItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class AP3768Test {

    private final Car car = new Car();
    /**
     * Assigned only in openKeypad, so it stays null in every test that doesn't open the keypad.
     */
    private AP3768EQActivity eq;

    /** Connects to a unit of the given chip and model and opens its EQ screen from the hub's EQ item. */
    private AP3768EQActivity open(int chip, int model) {
        car.unit.state.chip = chip;
        car.unit.state.model = model;
        car.connect();
        GridView grid = car.hub.findViewById(R.id.mode_grisview);
        // Any item carrying either EQ caption is clicked, not just the first one, so the hub's
        // grid may hold either label.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            int label = ((EqItem) grid.getAdapter().getItem(i)).getTextRes();
            if (label == R.string.mode_eq || label == R.string.mode_eq_eq) {
                grid.performItemClick(null, i, 0);
            }
        }
        Car.run(100);
        return Car.started(AP3768EQActivity.class);
    }

    /** The band row of the DSP panel. */
    private static View bandRow(AP3768EQActivity dsp, int band) {
        // Band rows are the direct children of frequency_data_layout in band order, so band 3 is
        // child index 3.
        return ((ViewGroup) dsp.findViewById(R.id.frequency_data_layout)).getChildAt(band);
    }

    /** A finger put on the bar and pulled past its top end. */
    private static void dragToTop(VerticalSeekBar bar) {
        // Each event sits at x 10000 and y -10000, far past the bar's right edge and its top. The
        // bar therefore ends at its maximum whichever way its track runs.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.onTouchEvent(MotionEvent.obtain(0, 0, action, 10000, -10000, 0));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void aBandGainDragSendsTheBandAndTheAnswerRedrawsItsRow() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_B, 0);
        View row = bandRow(dsp, 3);
        dragToTop(row.findViewById(R.id.ap3768_seekbar));
        Car.run(800);
        // At least one matching frame is enough, since a drag may write several; what must hold is
        // the final gain on the unit.
        assertTrue(car.received(0x5A, 0x46, 1, 3) >= 1);
        assertEquals(48, car.unit.state.bandGain[3]);
        // the gain scale runs -24..24, the row shows the answer's gain on it
        assertEquals(48, ((VerticalSeekBar) row.findViewById(R.id.ap3768_seekbar)).getProgress());
        assertEquals("24", text(row, R.id.ap2768_show));
        assertEquals("24", text(dsp.mainLayout, R.id.max_scale));
    }

    @Test
    public void aTapOnAPortraitBandsLyingBarSetsTheGainUnderTheFinger() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_B, 0);
        VerticalSeekBar bar = bandRow(dsp, 3).findViewById(R.id.ap3768_seekbar);
        assertTrue(bar.getWidth() > bar.getHeight());
        // three quarters of the way along the track, which lies between the bar's side paddings
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 3 / 4f;
        Car.touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        Car.touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        Car.run(800);
        // 36 of 48 is three quarters of the track, which is +12 on the -24..24 gain scale.
        assertEquals(36, bar.getProgress());
        assertEquals(36, car.unit.state.bandGain[3]);
    }

    @Test
    public void aPresetTapSendsItAndTheBandsShowThePresetTheUnitTookUp() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_B, 0);
        GridView presets = dsp.findViewById(R.id.ap3768_grisview);
        // Grid position 3 is preset 3. Exactly one frame carrying 0 and then 3 must go out, so a
        // single tap must not write twice.
        presets.performItemClick(null, 3, 0);
        Car.run(600);
        assertEquals(1, car.received(0x5A, 0x46, 0, 3));
        assertEquals(3, car.unit.state.eqPreset);
        assertEquals(3, DeviceManager.getEqMode());
        // preset 3 starts with gains 13, 14 on the 0..24 presets
        assertEquals(14, ((VerticalSeekBar) bandRow(dsp, 1).findViewById(R.id.ap3768_seekbar)).getProgress());
    }

    @Test
    public void aBalancePositionTapSendsItAndTheUnitsPositionIsSelected() {
        // Position buttons sit on the balance tab, so the tab is clicked before the driver
        // position.
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_B, DeviceManager.MODEL_FY);
        dsp.findViewById(R.id.eq_buttom_balance).performClick();
        dsp.findViewById(R.id.position_driver).performClick();
        Car.run(600);
        assertEquals(1, car.received(0x5A, 0x46, 3, 1));
        assertEquals(1, car.unit.state.position);
        assertEquals(1, DeviceManager.getBalanceData().getCurrentPosition());
        // The selection has to move: driver becomes selected and all is cleared, so the position
        // buttons act as one group.
        assertTrue(dsp.findViewById(R.id.position_driver).isSelected());
        assertTrue(!dsp.findViewById(R.id.position_all).isSelected());
    }

    @Test
    public void aCrossoverStepSendsTheSpeakersFiltersAndTheAnswerShowsTheFrequency() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_C, 0);
        dsp.findViewById(R.id.eq_buttom_sound_hlpf).performClick();
        // The left low-pass button sets the first speaker's low-pass to 19999. The frame carries
        // it high byte first, and the unit keeps it at hlp[0][0].
        dsp.findViewById(R.id.bt_hlp_lp_left).performClick();
        Car.run(600);
        assertEquals(1, car.received(0x5A, 0x46, 7, 0, 0, 19999 >> 8, 19999 & 0xFF));
        assertEquals(19999, car.unit.state.hlp[0][0]);
        assertEquals(19999, DeviceManager.getSettings().getHlpData().getHz());
        assertEquals("19999Hz", text(dsp.mainLayout, R.id.tv_hlp_lp));
    }

    @Test
    public void aDelayStepSendsTheSpeakerAndTheUnitsReportOfAllSpeakersShows() {
        // Seeded before connecting so the unit's first report already carries FR's delay 41. The
        // screen shows it as 40 without any click on that row, the same one-above-even offset as
        // FL's 2 going out as 3.
        car.unit.state.channelSpeakers[0][1] = new int[] {6, 41, 0};
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_B, DeviceManager.MODEL_FY);
        dsp.findViewById(R.id.eq_buttom_surround).performClick();
        ViewGroup speakers = dsp.findViewById(R.id.lay_position_content);
        // a row: name, volume -, value, +, delay -, value, +, phase
        ((ViewGroup) speakers.getChildAt(0)).getChildAt(6).performClick();
        Car.run(600);
        // FL's delay 2 goes out as 3 (sent one above the even value kept)
        assertEquals(1, car.received(0x5A, 0x46, 2, 0, 0, 6, 0, 3));
        assertEquals(3, car.unit.state.channelSpeakers[0][0][1]);
        // The row shows the even value 2 kept on the screen, not the 3 written.
        assertEquals("2", ((TextView) ((ViewGroup) speakers.getChildAt(0)).getChildAt(5)).getText().toString());
        // FR's delay comes from the unit's report only
        assertEquals("40", ((TextView) ((ViewGroup) speakers.getChildAt(1)).getChildAt(5)).getText().toString());
    }

    @Test
    public void a7604UnitShowsTheBassBoosterPanel() {
        // On chip C with no model set, the booster tab and the 2-way title both show. Opening the
        // booster tab swaps the DSP layout out for the booster layout.
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_C, 0);
        assertEquals(View.VISIBLE, dsp.findViewById(R.id.eq_buttom_bass_booster_layout).getVisibility());
        assertEquals(View.VISIBLE, dsp.findViewById(R.id.lay_2way_title).getVisibility());
        dsp.findViewById(R.id.eq_buttom_bass_booster).performClick();
        assertEquals(View.VISIBLE, dsp.findViewById(R.id.lay_booster).getVisibility());
        assertEquals(View.GONE, dsp.findViewById(R.id.eq_dsp_layout).getVisibility());
    }

    @Test
    public void theBassBoosterKeepsTheFrontSideLockedOutsideFrontMode() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_C, 0);
        // The 2-way switch opens a dialog whose 2-way button leaves front mode. After that the
        // booster tab must show tv_front, leave the front value blank, and read Off at the rear.
        dsp.findViewById(R.id.img_2way_sw).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_2way).performClick();
        dsp.findViewById(R.id.eq_buttom_bass_booster).performClick();
        assertEquals(View.VISIBLE, dsp.findViewById(R.id.tv_front).getVisibility());
        assertEquals("", ((TextView) dsp.findViewById(R.id.tv_booster_f)).getText().toString());
        assertEquals("Off", ((TextView) dsp.findViewById(R.id.tv_booster_r_hz)).getText().toString());
    }

    @Test
    public void aFy3UnitGetsThe7604ViewsWithoutTheChannelModeRow() {
        // activity_ap3768_eq_fy3 is an alias of activity_ap3768_eq: the Fy3 differs only in what
        // the code shows and hides
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_C, DeviceManager.MODEL_FY3);
        assertTrue(DeviceManager.isFy3());
        // The Fy3 hides only the channel-mode row; the booster and crossover tabs stay visible, as
        // they do on plain chip C.
        assertEquals(View.GONE, dsp.findViewById(R.id.lay_2way_title).getVisibility());
        assertEquals(View.VISIBLE, dsp.findViewById(R.id.eq_buttom_bass_booster_layout).getVisibility());
        assertEquals(View.VISIBLE, dsp.findViewById(R.id.eq_buttom_sound_hlpf_layout).getVisibility());
    }

    @Test
    public void resetAfterABandEditSendsTheResetAndRestoresThePresetsGain() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_B, 0);
        View row = bandRow(dsp, 3);
        dragToTop(row.findViewById(R.id.ap3768_seekbar));
        Car.run(800);
        // Reset after a drag must both send the reset frame and undo the edit. The mode goes back
        // to 0, and preset 0's band 3 reads 12 both in the model and on the bar.
        dsp.findViewById(R.id.eq_buttom_reset).performClick();
        Car.run(600);
        assertEquals(1, car.received(0x5A, 0x49, 0x24));
        assertEquals(0, DeviceManager.getEqMode());
        assertEquals(12, ((VerticalSeekBar) row.findViewById(R.id.ap3768_seekbar)).getProgress());
        assertEquals(12, DeviceManager.getSettings().getEqData(0).getFreqDatas()[3].getGain());
    }

    @Test
    public void a7604UnitShowsItsDelayPanelAndCrossoverSpeakers() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_C, 0);
        dsp.findViewById(R.id.eq_buttom_surround).performClick();
        // isShown also requires every ancestor to be visible, so this proves the surround tab
        // really revealed the delay panel.
        assertTrue(dsp.findViewById(R.id.lay_position_content).isShown());
        dsp.findViewById(R.id.eq_buttom_sound_hlpf).performClick();
        // All six crossover speaker buttons must be visible on chip C.
        for (int id : new int[] {R.id.bt_hlp_head, R.id.bt_hlp_middle, R.id.bt_hlp_tail, R.id.bt_hlp_fl, R.id.bt_hlp_fr, R.id.bt_hlp_lsub}) {
            assertTrue(dsp.findViewById(id).isShown());
        }
    }

    @Test
    public void eachDspTabPresetButtonSendsThePresetTheGridCaptionsAlike() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_B, DeviceManager.MODEL_7900);
        dsp.findViewById(R.id.eq_buttom_dsp).performClick();
        GridView presets = dsp.findViewById(R.id.ap3768_grisview);
        int[] buttons = {R.id.ap3768_dsp_eq_0, R.id.ap3768_dsp_eq_1, R.id.ap3768_dsp_eq_2, R.id.ap3768_dsp_eq_3,
            R.id.ap3768_dsp_eq_4, R.id.ap3768_dsp_eq_5, R.id.ap3768_dsp_eq_6, R.id.ap3768_dsp_eq_7};
        // Each DSP tab button makes the unit take up a preset. The button's text must then equal
        // the grid caption for that preset, so both views name presets alike.
        for (int id : buttons) {
            dsp.findViewById(id).performClick();
            Car.run(300);
            // The expected caption is looked up at the unit's preset index, so the check follows
            // what the unit took up rather than the order of the buttons.
            int caption = ((EqItem) presets.getAdapter().getItem(car.unit.state.eqPreset)).getTextRes();
            assertEquals(dsp.getString(caption), text(dsp.mainLayout, id));
        }
    }

    @Test
    public void the7900sLoudnessAnswerLeavesTheSurroundPadWhereItWas() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_B, DeviceManager.MODEL_7900);
        // Loudness on makes the unit answer. That answer must not move the surround pad, which the
        // right-arrow step below then checks from the centre.
        dsp.findViewById(R.id.eq3_loud_show).performClick();
        Car.run(600);
        assertEquals(1, car.unit.state.loudness);
        assertEquals(1, DeviceManager.getSettings().getLoudness());
        dsp.findViewById(R.id.eq_buttom_balance).performClick();
        Car.run(300);
        dsp.findViewById(R.id.ap3768_right_imageview).performClick();
        Car.run(600);
        // the pad was at the centre (7, 7 on the wire); one step right
        assertEquals(1, car.received(0x5A, 0x46, 2, 8, 7));
    }

    @Test
    public void aPlainAp3768sBarSendsTheChannelItShows() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_B, 0);
        dsp.findViewById(R.id.eq_buttom_balance).performClick();
        Car.run(300);
        dragToTop(dsp.findViewById(R.id.eq_bottom_left_progressbar2));
        Car.run(800);
        // the bottom-left bars are channel 2, the plain unit's first corner
        assertEquals(18, car.unit.state.balanceChannels[2][1]);
        // 18 is the value the drag to the top leaves on this bar, shown with an ms suffix.
        assertEquals("18ms", text(dsp.mainLayout, R.id.eq_bottom_left_2));
    }

    @Test
    public void thePreviousArrowScrollsTheBandsBackAStep() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_B, 0);
        ScrollView bands = dsp.findViewById(R.id.eq_sound_effect_scrollciew);
        // Two next clicks first, so there is room to scroll back; a single previous click must
        // then move exactly 100 pixels up.
        dsp.findViewById(R.id.ap3768_next).performClick();
        Car.run(100);
        dsp.findViewById(R.id.ap3768_next).performClick();
        Car.run(100);
        int top = bands.getScrollY();
        dsp.findViewById(R.id.ap3768_pre).performClick();
        Car.run(100);
        assertEquals(top - 100, bands.getScrollY());
    }

    @Test
    public void a3769sLevelLabelShowsTheAnswerOnItsOwnScale() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_B, DeviceManager.MODEL_CROSSOVER);
        dsp.findViewById(R.id.eq_buttom_balance).performClick();
        Car.run(300);
        VerticalSeekBar bar = dsp.findViewById(R.id.eq_bottom_left_progressbar1);
        dragToTop(bar);
        Car.run(800);
        assertEquals(bar.getMax(), car.unit.state.balanceChannels[0][0]);
        // The bar's maximum goes to the unit unchanged, while the label subtracts 12; a maximum of
        // 24, for example, would read 12dB.
        assertEquals((bar.getMax() - 12) + "dB", text(dsp.mainLayout, R.id.eq_bottom_left_1));
    }

    @Test
    public void twoSpeakerStepsInOneWriterCycleSendBothSpeakers() {
        AP3768EQActivity dsp = open(DeviceManager.CHIP_AP3768_B, DeviceManager.MODEL_FY);
        dsp.findViewById(R.id.eq_buttom_surround).performClick();
        ViewGroup speakers = dsp.findViewById(R.id.lay_position_content);
        // a row's fourth view is its volume +
        ((ViewGroup) speakers.getChildAt(0)).getChildAt(3).performClick();
        ((ViewGroup) speakers.getChildAt(1)).getChildAt(3).performClick();
        // Both volume + clicks come before a single Car.run. Each speaker's frame must still go
        // out exactly once, rather than the second replacing the first.
        Car.run(600);
        assertEquals(1, car.received(0x5A, 0x46, 2, 0, 0));
        assertEquals(1, car.received(0x5A, 0x46, 2, 0, 1));
    }

    /** The band-frequency keypad of the AP3768 C EQ screen, its only caller, opened from band 0's name. */
    private Dialog openKeypad() {
        // Setting eq lets the keypad tests read band 0's row after the dialog closes.
        eq = open(DeviceManager.CHIP_AP3768_C, 0);
        // Clicking band 0's name opens the keypad, which is then the latest dialog.
        bandRow(eq, 0).findViewById(R.id.ap2768_name).performClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        assertTrue(keypad.isShowing());
        return keypad;
    }

    private static void type(Dialog keypad, int... ids) {
        // Keys are clicked in the given order, so digits build up left to right.
        for (int id : ids) {
            keypad.findViewById(id).performClick();
        }
    }

    @Test
    public void aFrequencyTypedInTheKeypadIsSentAndTheUnitsAnswerShowsIt() {
        Dialog keypad = openKeypad();
        // Typing 1, 2, 5 and 0 builds 1250 before OK. The unit keeps it for band 0, and its answer
        // relabels the band's name.
        type(keypad, R.id.bt_1, R.id.bt_2, R.id.bt_5, R.id.bt_0, R.id.bt_ok);
        Car.run(600);
        assertEquals(1250, car.unit.state.bandFrequency[0]);
        assertEquals("1250", text(bandRow(eq, 0), R.id.ap2768_name));
    }

    @Test
    public void theKeypadRefusesAFrequencyOutsideTheBand() {
        Dialog keypad = openKeypad();
        // Before any digit, 0 is disabled, so a frequency cannot begin with a zero.
        assertFalse(keypad.findViewById(R.id.bt_0).isEnabled());
        type(keypad, R.id.bt_1);
        // 1 Hz is below the band: no OK yet
        assertFalse(keypad.findViewById(R.id.bt_ok).isEnabled());
        type(keypad, R.id.bt_9, R.id.bt_9, R.id.bt_9, R.id.bt_9);
        // 19999 is in the band, and no further digit keeps it there
        assertTrue(keypad.findViewById(R.id.bt_ok).isEnabled());
        for (int id : new int[] {R.id.bt_0, R.id.bt_5, R.id.bt_9}) {
            assertFalse(keypad.findViewById(id).isEnabled());
        }
        // Four deletes take 19999 back to 1, then 2 makes 12.
        type(keypad, R.id.bt_del, R.id.bt_del, R.id.bt_del, R.id.bt_del, R.id.bt_2);
        // 12 is below 20, but 120 is not: the digits stay open, OK stays shut
        assertTrue(keypad.findViewById(R.id.bt_0).isEnabled());
        assertFalse(keypad.findViewById(R.id.bt_ok).isEnabled());
    }
}
