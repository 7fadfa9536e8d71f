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
            replies.addAll(sourceReports());
        } else if (payload[0] == 'Z' && payload.length > 2) {
            int first = payload[2] & 0xFF;
            switch (payload[1]) {
                case 'B':
                    if (first == 0 || (first <= enabledSources.length && enabledSources[first - 1] != 0)) {
                        source = first;
                    }
                    replies.add(sourceStatus());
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
                        replies.add(frame('Z', 'D', 2, radioFrequency >> 8, radioFrequency));
                    }
                    break;
                case 'F':
                    onEq(first, payload, replies);
                    break;
                case 'A':
                    onList(first, payload, replies);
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
        } else {
            onPlayerKey(key, replies);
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
}
