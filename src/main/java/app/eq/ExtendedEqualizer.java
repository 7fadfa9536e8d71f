/*
 * Variant of the twenty-band equalizer with 31 band frequencies and its own eight 31-value
 * presets. It replaces only initEqualizer, so its frames are still decoded by
 * TwentyBandEqualizer.handlePacket.
 */
package app.eq;

import app.hlp.EqData;
import log.AppLog;

public class ExtendedEqualizer extends TwentyBandEqualizer {
    private static final int[] bandFrequencies = {20, 31, 50, 62, 80, 100, 125, 160, 180, 250, 300, 400, 500, 600, 700, 800, 900, 1000, 1500, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 10000, 12000, 14000, 16000, 20000};
    private static final int[][] presetGains = {new int[]{12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12}, new int[]{14, 15, 16, 17, 18, 18, 18, 16, 15, 13, 11, 9, 9, 10, 12, 11, 12, 12, 12, 13, 13, 13, 14, 14, 15, 15, 16, 15, 15, 14, 14}, new int[]{11, 10, 9, 9, 10, 10, 11, 12, 12, 13, 14, 14, 14, 15, 15, 15, 15, 16, 16, 15, 15, 14, 14, 13, 12, 12, 11, 11, 12, 12, 12}, new int[]{13, 14, 15, 15, 16, 15, 14, 14, 13, 13, 12, 12, 11, 11, 12, 12, 12, 13, 13, 14, 13, 13, 14, 14, 14, 15, 15, 14, 14, 13, 13}, new int[]{11, 11, 11, 11, 12, 12, 12, 12, 11, 11, 10, 11, 11, 12, 12, 12, 12, 11, 11, 10, 11, 11, 13, 13, 14, 14, 13, 13, 12, 12, 12}, new int[]{11, 11, 11, 11, 12, 12, 12, 12, 12, 11, 11, 10, 11, 11, 12, 12, 12, 12, 11, 11, 10, 10, 11, 11, 13, 14, 14, 14, 13, 12, 12}, new int[]{14, 15, 15, 16, 17, 16, 16, 15, 14, 14, 12, 12, 10, 11, 11, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 16, 15, 15, 14}, new int[]{12, 13, 13, 14, 15, 15, 15, 16, 15, 15, 14, 14, 13, 12, 12, 11, 10, 11, 11, 12, 12, 13, 13, 14, 15, 15, 16, 16, 14, 14, 13}};

    @Override
    public void initEqualizer() {
        AppLog.debug("init.." + this);
        // This does not call the parent's initEqualizer, so BalanceData.BalanceSubData.baseVolume
        // is not set here.
        EqData.gainCenter = 24;
        this.eqDatas = new EqData[9];
        for (int i = 0; i < 8; i++) {
            this.eqDatas[i] = new EqData(i);
            this.eqDatas[i].createFreqDatas(bandFrequencies);
            this.eqDatas[i].setGains(presetGains[i]);
        }
        // Slot 8 is a ninth curve over the same frequencies that starts from the flat row 0, where
        // every value is 12.
        this.eqDatas[8] = new EqData(8);
        this.eqDatas[8].createFreqDatas(bandFrequencies);
        this.eqDatas[8].setGains(presetGains[0]);
    }
}
