package app.media;

import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protocol.FrequencyMap;
import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class TagDecoderTest {

    private final Car car = new Car();

    /** The title field of a USB track's ID3 text, in the given encoding byte, as the unit reports it. */
    private String title(int encoding, byte[] text) {
        // The text follows these six bytes unchanged; no terminator is added, so a test that wants
        // one passes it in the text.
        byte[] head = {'Z', 'A', 2, 1, (byte) encoding, 0};
        byte[] payload = Arrays.copyOf(head, head.length + text.length);
        System.arraycopy(text, 0, payload, head.length, text.length);
        car.unit.send(FrequencyMap.encode(payload));
        return TagDecoder.getInstance().getTitle();
    }

    /**
     * FF FE is the UTF-16 little-endian byte order mark, followed by the text in UTF-16LE.
     */
    private static byte[] bomUtf16(String text) {
        byte[] body = text.getBytes(Charset.forName("UTF-16LE"));
        byte[] all = new byte[body.length + 2];
        all[0] = (byte) 0xFF;
        all[1] = (byte) 0xFE;
        System.arraycopy(body, 0, all, 2, body.length);
        return all;
    }

    @Test
    public void aNonUtf8TitleShowsInItsOwnScriptAsDoesAChineseOneInTheEncodingItDeclares() {
        // Set before connect, so the unit reports this source from the start.
        car.unit.state.source = 5;
        car.connect();
        // an ID3v1-style Cyrillic title in Windows-1251 that the unit marks as Latin-1
        assertEquals("Группа крови", title(0, "Группа крови".getBytes(Charset.forName("windows-1251"))));
        // a Chinese title throughout, in UTF-8 and in UTF-16 with its byte order mark
        assertEquals("月亮代表我的心", title(3, "月亮代表我的心".getBytes(Charset.forName("UTF-8"))));
        // The byte order mark is read, not shown as part of the title.
        assertEquals("月亮代表我的心", title(1, bomUtf16("月亮代表我的心")));
        // Latin-1 letters in UTF-16 without a byte order mark
        assertEquals("Ünïcödé", title(1, "Ünïcödé".getBytes(Charset.forName("UTF-16LE"))));
    }

    @Test
    public void anEmptyUtf8TitleWithItsTerminatorClearsTheTitle() {
        car.unit.state.source = 5;
        car.connect();
        // A real title first, so the empty one can be seen to replace it.
        assertEquals("Highway", title(3, "Highway".getBytes(Charset.forName("UTF-8"))));
        // A lone 0 terminator gives "", and the previous title does not stay.
        assertEquals("", title(3, new byte[] {0}));
    }
}
