package charset;

public class Big5Prober extends CharsetProber {
    @Override
    protected int charIndex(byte[] buf, int offset) {
        int byte1 = buf[offset] & 255;
        int i;
        // Lead bytes 129-159 give rows 0-30 and 224-239 continue at row 31; anything else gives
        // -1.
        if (byte1 >= 129 && byte1 <= 159) {
            i = byte1 - 129;
        } else {
            if (byte1 < 224 || byte1 > 239) {
                return -1;
            }

            i = byte1 - 224 + 31;
        }

        i *= 188;
        int byte2 = buf[offset + 1] & 255;
        i += byte2 - 64;
        // The trail byte range skips one value at 128, so the index is pulled back by one; each
        // row is 188 cells wide.
        if (byte2 >= 128) {
            --i;
        }

        return i;
    }
}
