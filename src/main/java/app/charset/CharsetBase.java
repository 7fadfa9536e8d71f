package app.charset;

/**
 * Base of the Japanese character probers (EUC-JP, Shift-JIS): each maps a two-byte character at
 * an offset to its hiragana order (0 to 82), or -1 for any other character.
 */
public abstract class CharsetBase {

    /**
     * Reads the two bytes at offset and offset + 1. Returns 0..82, or -1.
     */
    protected abstract int getIndex(byte[] b, int offset);
}
