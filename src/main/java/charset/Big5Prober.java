package charset;

public class Big5Prober extends CharsetProber {
    @Override
    protected int charIndex(byte[] buf, int offset) {
        int byte1 = buf[offset] & 255;
        int index;
        // Lead bytes from 164 (0xA4, where Big5's frequent characters start) give rows from 0;
        // anything lower gives -1.
        if (byte1 >= 164) {
            index = byte1 - 164;
        } else {
            return -1;
        }

        index *= 157;
        int byte2 = buf[offset + 1] & 255;
        index += byte2 - 64;
        // Trail bytes 64-126 fill the first 63 cells of a row and 161-254 the other 94, so the
        // gap from 127 to 160 is taken out; each row is 157 cells wide.
        if (byte2 >= 161) {
            index -= 34;
        }

        return index;
    }
}
