/*
 * Equalizer for devices with ten fixed band frequencies: eight preset curves plus a ninth, along
 * with low, high and maximum volume settings. initEqualizer sets the feature flags and builds the
 * curves. handlePacket lets the base class go first, then decodes type-6 frames by the sub-command
 * at offset 4 and returns true for every frame.
 */
package app.eq;

import app.hlp.EqData;
import log.AppLog;

public class TenBandEqualizer extends EqSettings {
    /**
     * Each preset row holds 31 values, 20 gains followed by 11 zeros, against only ten defined
     * frequencies. Row 0 is flat at 12.
     */
    private static final int[][] bandGains = {new int[]{12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{12, 12, 12, 16, 16, 16, 12, 14, 15, 16, 12, 12, 13, 13, 14, 14, 15, 16, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{15, 13, 12, 10, 8, 8, 10, 12, 13, 14, 15, 15, 16, 15, 14, 13, 12, 11, 12, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{12, 20, 20, 16, 12, 12, 12, 12, 14, 14, 12, 12, 13, 14, 13, 14, 14, 15, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{10, 12, 12, 14, 14, 12, 12, 12, 14, 14, 12, 12, 11, 10, 11, 13, 14, 14, 13, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{10, 12, 14, 16, 10, 10, 12, 12, 16, 16, 12, 12, 12, 12, 12, 13, 14, 15, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{14, 15, 16, 17, 16, 15, 14, 12, 10, 11, 11, 11, 12, 13, 14, 15, 16, 16, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{12, 13, 14, 15, 15, 16, 15, 14, 13, 12, 11, 10, 11, 12, 13, 14, 15, 16, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    private static int[] bandFrequencies = {100, 200, 500, 1000, 1500, 2500, 10000, 12500, 15000, 17500};

    @Override
    public void initEqualizer() {
        // All sixteen flags are written, so no earlier value survives, and only flags 3 and 13 are
        // set to 1.
        this.featureFlags[0] = 0;
        this.featureFlags[1] = 0;
        this.featureFlags[2] = 0;
        this.featureFlags[3] = 1;
        this.featureFlags[4] = 0;
        this.featureFlags[5] = 0;
        this.featureFlags[6] = 0;
        this.featureFlags[7] = 0;
        this.featureFlags[8] = 0;
        this.featureFlags[9] = 0;
        this.featureFlags[10] = 0;
        this.featureFlags[11] = 0;
        this.featureFlags[12] = 0;
        this.featureFlags[13] = 1;
        this.featureFlags[14] = 0;
        this.featureFlags[15] = 0;
        AppLog.debug("init.." + this);
        EqData.gainCenter = 24;
        this.eqDatas = new EqData[9];
        for (int i = 0; i < 8; i++) {
            this.eqDatas[i] = new EqData(i);
            this.eqDatas[i].createFreqDatas(bandFrequencies);
            this.eqDatas[i].setGains(bandGains[i]);
        }
        this.eqDatas[8] = new EqData(8);
        this.eqDatas[8].createFreqDatas(bandFrequencies);
        this.eqDatas[8].setGains(bandGains[0]);
    }

    @Override
    public boolean handlePacket(int type, byte[] frame) {
        if (super.handlePacket(type, frame)) {
            return true;
        }
        if (type != 6) {
            return true;
        }
        switch (toUnsigned(frame[4])) {
            case 0:
                selectPreset(toUnsigned(frame[5]));
                return true;
            case 1:
                // The band index is the signed byte at offset 5, so a byte above 127 becomes
                // negative and fails the range check. The frequency in bytes 6 and 7 is only
                // logged. Only the gain at offset 8 is stored, and always into curve 0.
                this.currentBand = frame[5];
                if (frame.length > 8) {
                    AppLog.info("== set freq:" + frame[5] + ":" + combineBytes(frame[6], frame[7]));
                    EqData eqData = getEqData(0);
                    if (this.currentBand >= 0 && this.currentBand < eqData.getFreqDatas().length) {
                        eqData.getFreqDatas()[this.currentBand].setGainValue(toUnsigned(frame[8]));
                    }
                }
                return true;
            case 2:
                // Low and high volume take the signed byte at offset 5. A frame of 6 bytes or
                // fewer is ignored.
                if (frame.length > 6) {
                    setLowVolume(frame[5]);
                    return true;
                }
                return true;
            case 3:
                if (frame.length > 6) {
                    setHighVolume(frame[5]);
                    return true;
                }
                return true;
            default:
                return true;
            case 10:
                AppLog.info("init vol max..");
                // Sub-command 10 carries three unsigned limits: volume maximum at offset 5, tone
                // maximum at 6 and step at 7. They are applied only when the frame is longer than
                // 8 bytes.
                if (frame.length > 8) {
                    setVolumeMax(frame[5] & 255);
                    setToneVolumeMax(frame[6] & 255);
                    setVolumeStep(frame[7] & 255);
                    return true;
                }
                return true;
        }
    }
}
