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
        } else if (key == 36) {
            resetDsp(replies);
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
        } else {
            onDsp(item, payload, family, replies);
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

    // AP3768EQActivity: the DSP state of an AP3768 unit and its answers to the DSP screen's commands
    /** Balance channels 0..6: volume, delay, gain (the enabled flag of a plain AP3768). */
    public int[][] balanceChannels = new int[7][3];
    /** Balance position, and the last balance item (05) values: x+7, y+7 or four channel levels. */
    public int position = 0;
    public int[] balance = {7, 7};
    public int channelMode = 0;
    /** HLP per speaker slot (channel mode * 3 + speaker on a 7604): low-pass Hz and slope, high-pass Hz and slope. */
    public int[][] hlp = new int[9][4];
    public int hlpSpeaker = 0;
    /** Speaker delays per channel mode and speaker: volume, delay as sent, phase. */
    public int[][][] speakers = new int[3][6][3];
    public int loudness = 0;
    /** Bass boost per side (0 front, 1 rear): frequency (Hz), gain. */
    public int[][] bassBoost = new int[2][2];
    /** Sound effects (items 0B compressor, 0C sub-bass, 0D filter): the values last written. */
    public int[][] soundEffects = new int[3][];

    {
        resetDspState();
    }

    private boolean isEqFamily() {
        return model == DeviceManager.MODEL_7900 || model == DeviceManager.MODEL_7900_LITE;
    }

    /** 5A 46 item fields: the DSP items; each answer carries what the unit now holds. */
    private void onDsp(int item, byte[] payload, int family, List<byte[]> replies) {
        if (payload.length < 4) {
            return;
        }
        int first = payload[3] & 0xFF;
        switch (item) {
            case 2:
                if (isEqFamily() && payload.length > 4) {
                    // 7900 surround: x+7, y+7
                    balance = new int[]{first, payload[4] & 0xFF};
                    replies.add(frame('Z', 'F', DeviceManager.FAMILY_EQ, 2, balance[0], balance[1]));
                } else if (payload.length >= 10 && first < 3 && (payload[4] & 0xFF) < 6) {
                    // one speaker: channel mode, speaker, volume, delay (2), phase
                    int speaker = payload[4] & 0xFF;
                    speakers[first][speaker] = new int[]{payload[5] & 0xFF, word(payload, 6), payload[8] & 0xFF};
                    replies.add(speakerReport(family, first));
                    replies.add(frame('Z', 'F', family, 2, first, speaker));
                } else if (payload.length > 5 && first < balanceChannels.length) {
                    // one balance channel: channel, volume, delay[, gain]
                    int[] channel = balanceChannels[first];
                    channel[0] = payload[4] & 0xFF;
                    channel[1] = payload[5] & 0xFF;
                    if (payload.length > 6) {
                        channel[2] = payload[6] & 0xFF;
                    }
                    replies.add(frame('Z', 'F', family, 2, first, channel[0], channel[1], channel[2]));
                }
                break;
            case 3:
                if (isEqFamily()) {
                    loudness = first;
                    replies.add(frame('Z', 'F', DeviceManager.FAMILY_EQ, 3, loudness));
                } else {
                    position = first;
                    replies.add(frame('Z', 'F', family, 3, position));
                }
                break;
            case 4:
                if (model == DeviceManager.MODEL_7900_LITE) {
                    resetDsp(replies);
                } else if (payload.length > 6 && first < 2) {
                    // bass boost: side, frequency (2), gain; the unit reports none back
                    bassBoost[first] = new int[]{word(payload, 4), payload[6] & 0xFF};
                }
                break;
            case 5:
                balance = new int[payload.length - 3];
                for (int i = 0; i < balance.length; i++) {
                    balance[i] = payload[3 + i] & 0xFF;
                }
                int[] values = new int[4 + balance.length];
                values[0] = 'Z';
                values[1] = 'F';
                values[2] = family;
                values[3] = 5;
                System.arraycopy(balance, 0, values, 4, balance.length);
                replies.add(frame(values));
                break;
            case 7:
                int slot;
                if (payload.length > 10) {
                    // channel mode, speaker, low-pass Hz (2) and slope, high-pass Hz (2) and slope
                    slot = first * 3 + (payload[4] & 0xFF);
                    hlpSpeaker = payload[4] & 0xFF;
                    channelMode = first;
                    if (slot < hlp.length) {
                        hlp[slot] = new int[]{word(payload, 5), payload[7] & 0xFF, word(payload, 8), payload[10] & 0xFF};
                    }
                } else {
                    // speaker, low-pass Hz (2) and slope
                    slot = first;
                    hlpSpeaker = first;
                    if (slot < hlp.length && payload.length > 6) {
                        hlp[slot][0] = word(payload, 4);
                        hlp[slot][1] = payload[6] & 0xFF;
                    }
                }
                if (slot < hlp.length) {
                    replies.add(hlpReport(family, slot));
                }
                break;
            case 8:
                // channel mode: the unit reports the crossover of the current speaker in that mode
                if (first < 3) {
                    channelMode = first;
                    replies.add(hlpReport(family, channelMode * 3 + hlpSpeaker % 3));
                }
                break;
            case 10:
                resetPanel(first, payload.length > 4 ? payload[4] & 0xFF : 0, family, replies);
                break;
            case 11:
            case 12:
            case 13:
                soundEffects[item - 11] = new int[payload.length - 3];
                for (int i = 0; i < soundEffects[item - 11].length; i++) {
                    soundEffects[item - 11][i] = payload[3 + i] & 0xFF;
                }
                break;
        }
    }

    /** "ZF" 07: channel mode (7604) or 0, speaker, then the HLP fields HlpData.parseHlpData reads. */
    private byte[] hlpReport(int family, int slot) {
        int group = chip >= DeviceManager.CHIP_AP3768_C ? slot / 3 : 0;
        int speaker = chip >= DeviceManager.CHIP_AP3768_C ? slot % 3 : slot;
        int[] h = hlp[slot];
        return frame('Z', 'F', family, 7, group, speaker, h[0] >> 8, h[0], h[1], h[2] >> 8, h[2], h[3]);
    }

    /** "ZF" 09: one channel mode's six speakers: index, volume, delay (2), phase. */
    private byte[] speakerReport(int family, int mode) {
        int[] values = new int[5 + 6 * 5];
        values[0] = 'Z';
        values[1] = 'F';
        values[2] = family;
        values[3] = 9;
        values[4] = mode;
        for (int i = 0; i < 6; i++) {
            int[] speaker = speakers[mode][i];
            int at = 5 + i * 5;
            values[at] = i;
            values[at + 1] = speaker[0];
            values[at + 2] = speaker[1] >> 8;
            values[at + 3] = speaker[1];
            values[at + 4] = speaker[2];
        }
        return frame(values);
    }

    /** The 7604's reset of one panel: 0 EQ, 1 bass boost, 2 the crossover of a speaker slot, 3 balance, 4 speakers. */
    private void resetPanel(int panel, int arg, int family, List<byte[]> replies) {
        switch (panel) {
            case 0:
                eqPreset = 0;
                replies.add(frame('Z', 'F', family, 0, eqPreset));
                break;
            case 1:
                bassBoost = new int[2][2];
                break;
            case 2:
                if (arg < hlp.length) {
                    hlp[arg] = new int[]{20000, 0, 20, 0};
                    replies.add(hlpReport(family, arg));
                }
                break;
            case 3:
                position = 0;
                balance = new int[]{7, 7};
                replies.add(frame('Z', 'F', family, 3, position));
                break;
            case 4:
                if (arg < speakers.length) {
                    for (int i = 0; i < 6; i++) {
                        speakers[arg][i] = new int[]{6, 0, 0};
                    }
                    replies.add(speakerReport(family, arg));
                }
                break;
        }
    }

    /** The whole reset (5A 49 24, or 5A 46 04 00 on a 7900 lite); a 7900 reports it as its item 04. */
    private void resetDsp(List<byte[]> replies) {
        resetDspState();
        eqPreset = 0;
        if (isEqFamily()) {
            replies.add(frame('Z', 'F', DeviceManager.FAMILY_EQ, 4));
        } else {
            replies.add(frame('Z', 'F', chip >= DeviceManager.CHIP_AP3768_A ? DeviceManager.FAMILY_DSP : 0, 0, eqPreset));
        }
    }

    private void resetDspState() {
        for (int i = 0; i < balanceChannels.length; i++) {
            balanceChannels[i] = new int[]{50, 0, 0};
        }
        position = 0;
        balance = new int[]{7, 7};
        channelMode = 0;
        for (int i = 0; i < hlp.length; i++) {
            hlp[i] = new int[]{20000, 0, 20, 0};
        }
        for (int[][] mode : speakers) {
            for (int i = 0; i < mode.length; i++) {
                mode[i] = new int[]{6, 0, 0};
            }
        }
        loudness = 0;
        bassBoost = new int[2][2];
    }
}
