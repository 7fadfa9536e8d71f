/*
 * Keeps the equalizer state for one device family: twelve curves over 32 fixed band frequencies
 * with one shared Q, nine helper records and a compact balance record, all updated from incoming
 * frames. initEqualizer must run first, because it builds eqDatas, hlpDatas and balanceData, which
 * the other methods index into. handlePacket lets the base class try each frame first, then
 * dispatches type-6 frames on the sub-command byte at offset 4 to the preset, band, helper and
 * gain-table handlers. resetEqualizers restores the stored curves and reselects preset 0.
 */
package app.eq;

import app.hlp.BalanceData;
import app.hlp.CompactBalanceData;
import app.hlp.EqData;
import app.hlp.EqDataVariantC;
import app.hlp.HlpData;
import app.hlp.HlpDataFyBasic;
import app.hlp.HlpDataFyExtended;
import app.hlp.HlpDataExtended2;
import app.hlp.SpeakDelays;
import log.AppLog;

public class BandEqualizer extends EqSettings {
    /**
     * Eight stored presets of 40 gains each, with row 0 flat at 10. The code here only reads it,
     * so each initEqualizer call rescales from these values rather than from earlier results.
     */
    private static final int[][] presetGains = {new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}, new int[]{11, 11, 12, 12, 16, 12, 12, 16, 17, 18, 16, 11, 15, 11, 15, 16, 11, 15, 15, 11, 12, 13, 12, 13, 12, 15, 14, 14, 12, 12, 11, 9, 12, 14, 11, 13, 14, 11, 13, 8}, new int[]{10, 11, 11, 11, 13, 11, 11, 13, 14, 15, 17, 12, 16, 12, 16, 17, 12, 16, 18, 18, 17, 17, 12, 17, 12, 13, 13, 14, 14, 15, 15, 15, 16, 18, 17, 16, 18, 17, 16, 13}, new int[]{10, 12, 11, 11, 12, 11, 11, 12, 12, 13, 12, 12, 14, 12, 14, 12, 12, 14, 12, 12, 11, 13, 13, 13, 13, 11, 11, 12, 12, 13, 13, 9, 12, 12, 11, 9, 12, 11, 9, 9}, new int[]{9, 8, 8, 8, 5, 8, 8, 5, 5, 4, 4, 7, 11, 7, 11, 4, 7, 11, 12, 9, 8, 8, 6, 8, 6, 6, 5, 5, 13, 12, 11, 12, 14, 11, 13, 16, 11, 13, 16, 18}, new int[]{11, 11, 13, 13, 17, 13, 13, 17, 19, 20, 19, 12, 18, 12, 18, 19, 12, 18, 18, 14, 14, 16, 17, 15, 17, 16, 19, 16, 17, 14, 12, 9, 12, 16, 9, 2, 16, 9, 5, 4}, new int[]{12, 15, 17, 17, 18, 17, 17, 18, 16, 19, 16, 13, 17, 13, 17, 16, 13, 17, 18, 12, 12, 13, 14, 13, 14, 14, 13, 12, 12, 11, 11, 9, 12, 17, 13, 11, 17, 13, 11, 8}, new int[]{10, 10, 11, 12, 12, 11, 11, 11, 14, 14, 13, 13, 12, 12, 12, 14, 12, 12, 13, 13, 11, 10, 12, 14, 12, 14, 13, 13, 15, 15, 11, 10, 12, 16, 13, 11, 16, 13, 11, 12}};
    /**
     * Working table that initEqualizer overwrites in place with the scaled gains. Its rows, not
     * presetGains, are the ones handed to the curves.
     */
    private static int[][] scaledGains = {new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}, new int[]{11, 11, 12, 12, 16, 12, 12, 16, 17, 18, 16, 11, 15, 11, 15, 16, 11, 15, 15, 11, 12, 13, 12, 13, 12, 15, 14, 14, 12, 12, 11, 9, 12, 14, 11, 13, 14, 11, 13, 8}, new int[]{10, 11, 11, 11, 13, 11, 11, 13, 14, 15, 17, 12, 16, 12, 16, 17, 12, 16, 18, 18, 17, 17, 12, 17, 12, 13, 13, 14, 14, 15, 15, 15, 16, 18, 17, 16, 18, 17, 16, 13}, new int[]{10, 12, 11, 11, 12, 11, 11, 12, 12, 13, 12, 12, 14, 12, 14, 12, 12, 14, 12, 12, 11, 13, 13, 13, 13, 11, 11, 12, 12, 13, 13, 9, 12, 12, 11, 9, 12, 11, 9, 9}, new int[]{9, 8, 8, 8, 5, 8, 8, 5, 5, 4, 4, 7, 11, 7, 11, 4, 7, 11, 12, 9, 8, 8, 6, 8, 6, 6, 5, 5, 13, 12, 11, 12, 14, 11, 13, 16, 11, 13, 16, 18}, new int[]{11, 11, 13, 13, 17, 13, 13, 17, 19, 20, 19, 12, 18, 12, 18, 19, 12, 18, 18, 14, 14, 16, 17, 15, 17, 16, 19, 16, 17, 14, 12, 9, 12, 16, 9, 2, 16, 9, 5, 4}, new int[]{12, 15, 17, 17, 18, 17, 17, 18, 16, 19, 16, 13, 17, 13, 17, 16, 13, 17, 18, 12, 12, 13, 14, 13, 14, 14, 13, 12, 12, 11, 11, 9, 12, 17, 13, 11, 17, 13, 11, 8}, new int[]{10, 10, 11, 12, 12, 11, 11, 11, 14, 14, 13, 13, 12, 12, 12, 14, 12, 12, 13, 13, 11, 10, 12, 14, 12, 14, 13, 13, 15, 15, 11, 10, 12, 16, 13, 11, 16, 13, 11, 12}};
    /**
     * Band centres from 20 to 20000 (32 entries). Their count also sizes the Q array, while the
     * preset rows hold 40 values.
     */
    private static final int[] centerFrequencies = {20, 25, 31, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 18000, 20000};

    @Override
    public HlpData getHelper(int index) {
        AppLog.debug("hlp:" + index);
        // Helper records sit in groups of three per channel mode, so the slot is index + mode * 3.
        // For example, index 1 in mode 2 reads slot 7. balanceData is set by initEqualizer.
        return this.hlpDatas[index + (this.balanceData.getChannelMode() * 3)];
    }

    @Override
    protected void updateHelperData(byte[] data) {
        // Drops frames of 8 bytes or fewer, and any whose channel byte at offset 6 is outside
        // 0..2.
        if (data.length <= 8 || data[6] < 0 || data[6] >= 3) {
            return;
        }
        int group = toUnsigned(data[5]);
        setHelperChannel(data[6]);
        // Uses the same three-per-group layout as getHelper, with the group taken from the
        // unsigned byte at offset 5. Group 2 with channel 1 gives slot 7.
        int slot = data[6] + (group * 3);
        this.hlpDatas[slot].parseHlpData(data);
        AppLog.info("updatehlp data hz: " + this.hlpDatas[slot]);
    }

    @Override
    public void initEqualizer() {
        AppLog.debug("init.." + this);
        // These are static EqData fields, so every EqData object shares them until another
        // initEqualizer changes them.
        EqData.bandCount = 1;
        EqData.maxGain = 100;
        EqData.gainCenter = 12;
        // Presets are scaled down to 60% of their stored gains
        for (int i = 0; i < 8; i++) {
            for (int band = 0; band < 40; band++) {
                // The cast truncates: a stored 16 gives 9.6 and becomes 9, and the flat 10 becomes
                // 6.
                scaledGains[i][band] = (int) (presetGains[i][band] * 0.6d);
            }
        }
        // Every band gets Q 20, and the same array is passed to all twelve curves.
        int[] bandQs = new int[centerFrequencies.length];
        for (int i = 0; i < bandQs.length; i++) {
            bandQs[i] = 20;
        }
        this.eqDatas = new EqData[12];
        for (int i = 0; i < 8; i++) {
            this.eqDatas[i] = new EqDataVariantC(i);
            this.eqDatas[i].createFreqDatas(centerFrequencies);
            this.eqDatas[i].setGains(scaledGains[i]);
            this.eqDatas[i].setBandQs(bandQs);
        }
        // Slots 8 to 11 are built like the presets but start from the flat row scaledGains[0].
        // updateEqualizerData never writes these slots.
        this.eqDatas[8] = new EqDataVariantC(8);
        this.eqDatas[8].createFreqDatas(centerFrequencies);
        this.eqDatas[8].setGains(scaledGains[0]);
        this.eqDatas[8].setBandQs(bandQs);
        this.eqDatas[9] = new EqDataVariantC(9);
        this.eqDatas[9].createFreqDatas(centerFrequencies);
        this.eqDatas[9].setGains(scaledGains[0]);
        this.eqDatas[9].setBandQs(bandQs);
        this.eqDatas[10] = new EqDataVariantC(10);
        this.eqDatas[10].createFreqDatas(centerFrequencies);
        this.eqDatas[10].setGains(scaledGains[0]);
        this.eqDatas[10].setBandQs(bandQs);
        this.eqDatas[11] = new EqDataVariantC(11);
        this.eqDatas[11].createFreqDatas(centerFrequencies);
        this.eqDatas[11].setGains(scaledGains[0]);
        this.eqDatas[11].setBandQs(bandQs);
        for (int i = 0; i < 9; i++) {
            // The first extended check wins over the second, and the basic type is the fallback.
            // Only the second branch sets the speaker-delay volume limits, max 24 and default 12.
            if (DeviceManager.isExtendedHlp()) {
                this.hlpDatas[i] = new HlpDataFyExtended();
            } else if (DeviceManager.isExtendedHlp2()) {
                this.hlpDatas[i] = new HlpDataExtended2();
                SpeakDelays.SpeakDelayData.maxVolume = 24;
                SpeakDelays.SpeakDelayData.defaultVolume = 12;
            } else {
                this.hlpDatas[i] = new HlpDataFyBasic();
            }
            this.hlpDatas[i].setSpeakType(i);
        }
        BalanceData.BalanceSubData.baseVolume = 12;
        this.balanceData = new CompactBalanceData();
    }

    @Override
    protected void updateEqualizerData(byte[] data) {
        // Needs more than 20 bytes and a preset index 0..7 at offset 5. Any other index is
        // ignored.
        if (data.length <= 20 || data[5] < 0 || data[5] >= 8) {
            return;
        }
        this.eqDatas[data[5]].parseGains(data);
        AppLog.info("after init:" + this.eqDatas[data[5]]);
    }

    @Override
    public boolean handlePacket(int type, byte[] frame) {
        // The base class gets the first chance at each frame. Every path through this method
        // returns true, including frames that are not type 6.
        if (super.handlePacket(type, frame)) {
            AppLog.debug("==super parsed.. ignore this");
            return true;
        } else if (type != 6) {
            return true;
        } else {
            switch (toUnsigned(frame[4])) {
                case 0:
                    selectPreset(toUnsigned(frame[5]));
                    return true;
                case 1:
                    setEqState(0);
                    int eqIndex = toUnsigned(frame[5]);
                    // Case 1 payload: curve index at offset 5, band at 6, frequency from bytes 7
                    // and 8 via combineBytes, Q at 9 and gain at 10. The band is checked against
                    // the curve's band count, and the fields are written only when the frame is
                    // longer than 10 bytes.
                    this.currentBand = toUnsigned(frame[6]);
                    EqData eqData = getEqData(eqIndex);
                    if (this.currentBand >= 0 && this.currentBand < eqData.getFreqDatas().length) {
                        EqData.FreqData freqData = eqData.getFreqDatas()[this.currentBand];
                        if (frame.length > 10) {
                            freqData.setFreq(combineBytes(frame[7], frame[8]));
                            freqData.setQValue(toUnsigned(frame[9]));
                            freqData.setGainValue(toUnsigned(frame[10]));
                            AppLog.debug("freqs:" + freqData);
                        }
                    }
                    // The whole curve is logged once the frame for its last band arrives, so a
                    // full sweep of band frames ends with one summary.
                    if (this.currentBand == eqData.getFreqDatas().length - 1) {
                        AppLog.info("after init:" + eqData);
                    }
                    return true;
                case 2:
                    AppLog.debug("getAK7604BalanceData update channel:" + frame[5] + " " + frame[6]);
                    return true;
                case 3:
                    getFieldSettings().setPosition(toUnsigned(frame[5]));
                    return true;
                case 4:
                    dspData.parseDelays(frame);
                    return true;
                case 5:
                    if (frame.length > 6) {
                        // Balance and fade arrive centred on 7: raw 7 gives 0, 0 gives -7 and 14
                        // gives 7. A frame of 6 bytes or fewer falls through to default and is
                        // ignored.
                        this.balanceData.setBalance(toUnsigned(frame[5]) - 7);
                        this.balanceData.setFad(toUnsigned(frame[6]) - 7);
                        return true;
                    }
                default:
                    return true;
                case 7:
                    // Offset 5 sets the channel mode here and is also the helper group read by
                    // updateHelperData.
                    getFieldSettings().setChannelMode(frame[5] & 255);
                    updateHelperData(frame);
                    return true;
                case 8:
                    AppLog.debug("init eq:");
                    updateEqualizerData(frame);
                    return true;
                case 9:
                    dspData.parseExtraData(frame);
                    return true;
            }
        }
    }

    @Override
    public void resetEqualizers() {
        if (this.eqDatas != null) {
            AppLog.debug("reset eqs len:" + this.eqDatas.length);
            // Restores slots 0..7 and slot 11, while slots 8, 9 and 10 keep their current values.
            // selectPreset(0) runs even when eqDatas was never built.
            for (int i = 0; i < 8; i++) {
                this.eqDatas[i].restoreAll();
            }
            this.eqDatas[11].restoreAll();
        }
        selectPreset(0);
    }
}
