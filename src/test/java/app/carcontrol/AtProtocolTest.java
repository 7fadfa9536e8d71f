package app.carcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import headunit.UnitState;
import org.junit.Test;

public class AtProtocolTest {

    @Test
    public void theUnitsReplyToTheHeaderFrameIsAnOkFrame() {
        byte[] reply = new UnitState().onWrite(AtProtocol.headerFrame).get(0);

        assertTrue(AtProtocol.isOkFrame(reply));
        assertFalse(AtProtocol.isOsFrame(reply));
        assertFalse(AtProtocol.isRemoteCommand(new String(reply)));
    }

    @Test
    public void otherChunksAreNoOkFrame() {
        assertFalse(AtProtocol.isOkFrame("AT+MODE=4".getBytes()));
        assertFalse(AtProtocol.isOkFrame(new byte[]{'A', 'S', 'O', 'K', 0, 0, 0}));
        assertFalse(AtProtocol.isOkFrame(new byte[]{(byte) 0xFF, (byte) 0xAA, 5, 'A', 'S', 'O'}));
        assertTrue(AtProtocol.isRemoteCommand("AT+MODE=4\0\0\0"));
    }

    @Test
    public void modeLinesGiveTheirSourceMode() {
        assertEquals(12, AtProtocol.parseCommand("AT+MODE=12\r\n"));
        assertEquals(0, AtProtocol.parseCommand("AT+LOC"));
    }
}
