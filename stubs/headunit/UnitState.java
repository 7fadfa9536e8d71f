package headunit;

import app.eq.DeviceManager;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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
    /** Firmware versions of the unit's two MCUs. */
    public int mcu0Version = 12;
    public int mcu1Version = 3;
    /**
     * Current source (0 none, 1..16) and one flag per item of the hub's grid, in its order: sources
     * 1..12, the colour lights (item 12, no source), then sources 13..16.
     */
    public int source = 0;
    public int[] enabledSources = {1, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final int LIGHTS_ITEM = 12;
    /** Option bits of the source status: 1 steering-wheel keys, 2 origin EQ, 4 EQ hidden, 8 locked, 16 RDS,
     * 32 no music list, 64 track number entry (the player screen shows ID3 text with 32 or 64). */
    public int options = 0;
    /** The volume and its mode (0 muted, 1 sound); muted, the unit reports volume 0 and mode 0. */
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
        if (remote) {
            return onRemoteWrite(written);
        }
        List<byte[]> replies = new ArrayList<>();
        byte[] payload = payload(written);
        if (payload == null || payload.length < 2) {
            return replies;
        }
        if (payload[0] == 'A' && payload[1] == 'S') {
            replies.add(frame('A', 'S', 'O', 'K', chip, model >> 8, model, mcu0Version, mcu1Version));
            replies.add(moduleReport());
            replies.add(sourceStatus());
            replies.add(volumeReport());
            sourceReport(replies);
            if (chip == DeviceManager.CHIP_AP3768_A) {
                replies.add(frame('Z', 'F', DeviceManager.FAMILY_DSP, 10, volumeMax, toneVolumeMax, 1));
                replies.add(frame('Z', 'F', DeviceManager.FAMILY_DSP, 2, lowVolume));
                replies.add(frame('Z', 'F', DeviceManager.FAMILY_DSP, 3, highVolume));
            }
            replies.addAll(sourceReports());
            eqScreensReport(replies);
            if (crossover()) {
                for (int channel = 0; channel < balanceChannels.length; channel++) {
                    replies.add(balanceChannelReport(DeviceManager.FAMILY_DSP, channel));
                }
            }
        } else if (payload[0] == 'Z' && payload.length > 2) {
            int first = payload[2] & 0xFF;
            switch (payload[1]) {
                case 'B':
                    int item = first > LIGHTS_ITEM ? first : first - 1;
                    if (first == 0 || (item < enabledSources.length && enabledSources[item] != 0)) {
                        source = first;
                    }
                    replies.add(sourceStatus());
                    sourceReport(replies);
                    replies.addAll(sourceReports());
                    break;
                case 'E':
                    if (payload.length > 5) {
                        onKnobVolume(payload, replies);
                        break;
                    }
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
                        radioPreset = radioPresetOf(radioFrequency);
                        replies.add(frame('Z', 'D', 2, radioFrequency >> 8, radioFrequency));
                    } else if (first == 3 && payload.length > 5) {
                        onRds(payload, replies);
                    }
                    break;
                case 'F':
                    onEq(first, payload, replies);
                    break;
                case 'A':
                    onList(first, payload, replies);
                    break;
                case 'C':
                    onTone(payload, replies);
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
        if (source == SOURCE_RADIO ? onRadioKey(key, replies) : source == SOURCE_DAB && onDabKey(key, replies)) {
            return;
        }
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
        } else if (key == 36) {
            resetDsp(replies);
        } else {
            onPlayerKey(key, replies);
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
        return frame('Z', 'E', volumeMode == 0 ? 0 : volume, volumeMode, volumeMax);
    }

    /**
     * Modules the unit reports in "ZK": a power key, a phone connected to its Bluetooth, a
     * microphone. A test that changes one sends moduleReport() through HeadUnit.send, as the unit
     * reports each change.
     */
    public boolean powerAvailable = true;
    public boolean phoneConnected = true;
    public boolean microphoneConnected = true;

    /** "ZK": power key, phone, microphone, TZ/GX (none here), a unit the app supports. */
    public byte[] moduleReport() {
        return frame('Z', 'K', powerAvailable ? 1 : 0, phoneConnected ? 1 : 0, microphoneConnected ? 1 : 0, 0, 1);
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

    // Radio and DAB screens (RadioActivity, PtyListActivity, DabActivity)
    public static final int SOURCE_RADIO = 1;
    public static final int SOURCE_DAB = 9;
    /** Preset frequencies per band (FM, AM), six each, and the current preset (1..6, 0 none). */
    public int[][] radioPresets = {{8750, 9010, 9800, 10060, 10600, 10800}, {522, 603, 999, 1404, 1620, 1062}};
    public int radioPreset = 1;
    /** Stations a seek stops at, per band, ascending. */
    public int[][] radioStations = {{8810, 9150, 9580, 10110, 10470}, {531, 693, 909, 1089, 1458}};
    /** ST switch as the radio screen reads it (0 shows ST selected); RDS TA, AF and programme type. */
    public int radioMode = 1;
    public int radioTa = 0;
    public int radioAf = 0;
    public int radioPty = 0;
    /** DAB services of the ensemble, the service of each preset 1..6, the current service and preset. */
    public String[] dabServices = {"BBC Radio 1", "BBC Radio 2", "Classic FM", "Jazz FM", "Radio X", "talkSPORT", "LBC"};
    public int[] dabPresets = {0, 1, 2, 3, 4, 5};
    public int dabService = 0;
    public int dabPreset = 1;

    /** What the unit reports of its current source after a switch or the handshake. */
    private void sourceReport(List<byte[]> replies) {
        if (source == SOURCE_RADIO) {
            replies.add(radioList());
            radioState(replies);
            replies.add(frame('Z', 'D', 3, radioTa, radioAf, radioPty));
            replies.add(frame('Z', 'D', 4, radioMode));
        } else if (source == SOURCE_DAB) {
            replies.add(dabStatus(-1));
        }
    }

    // Player screens (USBandSDActivity, USBandSDListActivity, MusicActivity) and the knob volume
    /** The medium's tracks (titles and lengths in seconds); the list ids are track number. */
    public String[] tracks = {"Morning Drive", "Highway Song", "Night Lights"};
    public int[] trackSeconds = {215, 187, 242};
    /** Player of the media sources: track (0-based), elapsed seconds, playing, repeat mode 0..4. */
    public int track = 0;
    public int elapsed = 0;
    public boolean playing = true;
    public int repeatMode = 0;
    /** Phone on the Bluetooth source: its name, its track (into tracks), position in ms, playing. */
    public String btDeviceName = "Phone";
    public int btTrack = 0;
    public int btPosition = 0;
    public boolean btPlaying = true;
    /** Entries per list page, and the place the next list pull starts from. */
    public int listPageSize = 2;
    private int listPull = 0;

    /** Source kind of the player frames (1 SD, 2 USB, 3 disc, 4 local, 5 cloud), 0 for other sources. */
    private int mediaKind() {
        switch (source) {
            case 6:
                return 1;
            case 5:
                return 2;
            case 2:
                return 3;
            case 11:
                return 4;
            case 12:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Keys (5A 49 key) of the radio source: 8/10 step down/up, 1C/1B seek down/up, 0C next preset
     * (preset scan), 0B band, 0D ST, 0F..14 recall preset 1..6, 1E..23 store preset 1..6, 25 auto
     * store (the band's stations into the presets). False for a key the radio does not take.
     */
    private boolean onRadioKey(int key, List<byte[]> replies) {
        int[] band = RADIO_BANDS[radioBand];
        int[] presets = radioPresets[radioBand];
        if (key == 8 || key == 10) {
            radioFrequency += key == 10 ? band[2] : -band[2];
            if (radioFrequency > band[1]) {
                radioFrequency = band[0];
            } else if (radioFrequency < band[0]) {
                radioFrequency = band[1];
            }
        } else if (key == 0x1B || key == 0x1C) {
            int[] stations = radioStations[radioBand];
            if (stations.length > 0) {
                int next = key == 0x1B ? stations[0] : stations[stations.length - 1];
                for (int i = 0; i < stations.length; i++) {
                    int station = stations[key == 0x1B ? i : stations.length - 1 - i];
                    if (key == 0x1B ? station > radioFrequency : station < radioFrequency) {
                        next = station;
                        break;
                    }
                }
                radioFrequency = next;
            }
        } else if (key == 0x0C) {
            radioPreset = radioPreset % presets.length + 1;
            radioFrequency = presets[radioPreset - 1];
        } else if (key == 0x0B) {
            radioBand = 1 - radioBand;
            radioPreset = 1;
            radioFrequency = radioPresets[radioBand][0];
            replies.add(radioList());
            radioState(replies);
            return true;
        } else if (key == 0x0D) {
            radioMode = radioMode == 0 ? 1 : 0;
            replies.add(frame('Z', 'D', 4, radioMode));
            return true;
        } else if (key >= 0x0F && key < 0x0F + presets.length) {
            radioPreset = key - 0x0F + 1;
            radioFrequency = presets[radioPreset - 1];
        } else if (key >= 0x1E && key < 0x1E + presets.length) {
            radioPreset = key - 0x1E + 1;
            presets[radioPreset - 1] = radioFrequency;
        } else if (key == 0x25) {
            int[] stations = radioStations[radioBand];
            for (int i = 0; i < presets.length && i < stations.length; i++) {
                presets[i] = stations[i];
            }
            radioPreset = 1;
            radioFrequency = presets[0];
        } else {
            return false;
        }
        if (key == 8 || key == 10 || key == 0x1B || key == 0x1C) {
            radioPreset = radioPresetOf(radioFrequency);
        }
        radioState(replies);
        return true;
    }

    /** "ZD" 01 for each preset slot of the current band (band nibble, slot, 1 = current, frequency), then "ZD" 02. */
    private void radioState(List<byte[]> replies) {
        int[] presets = radioPresets[radioBand];
        for (int i = 0; i < presets.length; i++) {
            replies.add(frame('Z', 'D', 1, radioBand == 1 ? 0x10 : 0x01, i + 1, i + 1 == radioPreset ? 1 : 0,
                    presets[i] >> 8, presets[i]));
        }
        replies.add(frame('Z', 'D', 2, radioFrequency >> 8, radioFrequency));
    }

    /** The preset (1..6) of the current band that holds the frequency, 0 for none. */
    private int radioPresetOf(int frequency) {
        int[] presets = radioPresets[radioBand];
        for (int i = 0; i < presets.length; i++) {
            if (presets[i] == frequency) {
                return i + 1;
            }
        }
        return 0;
    }

    /** RDS switches 5A 44 03 TA AF PTY; the unit reports them back as "ZD" 03 TA AF PTY. */
    private void onRds(byte[] payload, List<byte[]> replies) {
        radioTa = payload[3] & 0xFF;
        radioAf = payload[4] & 0xFF;
        radioPty = payload[5] & 0xFF;
        replies.add(frame('Z', 'D', 3, radioTa, radioAf, radioPty));
    }

    /**
     * Keys of the DAB source: 0F..14 preset 1..6, 8/10 previous/next service, 0C scan (one report
     * per service found, then the first service at 100 %). False for a key DAB does not take.
     */
    private boolean onDabKey(int key, List<byte[]> replies) {
        int count = dabServices.length;
        if (key >= 0x0F && key < 0x0F + dabPresets.length) {
            dabPreset = key - 0x0F + 1;
            dabService = dabPresets[dabPreset - 1];
            replies.add(dabStatus(-1));
            return true;
        } else if ((key == 8 || key == 10) && count > 0) {
            dabService = (dabService + (key == 10 ? 1 : count - 1)) % count;
        } else if (key == 0x0C) {
            dabPreset = 0;
            for (int i = 0; i < count; i++) {
                dabService = i;
                replies.add(dabStatus(i * 100 / count));
            }
            dabService = 0;
        } else {
            return false;
        }
        dabPreset = 0;
        for (int i = 0; i < dabPresets.length; i++) {
            if (dabPresets[i] == dabService) {
                dabPreset = i + 1;
                break;
            }
        }
        replies.add(dabStatus(key == 0x0C ? 100 : -1));
        return true;
    }

    /** "ZL": scan progress (-1 none), preset, name of the current service in UTF-8. */
    private byte[] dabStatus(int progress) {
        byte[] name = dabService >= 0 && dabService < dabServices.length
                ? dabServices[dabService].getBytes(java.nio.charset.StandardCharsets.UTF_8) : new byte[0];
        byte[] payload = new byte[4 + name.length];
        payload[0] = 'Z';
        payload[1] = 'L';
        payload[2] = (byte) progress;
        payload[3] = (byte) dabPreset;
        System.arraycopy(name, 0, payload, 4, name.length);
        return FrequencyMap.encode(payload);
    }

    /**
     * Time passing on the unit: the player of the current source moves on and its report is
     * returned (the report a unit sends each second), for HeadUnit.send.
     */
    public List<byte[]> tick(int seconds) {
        List<byte[]> reports = new ArrayList<>();
        if (mediaKind() != 0) {
            if (playing) {
                elapsed = Math.min(elapsed + seconds, trackSeconds[track]);
            }
            reports.add(playerStatus());
        } else if (source == 4) {
            if (btPlaying) {
                btPosition = Math.min(btPosition + seconds * 1000, trackSeconds[btTrack] * 1000);
            }
            reports.add(btPositionReport());
        }
        return reports;
    }

    /** What a unit reports on entering its source: the player and its title, or the phone's track. */
    private List<byte[]> sourceReports() {
        List<byte[]> reports = new ArrayList<>();
        if (mediaKind() != 0) {
            reports.add(playerStatus());
            reports.add(titleReport());
        } else if (source == 4) {
            byte[] name = btDeviceName.getBytes(StandardCharsets.UTF_8);
            reports.add(text(new byte[]{'Z', 'J', 5, 1}, name));
            reports.addAll(btTrackReports());
        }
        return reports;
    }

    /** 5A 49 key: 8 previous, 9 play/pause, 10 next, 24 repeat mode, for the current source. */
    private void onPlayerKey(int key, List<byte[]> replies) {
        if (mediaKind() != 0) {
            if (key == 8 || key == 10) {
                toTrack((track + (key == 8 ? tracks.length - 1 : 1)) % tracks.length, replies);
            } else if (key == 9) {
                playing = !playing;
                replies.add(playerStatus());
            } else if (key == 24) {
                repeatMode = (repeatMode + 1) % 5;
                replies.add(playerStatus());
            }
        } else if (source == 4) {
            if (key == 8 || key == 10) {
                btTrack = (btTrack + (key == 8 ? tracks.length - 1 : 1)) % tracks.length;
                btPosition = 0;
                btPlaying = true;
                replies.addAll(btTrackReports());
            } else if (key == 9) {
                btPlaying = !btPlaying;
                replies.add(frame('Z', 'J', 6, btPlaying ? 1 : 0));
            }
        }
    }

    /** 5A 41: 00 n list pull (1 the next page, 0 back to the start), 01 id select, 02 hi lo jump. */
    private void onList(int command, byte[] payload, List<byte[]> replies) {
        if (mediaKind() == 0) {
            return;
        }
        if (command == 0 && payload.length > 3) {
            if (payload[3] == 0) {
                listPull = 0;
            } else {
                replies.add(listPage());
            }
        } else if (command == 1 && payload.length > 6) {
            int id = (word(payload, 3) << 16) | word(payload, 5);
            if (id >= 1 && id <= tracks.length) {
                toTrack(id - 1, replies);
            }
        } else if (command == 2 && payload.length > 4) {
            int number = word(payload, 3);
            if (number >= 1 && number <= tracks.length) {
                toTrack(number - 1, replies);
            }
        }
    }

    private void toTrack(int index, List<byte[]> replies) {
        track = index;
        elapsed = 0;
        playing = true;
        replies.add(playerStatus());
        replies.add(titleReport());
    }

    /** The knob form of 5A 45: main, low, high, volume mode. */
    private void onKnobVolume(byte[] payload, List<byte[]> replies) {
        volume = payload[2] & 0xFF;
        lowVolume = payload[3] & 0xFF;
        highVolume = payload[4] & 0xFF;
        volumeMode = payload[5] & 0xFF;
        if (chip == DeviceManager.CHIP_AP3768_A) {
            replies.add(frame('Z', 'F', DeviceManager.FAMILY_DSP, 2, lowVolume));
            replies.add(frame('Z', 'F', DeviceManager.FAMILY_DSP, 3, highVolume));
        }
        replies.add(volumeReport());
    }

    /** "ZA" kind 0: track, count, elapsed, total, playing, repeat mode, list id (see DabInfo.parse). */
    private byte[] playerStatus() {
        int number = track + 1;
        int total = trackSeconds[track];
        return frame('Z', 'A', mediaKind(), 0, number >> 8, number, tracks.length >> 8, tracks.length,
                elapsed >> 8, elapsed, total >> 8, total, playing ? 1 : 0, repeatMode,
                number >> 24, number >> 16, number >> 8, number);
    }

    /** "ZA" kind 1: the title (field 0) in UTF-8 (encoding 3); an empty one is sent without text. */
    private byte[] titleReport() {
        byte[] title = tracks[track].getBytes(StandardCharsets.UTF_8);
        if (title.length == 0) {
            return new byte[]{(byte) 0xFF, (byte) 0xAA, 6, 'Z', 'A', (byte) mediaKind(), 1, 3, 0};
        }
        return text(new byte[]{'Z', 'A', (byte) mediaKind(), 1, 3, 0}, title);
    }

    /** "ZA" 06: more pages, list type, place of the first entry, then id, length, name per entry. */
    private byte[] listPage() {
        int end = Math.min(listPull + listPageSize, tracks.length);
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        page.write('Z');
        page.write('A');
        page.write(6);
        page.write(end < tracks.length ? 1 : 0);
        page.write(mediaKind());
        page.write(listPull >> 8);
        page.write(listPull);
        for (int i = listPull; i < end; i++) {
            byte[] name = tracks[i].getBytes(StandardCharsets.UTF_8);
            int id = i + 1;
            page.write(id >> 24);
            page.write(id >> 16);
            page.write(id >> 8);
            page.write(id);
            page.write(name.length);
            page.write(name, 0, name.length);
        }
        listPull = end;
        return FrequencyMap.encode(page.toByteArray());
    }

    /** "ZJ": the phone's track title, position and length, playing state. */
    private List<byte[]> btTrackReports() {
        List<byte[]> reports = new ArrayList<>();
        reports.add(text(new byte[]{'Z', 'J', 5, 3}, tracks[btTrack].getBytes(StandardCharsets.UTF_8)));
        reports.add(btPositionReport());
        reports.add(frame('Z', 'J', 6, btPlaying ? 1 : 0));
        return reports;
    }

    private byte[] btPositionReport() {
        int length = trackSeconds[btTrack] * 1000;
        return frame('Z', 'J', 4, btPosition >> 24, btPosition >> 16, btPosition >> 8, btPosition,
                length >> 24, length >> 16, length >> 8, length);
    }

    private static byte[] text(byte[] head, byte[] text) {
        byte[] payload = Arrays.copyOf(head, head.length + text.length);
        System.arraycopy(text, 0, payload, head.length, text.length);
        return FrequencyMap.encode(payload);
    }

    // The remote (RemoteActivity): a unit speaking the AT remote protocol instead of FF AA frames.
    // It reads the remote's 'B' frames ('B' type length payload: 1 key, 2 volume, 3 tone) and
    // answers with "AT+" text lines ('A' frames) and 'B' frames (1 status, 2 radio, 3 media,
    // 4 BT state, 5 ID3 text, 7 BT time), built from the state below and volume, volumeMax,
    // toneVolumeMax (bass/treble maximum) and radioFrequency above.

    /** True: this is an AT remote unit; it ignores FF AA frames and answers the handshake key. */
    public boolean remote = false;
    /** Source: 1 AUX, 2 BT, 3 off, 4 radio, 5 SD, 6 USB, 7 disc, 8 DAB, 9 TV, 10 iPod, 11 phone. */
    public int remoteMode = 4;
    /** The sources the mode key steps through, in order. */
    public int[] remoteModes = {4, 2, 6, 5, 1};
    /** Switched off, the unit reports source 12 (none) and takes only the power key. */
    public boolean remotePower = true;
    public boolean remoteMute = false;
    /** The unit can tell where the car is: its report starts with "AT+LOC". */
    public boolean remoteLocation = false;
    /** Status bytes: fader enabled (1), balance/fader maximum, fade, tone lock (EQ preset, 0 none). */
    public int remoteFader = 1;
    public int balanceMax = 14;
    public int fade = 0;
    public int toneLock = 0;
    /** The tone bars: bass, balance, treble, fader. */
    public int[] tone = {7, 7, 7, 7};
    public boolean remoteLoudness = false;
    /** Radio band 0..4: FM1, FM2, FM3, AM1, AM2 (frequency in radioFrequency). */
    public int remoteBand = 0;
    /** USB, SD and disc: file count, current file; track length and position in seconds (BT too). */
    public int files = 12;
    public int file = 1;
    public int remoteTrackSeconds = 215;
    public int seconds = 0;
    /** BT: 0 connected, 1 paused, 2 playing; and the ID3 text of the track. */
    public int btState = 1;
    public String album = "Album";
    public String artist = "Artist";
    public String title = "Title";

    private List<byte[]> onRemoteWrite(byte[] written) {
        List<byte[]> replies = new ArrayList<>();
        if (written == null || written.length < 4 || written[0] != 'B') {
            return replies;
        }
        switch (written[1]) {
            case 1:
                onRemoteKey(written[3] & 0xFF, replies);
                break;
            case 2:
                volume = Math.min(written[3] & 0xFF, volumeMax);
                replies.add(remoteStatus());
                break;
            case 3:
                for (int i = 0; i < tone.length && 3 + i < written.length; i++) {
                    tone[i] = Math.min(written[3 + i] & 0xFF, i % 2 == 0 ? toneVolumeMax : balanceMax);
                }
                replies.add(remoteStatus());
                break;
        }
        return replies;
    }

    /** Keys: 0 power, 1 status request (the handshake probe), 2 mute, 3 mode, 4 band, 5 EQ,
     * 6 previous, 7 next, 8 play/pause, 9 volume down, 10 volume up, 49 loudness. */
    private void onRemoteKey(int key, List<byte[]> replies) {
        if (key == 1) {
            // The first "AT+" line answers the handshake, which the probing screen takes it for; the
            // report after it carries the mode again, as the unit reports its state.
            replies.add(modeLine());
            replies.addAll(remoteReport());
            return;
        }
        if (key == 0) {
            remotePower = !remotePower;
            if (remotePower) {
                replies.addAll(remoteReport());
            } else {
                replies.add(modeLine());
            }
            return;
        }
        if (!remotePower) {
            return;
        }
        switch (key) {
            case 2:
                remoteMute = !remoteMute;
                replies.add(text(remoteMute ? "AT+MODE=16" : "AT+MODE=13"));
                replies.add(remoteStatus());
                break;
            case 3:
                int next = 0;
                for (int i = 0; i < remoteModes.length; i++) {
                    if (remoteModes[i] == remoteMode) {
                        next = (i + 1) % remoteModes.length;
                    }
                }
                remoteMode = remoteModes[next];
                replies.add(modeLine());
                replies.addAll(sourceFrames());
                break;
            case 4:
                if (remoteMode == 4) {
                    boolean wasAm = remoteBand >= 3;
                    remoteBand = (remoteBand + 1) % 5;
                    if (wasAm != remoteBand >= 3) {
                        radioFrequency = RADIO_BANDS[remoteBand >= 3 ? 1 : 0][0];
                    }
                    replies.addAll(sourceFrames());
                }
                break;
            case 5:
                toneLock = (toneLock + 1) % 6;
                replies.add(remoteStatus());
                break;
            case 6:
            case 7:
                int step = key == 7 ? 1 : -1;
                if (remoteMode == 4) {
                    int[] band = RADIO_BANDS[remoteBand >= 3 ? 1 : 0];
                    radioFrequency += step * band[2];
                    if (radioFrequency > band[1]) {
                        radioFrequency = band[0];
                    } else if (radioFrequency < band[0]) {
                        radioFrequency = band[1];
                    }
                } else if (remoteMode == 2 || (remoteMode >= 5 && remoteMode <= 7)) {
                    file = (file - 1 + step + files) % files + 1;
                    seconds = 0;
                }
                replies.addAll(sourceFrames());
                break;
            case 8:
                if (remoteMode == 2) {
                    btState = btState == 2 ? 1 : 2;
                    replies.addAll(sourceFrames());
                }
                break;
            case 9:
            case 10:
                volume = Math.max(0, Math.min(volumeMax, volume + (key == 10 ? 1 : -1)));
                replies.add(remoteStatus());
                break;
            case 49:
                remoteLoudness = !remoteLoudness;
                replies.add(remoteStatus());
                break;
        }
    }

    // AP3768EQActivity: the DSP state of an AP3768 unit and its answers to the DSP screen's commands
    /**
     * Balance channels 0..6: volume, delay, gain (the enabled flag of a plain AP3768); a channel
     * not yet written is null and starts at the unit's 0 dB, 12 on a crossover unit's 0..24 scale.
     */
    public int[][] balanceChannels = new int[7][];
    /** Balance position, and the last balance item (05) values: x+7, y+7 or four channel levels. */
    public int position = 0;
    public int[] balance = {7, 7};
    public int channelMode = 0;
    /** HLP per speaker slot (channel mode * 3 + speaker on a 7604): low-pass Hz and slope, high-pass Hz and slope. */
    public int[][] hlp = new int[9][4];
    public int hlpSpeaker = 0;
    /** Speaker delays per channel mode and speaker: volume, delay as sent, phase. */
    public int[][][] channelSpeakers = new int[3][6][3];
    /** Bass boost per side (0 front, 1 rear): frequency (Hz), gain. */
    public int[][] bassBoost = new int[2][2];
    /** Sound effects (items 0B compressor, 0C sub-bass, 0D filter): the values last written. */
    public int[][] soundEffects = new int[3][];

    {
        resetDspState();
    }

    /** As DeviceManager.hasCrossover(): a 7604 (chip C and its HLP variants), a Fy or a 3769. */
    private boolean crossover() {
        return chip >= DeviceManager.CHIP_AP3768_C || model == DeviceManager.MODEL_FY || model == DeviceManager.MODEL_CROSSOVER;
    }

    private int[] balanceChannel(int channel) {
        if (balanceChannels[channel] == null) {
            balanceChannels[channel] = new int[]{crossover() ? 12 : 50, 0, 0};
        }
        return balanceChannels[channel];
    }

    /** Item 02 for one balance channel: channel, volume, delay, gain. */
    private byte[] balanceChannelReport(int family, int channel) {
        int[] levels = balanceChannel(channel);
        return frame('Z', 'F', family, 2, channel, levels[0], levels[1], levels[2]);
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
                    channelSpeakers[first][speaker] = new int[]{payload[5] & 0xFF, word(payload, 6), payload[8] & 0xFF};
                    replies.add(speakerReport(family, first));
                    replies.add(frame('Z', 'F', family, 2, first, speaker));
                } else if (payload.length > 5 && first < balanceChannels.length) {
                    // one balance channel: channel, volume, delay[, gain]
                    int[] channel = balanceChannel(first);
                    channel[0] = payload[4] & 0xFF;
                    channel[1] = payload[5] & 0xFF;
                    if (payload.length > 6) {
                        channel[2] = payload[6] & 0xFF;
                    }
                    replies.add(balanceChannelReport(family, first));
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

    /** What the unit reports of itself when it comes on: location support, source, status and the
     * source's frames (a test may send it as the unit's own report). */
    public List<byte[]> remoteReport() {
        List<byte[]> frames = new ArrayList<>();
        if (remoteLocation) {
            frames.add(text("AT+LOC"));
        }
        frames.add(modeLine());
        frames.add(remoteStatus());
        frames.addAll(sourceFrames());
        return frames;
    }

    private byte[] modeLine() {
        return text("AT+MODE=" + (remotePower ? remoteMode : 12));
    }

    /** 'B' 1: fader enabled, volume maximum, balance/fader maximum, volume, fade, the four tone
     * bars, tone lock, bass/treble maximum. */
    private byte[] remoteStatus() {
        return bFrame(1, remoteFader, volumeMax, balanceMax, volume, fade, tone[0], tone[1], tone[2], tone[3],
                toneLock, toneVolumeMax);
    }

    /** The frames of the current source: radio band and frequency, media position, BT state,
     * ID3 text and time. */
    private List<byte[]> sourceFrames() {
        List<byte[]> frames = new ArrayList<>();
        if (!remotePower) {
            return frames;
        }
        if (remoteMode == 4) {
            frames.add(bFrame(2, remoteBand, radioFrequency >> 8, radioFrequency));
        } else if (remoteMode >= 5 && remoteMode <= 7) {
            frames.add(bFrame(3, remoteMode == 5 ? 1 : remoteMode == 6 ? 2 : 3, files >> 24, files >> 16, files >> 8,
                    files, file >> 24, file >> 16, file >> 8, file, remoteTrackSeconds >> 24, remoteTrackSeconds >> 16,
                    remoteTrackSeconds >> 8, remoteTrackSeconds, seconds >> 24, seconds >> 16, seconds >> 8, seconds));
        } else if (remoteMode == 2) {
            frames.add(bFrame(4, btState));
            String[] id3 = {album, artist, title};
            for (int i = 0; i < id3.length; i++) {
                byte[] text = id3[i].getBytes(java.nio.charset.StandardCharsets.UTF_8);
                // the count byte holds the field byte and the text
                text = Arrays.copyOf(text, Math.min(text.length, 254));
                byte[] frame = new byte[4 + text.length];
                frame[0] = 'B';
                frame[1] = 5;
                frame[2] = (byte) (1 + text.length);
                frame[3] = (byte) (i + 1);
                System.arraycopy(text, 0, frame, 4, text.length);
                frames.add(frame);
            }
            frames.add(bFrame(7, remoteTrackSeconds >> 24, remoteTrackSeconds >> 16, remoteTrackSeconds >> 8, remoteTrackSeconds,
                    seconds >> 24, seconds >> 16, seconds >> 8, seconds));
        }
        return frames;
    }

    /** 'B' type length payload. */
    private static byte[] bFrame(int type, int... payload) {
        byte[] frame = new byte[3 + payload.length];
        frame[0] = 'B';
        frame[1] = (byte) type;
        frame[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
        }
        return frame;
    }

    private static byte[] text(String line) {
        return line.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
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
            int[] speaker = channelSpeakers[mode][i];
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
                if (arg < channelSpeakers.length) {
                    for (int i = 0; i < 6; i++) {
                        channelSpeakers[arg][i] = new int[]{6, 0, 0};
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
        Arrays.fill(balanceChannels, null);
        position = 0;
        balance = new int[]{7, 7};
        channelMode = 0;
        for (int i = 0; i < hlp.length; i++) {
            hlp[i] = new int[]{20000, 0, 20, 0};
        }
        for (int[][] mode : channelSpeakers) {
            for (int i = 0; i < mode.length; i++) {
                mode[i] = new int[]{6, 0, 0};
            }
        }
        loudness = 0;
        bassBoost = new int[2][2];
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
