/*
 * Maps a two-byte sequence with lead 0x82 and second byte 0x9F–0xF1 to index 0–82, else -1.
 */
package app.charset;

public class ShiftJisDecoder extends CharsetBase
{
    @Override
    protected int getIndex(byte[] b, int offset)
    {
        if ((b[offset] & 0xFF) == 0x82)
            if (((b[offset+1] & 0xFF) >= 0x9F) && ((b[offset+1] & 0xFF) <= 0xF1))
                return ((b[offset + 1] & 0xFF) - 0x9F);
        return -1;
    }
}
