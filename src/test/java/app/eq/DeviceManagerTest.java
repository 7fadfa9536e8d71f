package app.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.carcontrol.AtProtocol;
import app.hlp.BalanceData;
import app.hlp.EqData;
import headunit.UnitState;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import protocol.FrequencyMap;

/** Received frames, from the stand-in unit or written out, through DeviceManager.send into the models. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private final UnitState unit = new UnitState();

    /** What ModeActivity does with each received frame: strip FF AA, read the tag, send. */
    private static void deliver(List<byte[]> wireFrames) {
        for (byte[] wire : wireFrames) {
            byte[] packet = Arrays.copyOfRange(wire, 2, wire.length);
            DeviceManager.send(FrequencyMap.getDataType(new String(packet, 1, 2)), packet);
        }
    }

    /** A received frame written out: length, tag, fields, trailer. */
    private static void deliver(String tag, int... fields) {
        byte[] payload = new byte[2 + fields.length];
        payload[0] = (byte) tag.charAt(0);
        payload[1] = (byte) tag.charAt(1);
        for (int i = 0; i < fields.length; i++) {
            payload[2 + i] = (byte) fields[i];
        }
        deliver(Arrays.asList(FrequencyMap.encode(payload)));
    }

    private void write(int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        deliver(unit.onWrite(FrequencyMap.encode(bytes)));
    }

    private void connect(int chip) {
        unit.chip = chip;
        deliver(unit.onWrite(AtProtocol.headerFrame));
    }

    @Test
    public void theHandshakeReplyPicksTheParserOfTheChipAndTellsTheModel() {
        int[] chips = {0, DeviceManager.CHIP_EQ_PLAIN, DeviceManager.CHIP_EQ3_B, DeviceManager.CHIP_AP3768_A,
                DeviceManager.CHIP_AP3768_B, DeviceManager.CHIP_AP3768_C_EXT_HLP};
        Class<?>[] parsers = {PassthroughEqualizer.class, ControlMessageHandler.class, PassthroughEqualizer.class,
                TenBandEqualizer.class, TwentyBandEqualizer.class, BandEqualizer.class};
        unit.model = DeviceManager.MODEL_5301;
        for (int i = 0; i < chips.length; i++) {
            connect(chips[i]);
            assertEquals(parsers[i], DeviceManager.getSettings().getClass());
            assertEquals(chips[i], DeviceManager.getChipType());
        }
        assertTrue(DeviceManager.isUnit5301());
        assertTrue(DeviceManager.isAp3768C());
    }

    @Test
    public void aSourceSwitchIsReportedWithTheEnabledSources() {
        connect(DeviceManager.CHIP_AP3768_B);
        unit.enabledSources[8] = 1;
        unit.options = EqSettings.OPTION_SWC | EqSettings.OPTION_LOCKED;

        write(0x5A, 0x42, 9);
        deliver("ZB", 18);

        assertEquals(9, DeviceManager.getSettings().getSourceMode());
        assertEquals(1, DeviceManager.getSettings().getEnabledApps()[8]);
        assertEquals(0, DeviceManager.getSettings().getEnabledApps()[1]);
        assertTrue(DeviceManager.getSettings().hasSwc());
        assertTrue(DeviceManager.isLocked());
        assertFalse(DeviceManager.isEqHidden());
    }

    @Test
    public void theVolumeReportSetsVolumeModeAndRange() {
        connect(DeviceManager.CHIP_EQ2);

        // volume 25 in mode 0, muted: the unit reports volume 0 (the handshake reported 10 in mode 1)
        write(0x5A, 0x45, 25, 0);

        EqSettings settings = DeviceManager.getSettings();
        assertEquals(0, settings.getMainVolume());
        assertEquals(0, settings.getVolumeMode());
        assertEquals(0, settings.getSubVolume());
        assertEquals(unit.volumeMax, settings.getMainVolumeMax());
    }

    @Test
    public void radioReportsGoToTheTuner() {
        connect(DeviceManager.CHIP_AP3768_B);

        write(0x5A, 0x49, 11);
        assertFalse(DeviceManager.radio.isFm());
        assertEquals(522, DeviceManager.radio.getFreq());

        write(0x5A, 0x44, 2, 999 >> 8, 999 & 0xFF, 0);
        assertEquals(999, DeviceManager.radio.getFreq());
    }

    @Test
    public void bluetoothTextGoesToTheBluetoothData() {
        deliver("ZJ", 5, 1, 'C', 'a', 'r');

        assertEquals("Car", DeviceManager.getSettings().getBtData().getDeviceName());
    }

    @Test
    public void theDeviceStatusGoesToTheLightState() {
        deliver("ZH", 2, 1, 30, 40, 50, 6);

        assertEquals(2, DeviceManager.lightState.getMode());
        assertEquals(30, DeviceManager.lightState.getTreble());
        assertEquals(6, DeviceManager.lightState.getLevel());
    }

    @Test
    public void thePlainEqChipReportsItsPreset() {
        connect(DeviceManager.CHIP_EQ_PLAIN);

        write(0x5A, 0x46, 0, 4);

        assertEquals(4, EqSettings.currentMode);
    }

    @Test
    public void theAp3768AChipReportsLowAndHighVolumesAndTheirRange() {
        connect(DeviceManager.CHIP_AP3768_A);

        write(0x5A, 0x46, 2, 9, 0);
        write(0x5A, 0x46, 3, 11, 0);

        assertEquals(9, DeviceManager.getSettings().getLowVolume());
        assertEquals(11, DeviceManager.getSettings().getHighVolume());
        assertEquals(unit.toneVolumeMax, DeviceManager.getSettings().getHighVolumeMax());
    }

    @Test
    public void theAp3768BChipReportsPresetAndBandGain() {
        connect(DeviceManager.CHIP_AP3768_B);

        write(0x5A, 0x46, 0, 3);
        write(0x5A, 0x46, 1, 2, 62 >> 8, 62, 17);

        assertEquals(3, DeviceManager.getEqMode());
        assertEquals(17, DeviceManager.getSettings().getEqData(0).getFreqDatas()[2].getGain());
    }

    @Test
    public void theAp3768CChipReportsABandOfAPreset() {
        connect(DeviceManager.CHIP_AP3768_C);

        write(0x5A, 0x46, 1, 5, 7, 1000 >> 8, 1000 & 0xFF, 30, 21, 0);

        EqData.FreqData band = DeviceManager.getSettings().getEqData(5).getFreqDatas()[7];
        assertEquals(1000, band.getFreq());
        assertEquals(30, band.getQValue());
        assertEquals(21, band.getGain());
    }

    @Test
    public void aDspChannelReportGoesToTheBalance() {
        connect(DeviceManager.CHIP_AP3768_B);

        deliver("ZF", DeviceManager.FAMILY_DSP, 2, 3, 44, 8, 6);

        BalanceData.BalanceSubData channel = DeviceManager.getBalanceData().getSub(3);
        assertEquals(44, channel.getVol());
        assertEquals(8, channel.getDelay());
        assertEquals(6, channel.getGain());
    }
}
