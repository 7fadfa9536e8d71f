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
                case 'L':
                    onLights(first, payload, replies);
                    break;
                case 'M':
                    onSwc(first, payload, replies);
                    break;
            }
        }
        return replies;
    }

    private void onKey(int key, List<byte[]> replies) {
        if (key == 2) {
            volumeMode = volumeMode == 0 ? 1 : 0;
            replies.add(volumeReport());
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

    // ColorfulLightsActivity, SwcKeyLearnActivity: the lights and the steering-wheel keys
    /** Lights: mode (0 presets only, else RGB adjustable), preset, colour, automatic colour change (1). */
    public int lightMode = 1;
    public int lightPreset = 0;
    public int red = 255;
    public int green = 0;
    public int blue = 0;
    public int lightAuto = 0;
    /** Learnt steering-wheel keys, by key code. */
    public boolean[] swcLearnt = new boolean[16];
    /** Colour (red, green, blue) of each preset. */
    private static final int[][] LIGHT_PRESETS = {{255, 0, 0}, {0, 255, 0}, {0, 0, 255}, {255, 255, 0}, {255, 0, 255},
            {0, 255, 255}, {255, 255, 255}};

    /** 5A 4C 00 preset, 5A 4C 01 R G B, 5A 4C 02 automatic; each answered with the light state. */
    private void onLights(int item, byte[] payload, List<byte[]> replies) {
        if (item == 0 && payload.length > 3 && (payload[3] & 0xFF) < LIGHT_PRESETS.length) {
            lightPreset = payload[3] & 0xFF;
            red = LIGHT_PRESETS[lightPreset][0];
            green = LIGHT_PRESETS[lightPreset][1];
            blue = LIGHT_PRESETS[lightPreset][2];
        } else if (item == 1 && payload.length > 5) {
            red = payload[3] & 0xFF;
            green = payload[4] & 0xFF;
            blue = payload[5] & 0xFF;
        } else if (item == 2 && payload.length > 3) {
            lightAuto = payload[3] & 0xFF;
        } else {
            return;
        }
        replies.add(lightReport());
    }

    /** "ZH": light mode, preset, red, green, blue, automatic. */
    public byte[] lightReport() {
        return frame('Z', 'H', lightMode, lightPreset, red, green, blue, lightAuto);
    }

    /**
     * 5A 4D 00 key: the key is learnt (the stand-in plays the driver holding the wheel key), "ZM" 00 key.
     * 5A 4D 01 01: learning starts with every key cleared, "ZM" 01 01. 5A 4D 01 00: the keys are stored,
     * "ZM" 01 00.
     */
    private void onSwc(int item, byte[] payload, List<byte[]> replies) {
        if (payload.length < 4) {
            return;
        }
        int value = payload[3] & 0xFF;
        if (item == 0 && value < swcLearnt.length) {
            swcLearnt[value] = true;
            replies.add(frame('Z', 'M', 0, value));
        } else if (item == 1) {
            if (value == 1) {
                Arrays.fill(swcLearnt, false);
            }
            replies.add(frame('Z', 'M', 1, value == 1 ? 1 : 0));
        }
    }
}
