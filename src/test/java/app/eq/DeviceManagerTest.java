/*
 * Drives DeviceManager through a simulated unit. Each test sets fields of car.unit.state,
 * connects, and has the unit send frames. Those frames must land in the settings parser, chip type
 * and balance models that DeviceManager returns from static calls. unitAnswers passes a written
 * frame to the unit state's onWrite and sends back each reply, so a test can replay the unit's
 * answer to the hub's header frame. frame narrows each int to a byte before FrequencyMap.encode,
 * so values above 255 must be split by the caller, as the 1000 >> 8 and 1000 & 0xFF pair shows.
 */
package app.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.carcontrol.AtProtocol;
import app.hlp.BalanceData;
import app.hlp.EqData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import protocol.FrequencyMap;
import testing.Car;

/** The unit's frames, received by the hub connected to it, through DeviceManager.send into the models. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private final Car car = new Car();

    /** The unit sends what it answers to the given frame. */
    private void unitAnswers(byte[] written) {
        // onWrite may give back several replies or none; each is sent in the order given.
        for (byte[] reply : car.unit.state.onWrite(written)) {
            car.unit.send(reply);
        }
    }

    private static byte[] frame(int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        return FrequencyMap.encode(bytes);
    }

    @Test
    public void theHandshakeReplyPicksTheParserOfTheChipAndTellsTheModel() {
        car.unit.state.model = DeviceManager.MODEL_5301;
        car.connect();
        int[] chips = {0, DeviceManager.CHIP_EQ_PLAIN, DeviceManager.CHIP_EQ3_B, DeviceManager.CHIP_AP3768_A,
                DeviceManager.CHIP_AP3768_B, DeviceManager.CHIP_AP3768_C_EXT_HLP};
        Class<?>[] parsers = {PassthroughEqualizer.class, ControlMessageHandler.class, PassthroughEqualizer.class,
                TenBandEqualizer.class, TwentyBandEqualizer.class, BandEqualizer.class};
        // The connection stays open and only the chip changes between rounds. Each replay of the
        // header frame must pick the parser again, so a parser left over from the previous chip
        // fails the next assert.
        for (int i = 0; i < chips.length; i++) {
            car.unit.state.chip = chips[i];
            unitAnswers(AtProtocol.headerFrame);
            assertEquals(parsers[i], DeviceManager.getSettings().getClass());
            assertEquals(chips[i], DeviceManager.getChipType());
        }
        assertTrue(DeviceManager.isUnit5301());
        assertTrue(DeviceManager.isAp3768C());
    }

    @Test
    public void theAp3768AChipReportsLowAndHighVolumesAndTheirRange() {
        car.unit.state.chip = DeviceManager.CHIP_AP3768_A;
        car.unit.state.lowVolume = 9;
        car.unit.state.highVolume = 11;
        car.connect();

        assertEquals(9, DeviceManager.getSettings().getLowVolume());
        assertEquals(11, DeviceManager.getSettings().getHighVolume());
        assertEquals(car.unit.state.toneVolumeMax, DeviceManager.getSettings().getHighVolumeMax());
    }

    @Test
    public void theAp3768CChipReportsABandOfAPreset() {
        car.unit.state.chip = DeviceManager.CHIP_AP3768_C;
        car.connect();

        // Preset 5 and band 7 here are read back through getEqData(5) and index 7. The frequency
        // 1000 goes high byte first, followed by 30 and 21, which come back as Q and gain.
        unitAnswers(frame(0x5A, 0x46, 1, 5, 7, 1000 >> 8, 1000 & 0xFF, 30, 21, 0));

        EqData.FreqData band = DeviceManager.getSettings().getEqData(5).getFreqDatas()[7];
        assertEquals(1000, band.getFreq());
        assertEquals(30, band.getQValue());
        assertEquals(21, band.getGain());
    }

    @Test
    public void aDspChannelReportGoesToTheBalance() {
        car.connect();

        // The unit sends this report straight, not as an answer to a written frame. Channel 3's
        // 44, 8 and 6 must come back as volume, delay and gain.
        car.unit.send(frame('Z', 'F', DeviceManager.FAMILY_DSP, 2, 3, 44, 8, 6));

        BalanceData.BalanceSubData channel = DeviceManager.getBalanceData().getSub(3);
        assertEquals(44, channel.getVol());
        assertEquals(8, channel.getDelay());
        assertEquals(6, channel.getGain());
    }
}
