package app.carcontrol;

import protocol.FrequencyMap;

/**
 * The handshake that tells the two kinds of head unit apart, and the frames of the AT remote.
 * After connecting, the app writes headerFrame and frameCodeStatus in turn, raw. A framed unit answers
 * headerFrame with the framed reply "AS" "OK" (or "OS") chip modelHi modelLo; an AT remote unit
 * answers frameCodeStatus with a text line starting "AT+". The AT remote takes 'B' frames:
 * 'B' type length payload, type 1 = key (payload: key code), 2 = volume, 3 = tone.
 */
public final class AtProtocol {

    private static final String AT_PREFIX = "AT+";
    private static final String MODE_PREFIX = "AT+MODE=";
    private static final byte[] OK_REPLY = {'A', 'S', 'O', 'K'};
    private static final byte[] OS_REPLY = {'A', 'S', 'O', 'S'};

    /** Handshake probe for a framed unit: the framed payload "AS". */
    public static byte[] headerFrame = FrequencyMap.encode(new byte[]{'A', 'S'});
    /** Handshake probe for an AT remote unit: key 1, status request. */
    public static byte[] frameCodeStatus = {'B', 1, 1, 1};

    /**
     * Key frames are 'B', type 1, length 1, then the key code. These arrays are shared statics, so
     * a byte a caller writes stays there for the next sender.
     */
    public static byte[] frameCodePower = {'B', 1, 1, 0};
    public static byte[] frameCodeMute = {'B', 1, 1, 2};
    public static byte[] frameCodeMode = {'B', 1, 1, 3};
    public static byte[] frameCodeBand = {'B', 1, 1, 4};
    public static byte[] frameCodeEq = {'B', 1, 1, 5};
    public static byte[] frameCodePrevious = {'B', 1, 1, 6};
    public static byte[] frameCodeNext = {'B', 1, 1, 7};
    public static byte[] frameCodePlay = {'B', 1, 1, 8};
    public static byte[] frameCode9 = {'B', 1, 1, 9};
    public static byte[] frameCode10 = {'B', 1, 1, 10};
    public static byte[] frameCodeLoudness = {'B', 1, 1, 49};
    /** Volume: byte 3 is written by the caller. */
    public static byte[] volumeFrame = {'B', 2, 1, 0};
    /** Tone: bytes 3..6 = bass, balance, treble, fader, written by the caller. */
    public static byte[] toneFrame = {'B', 3, 4, 0, 0, 0, 0};

    private AtProtocol() {
    }

    /** A framed unit accepted the handshake. */
    public static boolean isOkFrame(byte[] data) {
        return isReply(data, OK_REPLY);
    }

    /** A framed unit accepted the handshake with the second status. */
    public static boolean isOsFrame(byte[] data) {
        return isReply(data, OS_REPLY);
    }

    /** A text line of an AT remote unit; trailing bytes after the line are allowed. */
    public static boolean isSupportedDevice(String text) {
        // A null line counts as not an AT remote unit and throws nothing.
        return text != null && text.startsWith(AT_PREFIX);
    }

    /** The same test as isSupportedDevice, made by the framed-unit screen. */
    public static boolean isRemoteCommand(String text) {
        return isSupportedDevice(text);
    }

    /**
     * The source mode of an "AT+MODE=n" line, 0 for any other line.
     */
    public static int parseCommand(String text) {
        // Null and every other line give 0, so 0 does not tell "AT+MODE=0" apart from a line with
        // no mode.
        if (text == null || !text.startsWith(MODE_PREFIX)) {
            return 0;
        }
        int mode = 0;
        // Only the leading digits are read, and the first non-digit ends the number.
        // "AT+MODE=12\r\n" gives 12, and "AT+MODE=" with no digits gives 0.
        for (int i = MODE_PREFIX.length(); i < text.length() && Character.isDigit(text.charAt(i)); i++) {
            mode = mode * 10 + (text.charAt(i) - '0');
        }
        return mode;
    }

    private static boolean isReply(byte[] data, byte[] reply) {
        // A framed reply starts 0xFF 0xAA, then one unchecked byte, then the reply bytes from [3].
        // The & 0xFF lets the signed bytes compare with the unsigned constants.
        if (data == null || data.length < 3 + reply.length || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xAA) {
            return false;
        }
        for (int i = 0; i < reply.length; i++) {
            if (data[3 + i] != reply[i]) {
                return false;
            }
        }
        return true;
    }
}
