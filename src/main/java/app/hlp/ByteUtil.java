package app.hlp;

/**
 * Base of the app/hlp models and of the app/eq settings: reads of received frame bytes as unsigned
 * numbers. Multi-byte numbers in frames are big-endian.
 */
public class ByteUtil {

    /**
     * Masking maps the signed byte to 0..255, so 0xFF gives 255, not -1.
     */
    public static int toUnsigned(byte value) {
        return value & 0xFF;
    }

    /**
     * Two frame bytes as one unsigned number, high byte first: 0x01, 0x2C gives 300.
     */
    public int combineBytes(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
}
