package app.hlp;

/**
 * Player status of the disc/USB/SD/local/cloud source as the player screens read it (the names are
 * the callers'): message type = source kind (1 SD, 2 USB, 3 disc, 4 local, 5 cloud), frequency =
 * current track, level = track count, bandwidth = elapsed seconds, quality = total seconds,
 * progress = repeat mode, timestamp = id of the current list item.
 */
public class DabInfo {
    private int messageType;
    private int frequency;
    private int level;
    private int bandwidth;
    private int quality;
    private int playStatus;
    private int progress;
    private long timestamp;

    public int getMessageType() {
        return messageType;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getLevel() {
        return level;
    }

    public int getBandwidth() {
        return bandwidth;
    }

    public int getQuality() {
        return quality;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public int getProgress() {
        return progress;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
