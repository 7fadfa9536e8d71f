/*
 * Maps a two-byte sequence with lead 0xA4 and second byte 0xA1–0xF3 to index 0–82, else -1.
 */
package app.charset;

public class EucJpDecoder extends CharsetBase
{
    @Override
    protected int getIndex(byte[] b, int offset)
    {
        if ((b[offset] & 0xFF) == 0xA4)
            if (((b[offset+1] & 0xFF) >= 0xA1) && ((b[offset+1] & 0xFF) <= 0xF3))
                return ((b[offset + 1] & 0xFF) - 0xA1);
        return -1;
    }
}
