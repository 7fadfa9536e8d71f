package app.hlp;

import java.nio.charset.StandardCharsets;

/**
 * Player status of the disc/USB/SD/local/cloud source as the player screens read it: source kind
 * (1 SD, 2 USB, 3 disc, 4 local, 5 cloud), current track, track count, elapsed and total seconds,
 * progress = repeat mode, and the id of the current list item. A second instance, made by
 * newDabStatus, is the DAB status (DeviceManager.getState().getDabStatus()).
 */
public class DabInfo {
    private int sourceKind;
    private int currentTrack;
    private int trackCount;
    private int elapsedSeconds;
    private int totalSeconds;
    private int playStatus;
    private int progress;
    private long listItemId;

    public int getSourceKind() {
        return sourceKind;
    }

    public int getCurrentTrack() {
        return currentTrack;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public int getProgress() {
        return progress;
    }

    public long getListItemId() {
        return listItemId;
    }

    // DAB status (DabActivity): progress = scan progress, name = station, preset = preset button
    private String name = "";
    private int preset;

    /** A DAB status before any report: no scan running, no station, no preset. */
    public static DabInfo newDabStatus() {
        DabInfo status = new DabInfo();
        // -1 is one of the report's no-scan values, so a fresh status reads as idle; 0 is not a
        // no-scan value.
        status.progress = -1;
        return status;
    }

    public String getName() {
        return name;
    }

    public int getPreset() {
        return preset;
    }

    /**
     * The DAB status "ZL" (type 12): [3] scan progress, signed (-1 or 100 = no scan running),
     * [4] preset (1..6, 0 = none), [5..] station name in UTF-8, then the trailer.
     */
    public void parseDabStatus(byte[] frame) {
        // A frame shorter than 6 bytes is ignored and the previous status stays.
        if (frame.length < 6) {
            return;
        }
        // Read signed on purpose, so 0xFF becomes the -1 no-scan value.
        progress = frame[3];
        preset = frame[4] & 0xFF;
        // The name runs from [5] up to the byte before the last, which is the trailer; a 6-byte
        // frame gives an empty name.
        name = new String(frame, 5, frame.length - 6, StandardCharsets.UTF_8).trim();
    }

    // Player screens (USBandSDActivity, USBandSDListActivity)
    /**
     * The type-1 ("ZA") status: [3] source kind, [4] 0, [5..6] current track, [7..8] track count,
     * [9..10] elapsed seconds, [11..12] total seconds, [13] play status (1 playing), [14] repeat
     * mode 0..4, [15..18] id of the current list item; values big-endian.
     */
    public void parse(byte[] frame) {
        // A frame shorter than 19 bytes leaves every field unchanged.
        if (frame.length < 19) {
            return;
        }
        sourceKind = frame[3] & 0xFF;
        currentTrack = ((frame[5] & 0xFF) << 8) | (frame[6] & 0xFF);
        trackCount = ((frame[7] & 0xFF) << 8) | (frame[8] & 0xFF);
        elapsedSeconds = ((frame[9] & 0xFF) << 8) | (frame[10] & 0xFF);
        totalSeconds = ((frame[11] & 0xFF) << 8) | (frame[12] & 0xFF);
        playStatus = frame[13] & 0xFF;
        // Read unsigned here, unlike the DAB scan progress, so this path never yields -1.
        progress = frame[14] & 0xFF;
        // Cast to long before shifting so a top byte of 0x80 or more stays positive: 80 00 00 01
        // gives 2147483649.
        listItemId = ((long) (frame[15] & 0xFF) << 24) | ((frame[16] & 0xFF) << 16) | ((frame[17] & 0xFF) << 8)
                | (frame[18] & 0xFF);
    }
}
