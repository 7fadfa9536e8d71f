package app.eq;

import app.hlp.EqData;
import log.AppLog;

public class EqPresetCoarse extends  TwentyBandEqualizer
{
    /**
     * Ten band centre frequencies in Hz, ascending from 31 to 16000.
     */
    private static final int[] bandFrequencies = {31,  50,   100,   250,  500,  1000,  2000,  4000,  8000, 16000};
    /**
     * Eight preset gain rows, each 31 values long: ExtendedEqualizer's rows, one gain per band of
     * its 31-band table (20 Hz to 20 kHz). gainAt picks out the gain of each band of
     * bandFrequencies. Row 0 is flat at 12.
     */
    private static final int[][] presetGains={
                {12,	12,	12,		12,		12,		12,		12,		12,
                        12,	12,	12,		12,		12,		12,		12,		12,
                        12,	12,	12,		12,		12,		12,		12,		12,
                        12,	12,	12,		12,		12,		12,		12},
                {14,	15,	16,		17,		18,		18,		18,		16,
                        15,	13,	11,		9,		9,		10,		12,		11,
                        12,	12,	12,		13,		13,		13,		14,		14,
                        15,	15,	16,		15,		15,		14,		14},
                {11,	10,	9,		9,		10,		10,		11,		12,
                        12,	13,	14,		14,		14,		15,		15,		15,
                        15,	16,	16,		15,		15,		14,		14,		13,
                        12,	12,	11,		11,		12,		12,		12},
                {13,	14,	15,		15,		16,		15,		14,		14,
                        13,	13,	12,		12,		11,		11,		12,		12,
                        12,	13,	13,		14,		13,		13,		14,		14,
                        14,	15,	15,		14,		14,		13,		13},
                {11,	11,	11,		11,		12,		12,		12,		12,
                        11,	11,	10,		11,		11,		12,		12,		12,
                        12,	11,	11,		10,		11,		11,		13,		13,
                        14,	14,	13,		13,		12,		12,		12},
                {11,	11,	11,		11,		12,		12,		12,		12,
                        12,	11,	11,		10,		11,		11,		12,		12,
                        12,	12,	11,		11,		10,		10,		11,		11,
                        13,	14,	14,		14,		13,		12,		12},
                {14,	15,	15,		16,		17,		16,		16,		15,
                        14,	14,	12,		12,		10,		11,		11,		11,
                        11,	12,	12,		13,		13,		14,		14,		15,
                        15,	16,	16,		16,		15,		15,		14},
                {12,	13,	13,		14,		15,		15,		15,		16,
                        15,	15,	14,		14,		13,		12,		12,		11,
                        10,	11,	11,		12,		12,		13,		13,		14,
                        15,	15,	16,		16,		14,		14,		13},
    };
    /**
     * The position of each band of bandFrequencies in a presetGains row, e.g. 31 Hz at 1 and
     * 16000 Hz at 29.
     */
    private static final int[] gainAt = {1, 2, 5, 9, 12, 17, 19, 21, 25, 29};

    private static int[] bandGains(int[] row)
    {
        int[] gains = new int[gainAt.length];
        for (int i=0; i<gainAt.length; i++)
        {
            gains[i] = row[gainAt[i]];
        }
        return gains;
    }

    @Override
    public void initEqualizer()
    {
        AppLog.info("init.." + this);

        // Static and shared by every EqData instance; whichever preset initializes last sets it.
        EqData.gainCenter = 24;
        eqDatas = new EqData[9];
        // The bound of 8 must equal the number of rows in presetGains.
        for (int i=0; i<8; i++)
        {
            eqDatas[i] = new EqData(i);
            eqDatas[i].createFreqDatas(bandFrequencies);
            eqDatas[i].setGains(bandGains(presetGains[i]));
        }
        // The extra ninth slot starts from the flat row 0.
        eqDatas[8] = new EqData(8);
        eqDatas[8].createFreqDatas(bandFrequencies);
        eqDatas[8].setGains(bandGains(presetGains[0]));
    }
}
