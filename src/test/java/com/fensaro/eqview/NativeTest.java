package com.fensaro.eqview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The eqbench library behind Native: a peaking section shows its gain at its own frequency. It runs
 * in Robolectric's class loader, where the EQ screens load the library too: a JVM lets only one class
 * loader load a native library.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    private static int indexNearest(int hz) {
        int best = 0;
        for (int i = 1; i < Native.getFreqCount(); i++) {
            if (Math.abs(Native.getFrequency(i) - hz) < Math.abs(Native.getFrequency(best) - hz)) best = i;
        }
        return best;
    }

    @Test
    public void peakingSectionBoostsAndCutsAtItsFrequency() {
        float[] buf = new float[Native.getFreqCount()];
        int at1k = indexNearest(1000), at20 = indexNearest(20);
        try {
            assertEquals(0, Native.eq_set_sect(0, 1, 1000, 6f, 10f));
            assertEquals(buf.length, Native.eq_get_freqresponse(buf));
            assertEquals(6f, buf[at1k], 0.01f);
            assertEquals(0f, buf[at20], 0.05f);

            Native.eq_set_sect(0, 1, 1000, -6f, 10f);
            Native.eq_get_freqresponse(buf);
            assertEquals(-6f, buf[at1k], 0.01f);
            assertTrue(buf[at1k] < buf[at1k - 10] && buf[at1k] < buf[at1k + 10]);
            assertEquals(0f, buf[at20], 0.05f);
        } finally {
            Native.eq_set_sect(0, 1, 1000, 0f, 10f);
        }
        Native.eq_get_freqresponse(buf);
        assertEquals(0f, buf[at1k], 1e-6f);
    }
}
