/*
 * Checks that AtProtocol.isOkFrame rejects a plain AT command, a zero-padded chunk and a chunk led
 * by two high bytes, while isRemoteCommand accepts a NUL-padded command.
 */
package app.carcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AtProtocolTest {

    @Test
    public void otherChunksAreNoOkFrame() {
        assertFalse(AtProtocol.isOkFrame("AT+MODE=4".getBytes()));
        assertFalse(AtProtocol.isOkFrame(new byte[]{'A', 'S', 'O', 'K', 0, 0, 0}));
        assertFalse(AtProtocol.isOkFrame(new byte[]{(byte) 0xFF, (byte) 0xAA, 5, 'A', 'S', 'O'}));
        assertTrue(AtProtocol.isRemoteCommand("AT+MODE=4\0\0\0"));
    }
}
