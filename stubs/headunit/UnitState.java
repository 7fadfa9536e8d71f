package headunit;

import app.eq.DeviceManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import protocol.FrequencyMap;

/**
 * A plain stand-in for the head-unit device: the protocol side of HeadUnit. It keeps a small state
 * of its own (settable by a test), takes each frame the app writes (framed as FrequencyMap.encode
 * frames, the handshake probe included) and answers with whole frames built from that state, which
 * HeadUnit splits into 20-byte notifications. It models no real unit beyond the frames the app
 * reads.
 */
public class UnitState {

    /** Chip code and model number the handshake reply reports (DeviceManager.CHIP_*, MODEL_5301). */
    public int chip = DeviceManager.CHIP_AP3768_B;
    public int model = 0;
    /** Current source (0 none, 1..17) and one flag per source of the hub's grid, in its order. */
    public int source = 0;
    public int[] enabledSources = {1, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /** Option bits of the source status: 1 steering-wheel keys, 2 origin EQ, 4 EQ hidden, 8 locked. */
    public int options = 0;
    public int volume = 10;
    public int volumeMode = 1;
    public int volumeMax = 40;
    /** Low and high volumes and their range, which only the AP3768 A units have. */
    public int lowVolume = 7;
    public int highVolume = 7;
    public int toneVolumeMax = 14;
    public int eqPreset = 0;
    public int eqChannel = 0;
    public int[] bandFrequency = new int[40];
    public int[] bandGain = new int[40];
    public int[] bandQ = new int[40];
    public int[] bandType = new int[40];
    /** Radio band (0 FM, 1 AM) and frequency in the band's unit (FM 10 kHz, AM 1 kHz). */
    public int radioBand = 0;
    public int radioFrequency = 8750;
    /** Per band: lowest and highest frequency, step. */
    private static final int[][] RADIO_BANDS = {{8750, 10800, 5}, {522, 1620, 9}};
    private static final int PRESET_SLOTS = 6;

    public List<byte[]> onWrite(byte[] written) {
        List<byte[]> replies = new ArrayList<>();
        byte[] payload = payload(written);
        if (payload == null || payload.length < 2) {
            return replies;
        }
        if (payload[0] == 'A' && payload[1] == 'S') {
            replies.add(frame('A', 'S', 'O', 'K', chip, model >> 8, model));
            replies.add(sourceStatus());
            replies.add(volumeReport());
            if (chip == DeviceManager.CHIP_AP3768_A) {
                replies.add(frame('Z', 'F', DeviceManager.FAMILY_DSP, 10, volumeMax, toneVolumeMax, 1));
                replies.add(frame('Z', 'F', DeviceManager.FAMILY_DSP, 2, lowVolume));
                replies.add(frame('Z', 'F', DeviceManager.FAMILY_DSP, 3, highVolume));
            }
            eqScreensReport(replies);
        } else if (payload[0] == 'Z' && payload.length > 2) {
            int first = payload[2] & 0xFF;
            switch (payload[1]) {
                case 'B':
                    if (first == 0 || (first <= enabledSources.length && enabledSources[first - 1] != 0)) {
                        source = first;
                    }
                    replies.add(sourceStatus());
                    break;
                case 'E':
                    volume = first;
                    if (payload.length > 3) {
                        volumeMode = payload[3] & 0xFF;
                    }
                    replies.add(volumeReport());
                    break;
                case 'I':
                    onKey(first, replies);
                    break;
                case 'D':
                    if (first == 2 && payload.length > 4) {
                        radioFrequency = word(payload, 3);
                        replies.add(frame('Z', 'D', 2, radioFrequency >> 8, radioFrequency));
                    }
                    break;
                case 'F':
                    onEq(first, payload, replies);
                    break;
                case 'C':
                    onTone(payload, replies);
                    break;
            }
        }
        return replies;
    }

    private void onKey(int key, List<byte[]> replies) {
        if (key == 2) {
            volumeMode = volumeMode == 0 ? 1 : 0;
            replies.add(volumeReport());
        } else if (key == 0x24 && isToneChip()) {
            resetTone();
            replies.add(toneReport());
        } else if (key == 11) {
            radioBand = 1 - radioBand;
            radioFrequency = RADIO_BANDS[radioBand][0];
            replies.add(radioList());
            replies.add(frame('Z', 'D', 1, radioBand == 1 ? 0x10 : 0x01, 1, 1, radioFrequency >> 8, radioFrequency));
        }
    }

    /** EQ commands: 5A 46 item fields; the reply carries the family byte, then the same item. */
    private void onEq(int item, byte[] payload, List<byte[]> replies) {
        int family = chip >= DeviceManager.CHIP_AP3768_A ? DeviceManager.FAMILY_DSP : 0;
        if (onEqScreens(item, payload, replies)) {
            return;
        }
        if (item == 0 && payload.length > 3) {
            eqPreset = payload[3] & 0xFF;
            replies.add(frame('Z', 'F', family, 0, eqPreset));
        } else if (item == 1) {
            int band;
            if (chip == DeviceManager.CHIP_EQ_PLAIN && payload.length > 8 && (band = payload[3] & 0xFF) < bandGain.length) {
                // band, frequency, gain, type, Q; reported as band, frequency, gain, Q, type
                bandFrequency[band] = word(payload, 4);
                bandGain[band] = payload[6] & 0xFF;
                bandType[band] = payload[7] & 0xFF;
                bandQ[band] = payload[8] & 0xFF;
                replies.add(frame('Z', 'F', family, 1, band, bandFrequency[band] >> 8, bandFrequency[band],
                        bandGain[band], bandQ[band], bandType[band]));
            } else if (chip >= DeviceManager.CHIP_AP3768_C && payload.length > 8 && (band = payload[4] & 0xFF) < bandGain.length) {
                // preset, band, frequency, Q, gain
                eqChannel = payload[3] & 0xFF;
                bandFrequency[band] = word(payload, 5);
                bandQ[band] = payload[7] & 0xFF;
                bandGain[band] = payload[8] & 0xFF;
                replies.add(frame('Z', 'F', family, 1, eqChannel, band, bandFrequency[band] >> 8, bandFrequency[band],
                        bandQ[band], bandGain[band]));
            } else if (family != 0 && payload.length > 6 && (band = payload[3] & 0xFF) < bandGain.length) {
                // band, frequency, gain
                bandFrequency[band] = word(payload, 4);
                bandGain[band] = payload[6] & 0xFF;
                replies.add(frame('Z', 'F', family, 1, band, bandFrequency[band] >> 8, bandFrequency[band], bandGain[band]));
            }
        } else if ((item == 2 || item == 3) && chip == DeviceManager.CHIP_AP3768_A && payload.length > 3) {
            if (item == 2) {
                lowVolume = payload[3] & 0xFF;
            } else {
                highVolume = payload[3] & 0xFF;
            }
            replies.add(frame('Z', 'F', family, item, item == 2 ? lowVolume : highVolume));
        }
    }

    /** "ZS": source, the enabled sources, options. */
    private byte[] sourceStatus() {
        byte[] payload = new byte[4 + enabledSources.length];
        payload[0] = 'Z';
        payload[1] = 'S';
        payload[2] = (byte) source;
        for (int i = 0; i < enabledSources.length; i++) {
            payload[3 + i] = (byte) enabledSources[i];
        }
        payload[payload.length - 1] = (byte) options;
        return FrequencyMap.encode(payload);
    }

    /** "ZE": volume, volume mode, volume range. */
    private byte[] volumeReport() {
        return frame('Z', 'E', volume, volumeMode, volumeMax);
    }

    /** "ZD" 00: one AM and one FM list, their preset slots, ranges and steps. */
    private byte[] radioList() {
        int[] fm = RADIO_BANDS[0];
        int[] am = RADIO_BANDS[1];
        return frame('Z', 'D', 0, 0x11, PRESET_SLOTS, PRESET_SLOTS, fm[0] >> 8, fm[0], fm[1] >> 8, fm[1],
                am[0] >> 8, am[0], am[1] >> 8, am[1], fm[2], am[2]);
    }

    private static byte[] frame(int... values) {
        byte[] payload = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            payload[i] = (byte) values[i];
        }
        return FrequencyMap.encode(payload);
    }

