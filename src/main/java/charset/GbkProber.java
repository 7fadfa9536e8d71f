package charset;

public class GbkProber extends CharsetProber {
    @Override
    protected int charIndex(byte[] buf, int offset) {
        // A lead or trail byte below 161 is not scored and gives -1.
        int byte1 = buf[offset] & 255;
        if (byte1 >= 161 && (buf[offset + 1] & 255) >= 161) {
            // Row-major index over 94-cell rows; bytes 0xB0 0xA1 give (176-161)*94+0 = 1410.
            int index = (buf[offset + 1] & 255) - 161;
            index += (byte1 - 161) * 94;
            return index;
        } else {
            return -1;
        }
    }
}
