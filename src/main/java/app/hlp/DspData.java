package app.hlp;

/**
 * Speaker delays and levels a DSP unit reports, one SpeakDelays per channel. Received EQ frames
 * carry [3] family, [4] item, then the fields; these items use the speaker record of
 * SpeakDelays' commands (index, volume, delay high, delay low, parse).
 */
public class DspData extends ByteUtil {
    /**
     * Three channels, indices 0..2, each holding six speakers.
     */
    private SpeakDelays[] channels = {new SpeakDelays(0), new SpeakDelays(1), new SpeakDelays(2)};
    private int channel = 0;

    /** Channel that the following delay and level items describe. */
    public void selectChannel(byte index) {
        // Out-of-range indices, including negative bytes, leave the previous channel selected.
        if (index >= 0 && index < channels.length) {
            channel = index;
        }
    }

    /** [5] speaker, [6..7] delay. */
    public void parseDelays(byte[] data) {
        // Speakers outside 0..5 are dropped; the item goes to whichever channel was selected last.
        if (data.length > 8 && data[5] >= 0 && data[5] < 6) {
            channels[channel].getSpeakData(data[5]).setDelayValue(combineBytes(data[6], data[7]));
        }
    }

    /** [5] speaker, [6] volume. */
    public void parseLevels(byte[] data) {
        if (data.length > 7 && data[5] >= 0 && data[5] < 6) {
            channels[channel].getSpeakData(data[5]).setVolume(toUnsigned(data[6]));
        }
    }

    /** All six speakers of one channel: [5] channel, then six speaker records from [6]. */
    public void parseExtraData(byte[] data) {
        // Six 5-byte records from [6] end at [35], so a frame of 36 bytes or fewer is ignored.
        if (data.length <= 36) {
            return;
        }
        selectChannel(data[5]);
        // Record byte 0 is not read; speaker i is taken from its position alone.
        for (int i = 0, at = 6; i < 6; i++, at += 5) {
            SpeakDelays.SpeakDelayData speaker = channels[channel].getSpeakData(i);
            speaker.setVolume(toUnsigned(data[at + 1]));
            speaker.setDelayValue(combineBytes(data[at + 2], data[at + 3]));
            speaker.setParse(toUnsigned(data[at + 4]));
        }
    }

    // SpeakerSettingsView (AP3768EQActivity's delay panel)
    public SpeakDelays getSpeakDelays(int channel) {
        // channel must be 0..2, or the array access throws.
        return channels[channel];
    }
}
