package protocol;

/**
 * The framing of the head-unit link and the tag of each received frame. Both directions use
 * FF AA L payload trailer, where L counts the payload and the one trailer byte (always 00, not
 * checked) after it. A received payload starts with a two-character tag that tells its data type.
 */
public final class FrequencyMap {

    /**
     * Received tag -> data type. "AS" is the handshake reply; "Z" plus a letter is a report, the
     * type being the letter's place in the alphabet (the letter of the screen's own commands where
     * it sends any); "ZS", the full source status, shares type 2 with "ZB".
     */
    private static final String[] TAGS = {"AS", "ZA", "ZB", "ZS", "ZC", "ZD", "ZE", "ZF", "ZH", "ZJ", "ZK", "ZL", "ZM"};
    /**
     * Parallel to TAGS: the entry at an index is the type of the tag at that index, so both arrays
     * change together.
     */
    private static final int[] TYPES = {0, 1, 2, 2, 3, 4, 5, 6, 8, 10, 11, 12, 13};

    /**
     * Crossover filter index -> filter icon slot of the DSP screen; the icons sit in the slots of
     * their filter index.
     */
    public static int[] indices = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    private FrequencyMap() {
    }

    /**
     * Frames one outgoing payload, e.g. 5A 42 03 gives FF AA 04 5A 42 03 00.
     */
    public static byte[] encode(byte[] payload) {
        // Four bytes more than the payload: two sync bytes, the length byte and the trailer, which
        // keeps the array's default 0.
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xAA;
        // L counts the trailer, so a 3-byte payload gives 04. From 255 payload bytes up, the cast
        // keeps only the low 8 bits.
        frame[2] = (byte) (payload.length + 1);
        System.arraycopy(payload, 0, frame, 3, payload.length);
        return frame;
    }

    /**
     * The data type of a received tag, -1 for a tag that is not in the table.
     */
    public static int getDataType(String tag) {
        // A null tag equals no entry and falls through to -1.
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                return TYPES[i];
            }
        }
        return -1;
    }
}
