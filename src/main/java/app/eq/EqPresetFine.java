/*
 * Builds nine preset slots for a 40-band equalizer. initEqualizer first sets the shared
 * EqData.gainCenter to 24. It then creates an EqData for each slot, gives it the band frequencies
 * and loads one gain row. Slots 0 to 7 take rows 0 to 7 in order, and slot 8 starts from the flat
 * row 0. Because gainCenter is static, whichever equalizer initializes last decides its value for
 * all of them.
 */
package app.eq;

import app.hlp.EqData;
import log.AppLog;

public class EqPresetFine extends TwentyBandEqualizer
{
    /**
     * Forty band frequencies in Hz, ascending from 31 to 18000; each presetGains row also has
     * forty values.
     */
    private static final int[] bandFrequencies = {	31,     40,    50,  55,   62,     80,    100,    110,
                        125,    150,   180, 200,  250,    280,   300,    400,
                        500,    650,   800, 900,  1000,   1200,  1500,   1800,
                        2000,   2500, 3000, 3500, 4000,   5000, 6000,   7000,
                        8000, 10000, 12000,13000,14000, 15000, 16000,  18000};


    /**
     * Eight preset gain rows of forty values each, matched to bandFrequencies by position. Row 0
     * is flat at 12 in every band; the other rows shape the curve around that level.
     */
    private static final int[][] presetGains={
            {12,	12,	12,		12,		12,		12,		12,		12,
                    12,	12,	12,		12,		12,		12,		12,		12,
                    12,	12,	12,		12,		12,		12,		12,		12,
                    12,	12,	12,		12,		12,		12,		12,		12,
                    12,	12,	12,		12,		12,		12,		12,		12,},
            {14,	15,	16,		17,		18,		18,		18,		16,
                    15,	13,	11,		9,		9,		10,		12,		11,
                    12,	12,	12,		13,		13,		13,		14,		14,
                    15,	15,	16,		15,		15,		14,		14,		12,
                    12,	12,	12,		12,		12,		12,		12,		12},
            {11,	10,	9,		9,		10,		10,		11,		12,
                    12,	13,	14,		14,		14,		15,		15,		15,
                    15,	16,	16,		15,		15,		14,		14,		13,
                    12,	12,	11,		11,		12,		12,		12,		12,
                    12,	12,	12,		12,		12,		12,		12,		12},
            {13,	14,	15,		15,		16,		15,		14,		14,
                    13,	13,	12,		12,		11,		11,		12,		12,
                    12,	13,	13,		14,		13,		13,		14,		14,
                    14,	15,	15,		14,		14,		13,		13,		12,
                    12,	12,	12,		12,		12,		12,		12,		12},
            {11,	11,	11,		11,		12,		12,		12,		12,
                    11,	11,	10,		11,		11,		12,		12,		12,
                    12,	11,	11,		10,		11,		11,		13,		13,
                    14,	14,	13,		13,		12,		12,		12,		12,
                    12,	12,	12,		12,		12,		12,		12,		12},
            {11,	11,	11,		11,		12,		12,		12,		12,
                    12,	11,	11,		10,		11,		11,		12,		12,
                    12,	12,	11,		11,		10,		10,		11,		11,
                    13,	14,	14,		14,		13,		12,		12,		12,
                    12,	12,	12,		12,		12,		12,		12,		12,},
            {14,	15,	15,		16,		17,		16,		16,		15,
                    14,	14, 12,		12,		10,		11,		11,		11,
                    11,	12,	12,		13,		13,		14,		14,		15,
                    15, 16,	16,		16,		15,		15,		14,		12,
                    12,	12,	12,		12,		12,		12,		12,		12,},
            {12,	13,	13,		14,		15,		15,		15,		16,
                    15,	15,	14,		14,		13,		12,		12,		11,
                    10,	11,	11,		12,		12,		13,		13,		14,
                    15,	15,	16,		16,		14,		14,		13,		12,
                    12,	12,	12,		12,		12,		12,		12,		12,},
    };

    @Override
    public void initEqualizer()
    {
        AppLog.info("init.." + this);

        // Static on EqData, so this value applies to every EqData, not only to these presets.
        EqData.gainCenter = 24;
        // Nine slots: eight presets from presetGains plus one extra in slot 8.
        eqDatas = new EqData[9];
        // The bound of 8 has to match the row count of presetGains, or presetGains[i] throws.
        for (int i=0; i<8; i++)
        {
            eqDatas[i] = new EqData(i);
            eqDatas[i].createFreqDatas(bandFrequencies);
            // Each row is passed unchanged, so its forty gains line up with the forty frequencies
            // just set.
            eqDatas[i].setGains(presetGains[i]);
        }
        // Slot 8 has its own EqData with index 8 but begins with the same flat gains as slot 0.
        eqDatas[8] = new EqData(8);
        eqDatas[8].createFreqDatas(bandFrequencies);
        eqDatas[8].setGains(presetGains[0]);
    }
}