    private static int word(byte[] data, int at) {
        return ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF);
    }

    /** The payload of one FF AA L payload trailer frame; null for anything else. */
    private static byte[] payload(byte[] written) {
        if (written == null || written.length < 4 || (written[0] & 0xFF) != 0xFF || (written[1] & 0xFF) != 0xAA
                || (written[2] & 0xFF) != written.length - 3) {
            return null;
        }
        return Arrays.copyOfRange(written, 3, written.length - 1);
    }

    // EQActivity, EQ2Activity, EQ3Activity

    /** Gain (0..24, 12 flat) of the 14 bands in each mode of the parametric EQ unit (CHIP_EQ_PLAIN). */
    private static final int[][] PLAIN_MODE_GAINS = {
            {12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            {12, 12, 13, 13, 12, 12, 11, 11, 12, 12, 11, 11, 10, 10},
            {12, 14, 14, 13, 12, 11, 11, 11, 12, 13, 14, 14, 13, 12},
            {12, 16, 17, 16, 14, 12, 11, 11, 12, 13, 14, 13, 12, 12},
            {12, 13, 13, 12, 12, 13, 14, 14, 14, 13, 13, 12, 12, 12},
            {12, 11, 12, 13, 14, 15, 15, 14, 13, 12, 12, 11, 11, 12}};
    private static final int[] PLAIN_FREQUENCIES = {20, 30, 39, 55, 87, 146, 257, 467, 863, 1607, 3010, 5664, 10635, 20000};
    private static final int PLAIN_BANDS = 14;
    /** Band values (0..14, 7 flat) of the EQ3 presets: standard, popular, classical, rock, jazz, club. */
    private static final int[][] EQ3_PRESETS = {{7, 7, 7, 7}, {8, 9, 8, 6}, {9, 7, 6, 9}, {10, 8, 6, 10},
            {8, 9, 7, 8}, {10, 9, 7, 9}};
    private static final int NONE = 0xEE;

    /**
     * Parametric EQ unit: per mode its bands as frequency, gain, Q, type (the band arrays above hold
     * the current mode's); DSP level, proportion, start, release and switch; per speaker FL, FR, RL,
     * RR gain (10 = 0 dB), delay and enabled flag; the 3D switch.
     */
    public int[][][] plainModeBands;
    public int[] dsp = {80, 9, 20, 20, 1};
    public int[][] speakers = {{10, 0, 1}, {10, 0, 1}, {10, 0, 1}, {10, 0, 1}};
    public int effect3d = 0;
    /**
     * Tone-control units (EQ2, EQ3): balance and fade (0..their range, centre flat), loudness,
     * cut-off index (0..2), band values (0..14, 7 flat), preset. toneBalance is -1 until the first
     * tone command or report sets the defaults.
     */
    public int toneBalance = -1;
    public int toneFade;
    public int loudness;
    public int cutOff;
    public int[] toneBands = new int[4];
    public int tonePreset;

    private boolean isToneChip() {
        return chip >= DeviceManager.CHIP_EQ2 && chip <= DeviceManager.CHIP_EQ3_D;
    }

    /** What the EQ screens' unit reports after the handshake. */
    private void eqScreensReport(List<byte[]> replies) {
        if (chip == DeviceManager.CHIP_EQ_PLAIN) {
            plainBands();
            replies.add(frame('Z', 'F', 0, 0, eqPreset));
            plainReport(replies);
        } else if (isToneChip()) {
            replies.add(toneReport());
        }
    }

    /** 5A 46 commands of the EQ screens' units; false for the items other code answers. */
    private boolean onEqScreens(int item, byte[] payload, List<byte[]> replies) {
        if (chip == DeviceManager.CHIP_EQ_PLAIN) {
            plainBands();
            if (item == 1) {
                return false;
            }
            if (item == 0 && payload.length > 3) {
                // the current bands go back to their mode's table, the new mode's are loaded
                selectPlainMode(payload[3] & 0xFF);
                replies.add(frame('Z', 'F', 0, 0, eqPreset));
                for (int band = 0; band < PLAIN_BANDS; band++) {
                    replies.add(plainBand(band));
                }
            } else if (item == 2 && payload.length > 7) {
                for (int i = 0; i < dsp.length; i++) {
                    dsp[i] = payload[3 + i] & 0xFF;
                }
                replies.add(plainDsp());
            } else if (item == 3 && payload.length > 14) {
                for (int row = 0; row < speakers.length; row++) {
                    for (int col = 0; col < 3; col++) {
                        speakers[row][col] = payload[3 + row * 3 + col] & 0xFF;
                    }
                }
                replies.add(plainSpeakers());
            } else if (item == 4) {
                resetPlain();
                replies.add(frame('Z', 'F', 0, 0, eqPreset));
                plainReport(replies);
            } else if (item == 5 && payload.length > 3) {
                effect3d = payload[3] & 0xFF;
                replies.add(frame('Z', 'F', 0, 5, effect3d));
            }
            return true;
        }
        if (isToneChip() && item == 0 && payload.length > 3) {
            // an EQ3 preset: the unit loads its band values
            resetToneIfNew();
            tonePreset = payload[3] & 0xFF;
            if (chip != DeviceManager.CHIP_EQ2 && tonePreset < EQ3_PRESETS.length) {
                toneBands = EQ3_PRESETS[tonePreset].clone();
            }
            replies.add(toneReport());
            return true;
        }
        return false;
    }

    /** 5A 43 balance fade loudness cut-off band0..3 preset, each 0xEE when the screen has none. */
    private void onTone(byte[] payload, List<byte[]> replies) {
        if (!isToneChip() || payload.length < 11) {
            return;
        }
        resetToneIfNew();
        toneBalance = payload[2] & 0xFF;
        toneFade = payload[3] & 0xFF;
        if ((payload[4] & 0xFF) != NONE) {
            loudness = payload[4] & 0xFF;
        }
        if ((payload[5] & 0xFF) != NONE) {
            cutOff = payload[5] & 0xFF;
        }
        for (int i = 0; i < toneBands.length; i++) {
            if ((payload[6 + i] & 0xFF) != NONE) {
                toneBands[i] = payload[6 + i] & 0xFF;
            }
        }
        if ((payload[10] & 0xFF) != NONE) {
            tonePreset = payload[10] & 0xFF;
        }
        replies.add(toneReport());
    }

    private void resetToneIfNew() {
        if (toneBalance < 0) {
            resetTone();
        }
    }

    private void resetTone() {
        toneBalance = toneRange() / 2;
        toneFade = toneRange() / 2;
        loudness = 0;
        cutOff = 0;
        toneBands = new int[] {7, 7, 7, 7};
        tonePreset = 0;
    }

    /** EQ2 balance pad runs -10..10, the EQ3 one -7..7. */
    private int toneRange() {
        return chip == DeviceManager.CHIP_EQ2 ? 20 : 14;
    }

    /**
     * "ZC": balance, fade, loudness, cut-off, band0..3, preset, balance range, fade range, band0..3
     * maxima; 0xEE where the unit has no such control. EQ3 A and B have no cut-off and no 150 Hz
     * band; EQ2 has three bands (treble, mid, bass) and no cut-off.
     */
    private byte[] toneReport() {
        resetToneIfNew();
        boolean eq2 = chip == DeviceManager.CHIP_EQ2;
        boolean full = chip == DeviceManager.CHIP_EQ3_C || chip == DeviceManager.CHIP_EQ3_D;
        return frame('Z', 'C', toneBalance, toneFade, loudness, full ? cutOff : NONE,
                toneBands[0], toneBands[1], toneBands[2], eq2 ? NONE : toneBands[3], tonePreset,
                toneRange(), toneRange(), eq2 || full ? 14 : NONE, 14, 14, eq2 ? NONE : 14);
    }

    /** Fills the mode tables on first use and loads the current mode into the band arrays. */
    private void plainBands() {
        if (plainModeBands == null) {
            resetPlain();
        }
    }

    private void resetPlain() {
        plainModeBands = new int[PLAIN_MODE_GAINS.length][PLAIN_BANDS][];
        for (int mode = 0; mode < PLAIN_MODE_GAINS.length; mode++) {
            for (int band = 0; band < PLAIN_BANDS; band++) {
                plainModeBands[mode][band] = new int[] {PLAIN_FREQUENCIES[band], PLAIN_MODE_GAINS[mode][band], 10, 1};
            }
        }
        eqPreset = 0;
        loadPlainMode();
        dsp = new int[] {80, 9, 20, 20, 1};
        speakers = new int[][] {{10, 0, 1}, {10, 0, 1}, {10, 0, 1}, {10, 0, 1}};
        effect3d = 0;
    }

    private void selectPlainMode(int mode) {
        if (mode >= plainModeBands.length) {
            return;
        }
        for (int band = 0; band < PLAIN_BANDS; band++) {
            plainModeBands[eqPreset][band] = new int[] {bandFrequency[band], bandGain[band], bandQ[band], bandType[band]};
        }
        eqPreset = mode;
        loadPlainMode();
    }

    private void loadPlainMode() {
        for (int band = 0; band < PLAIN_BANDS; band++) {
            int[] b = plainModeBands[eqPreset][band];
            bandFrequency[band] = b[0];
            bandGain[band] = b[1];
            bandQ[band] = b[2];
            bandType[band] = b[3];
        }
    }

    /** The 14 bands, DSP, speakers and 3D switch of the parametric EQ unit. */
    private void plainReport(List<byte[]> replies) {
        for (int band = 0; band < PLAIN_BANDS; band++) {
            replies.add(plainBand(band));
        }
        replies.add(plainDsp());
        replies.add(plainSpeakers());
        replies.add(frame('Z', 'F', 0, 5, effect3d));
    }

    /** Band, frequency, gain, Q, type, as the item-1 answer above. */
    private byte[] plainBand(int band) {
        return frame('Z', 'F', 0, 1, band, bandFrequency[band] >> 8, bandFrequency[band], bandGain[band],
                bandQ[band], bandType[band]);
    }

    private byte[] plainDsp() {
        return frame('Z', 'F', 0, 2, dsp[0], dsp[1], dsp[2], dsp[3], dsp[4]);
    }

    private byte[] plainSpeakers() {
        int[] values = new int[4 + speakers.length * 3];
        values[0] = 'Z';
        values[1] = 'F';
        values[3] = 3;
        for (int row = 0; row < speakers.length; row++) {
            System.arraycopy(speakers[row], 0, values, 4 + row * 3, 3);
        }
        return frame(values);
    }
}
