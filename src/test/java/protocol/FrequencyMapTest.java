/*
 * Checks that FrequencyMap.encode wraps a payload as FF AA, a length byte, the payload and a 0
 * trailer, and that getDataType returns -1 for unknown, lowercase, empty or null tags.
 */
package protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrequencyMapTest {

    @Test
    public void encodeFramesThePayloadWithItsLengthAndATrailer() {
        byte[] frame = FrequencyMap.encode(new byte[]{0x5A, 0x42, 3});

        // The length byte is 4 because it counts the three payload bytes plus the trailer.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xAA, 4, 0x5A, 0x42, 3, 0}, frame);
    }

    @Test
    public void otherTagsGiveMinusOne() {
        assertEquals(-1, FrequencyMap.getDataType("zs"));
        assertEquals(-1, FrequencyMap.getDataType("ZG"));
        assertEquals(-1, FrequencyMap.getDataType(""));
        assertEquals(-1, FrequencyMap.getDataType(null));
    }
}
