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
    private static final int[][] presetGains = {new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}, new int[]{11, 11, 12, 12, 16, 12, 12, 16, 17, 18, 16, 11, 15, 11, 15, 16, 11, 15, 15, 11, 12, 13, 12, 13, 12, 15, 14, 14, 12, 12, 11, 9, 12, 14, 11, 13, 14, 11, 13, 8}, new int[]{10, 11, 11, 11, 13, 11, 11, 13, 14, 15, 17, 12, 16, 12, 16, 17, 12, 16, 18, 18, 17, 17, 12, 17, 12, 13, 13, 14, 14, 15, 15, 15, 16, 18, 17, 16, 18, 17, 16, 13}, new int[]{10, 12, 11, 11, 12, 11, 11, 12, 12, 13, 12, 12, 14, 12, 14, 12, 12, 14, 12, 12, 11, 13, 13, 13, 13, 11, 11, 12, 12, 13, 13, 9, 12, 12, 11, 9, 12, 11, 9, 9}, new int[]{9, 8, 8, 8, 5, 8, 8, 5, 5, 4, 4, 7, 11, 7, 11, 4, 7, 11, 12, 9, 8, 8, 6, 8, 6, 6, 5, 5, 13, 12, 11, 12, 14, 11, 13, 16, 11, 13, 16, 18}, new int[]{11, 11, 13, 13, 17, 13, 13, 17, 19, 20, 19, 12, 18, 12, 18, 19, 12, 18, 18, 14, 14, 16, 17, 15, 17, 16, 19, 16, 17, 14, 12, 9, 12, 16, 9, 2, 16, 9, 5, 4}, new int[]{12, 15, 17, 17, 18, 17, 17, 18, 16, 19, 16, 13, 17, 13, 17, 16, 13, 17, 18, 12, 12, 13, 14, 13, 14, 14, 13, 12, 12, 11, 11, 9, 12, 17, 13, 11, 17, 13, 11, 8}, new int[]{10, 10, 11, 12, 12, 11, 11, 11, 14, 14, 13, 13, 12, 12, 12, 14, 12, 12, 13, 13, 11, 10, 12, 14, 12, 14, 13, 13, 15, 15, 11, 10, 12, 16, 13, 11, 16, 13, 11, 12}};
    private static int[][] scaledGains = {new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}, new int[]{11, 11, 12, 12, 16, 12, 12, 16, 17, 18, 16, 11, 15, 11, 15, 16, 11, 15, 15, 11, 12, 13, 12, 13, 12, 15, 14, 14, 12, 12, 11, 9, 12, 14, 11, 13, 14, 11, 13, 8}, new int[]{10, 11, 11, 11, 13, 11, 11, 13, 14, 15, 17, 12, 16, 12, 16, 17, 12, 16, 18, 18, 17, 17, 12, 17, 12, 13, 13, 14, 14, 15, 15, 15, 16, 18, 17, 16, 18, 17, 16, 13}, new int[]{10, 12, 11, 11, 12, 11, 11, 12, 12, 13, 12, 12, 14, 12, 14, 12, 12, 14, 12, 12, 11, 13, 13, 13, 13, 11, 11, 12, 12, 13, 13, 9, 12, 12, 11, 9, 12, 11, 9, 9}, new int[]{9, 8, 8, 8, 5, 8, 8, 5, 5, 4, 4, 7, 11, 7, 11, 4, 7, 11, 12, 9, 8, 8, 6, 8, 6, 6, 5, 5, 13, 12, 11, 12, 14, 11, 13, 16, 11, 13, 16, 18}, new int[]{11, 11, 13, 13, 17, 13, 13, 17, 19, 20, 19, 12, 18, 12, 18, 19, 12, 18, 18, 14, 14, 16, 17, 15, 17, 16, 19, 16, 17, 14, 12, 9, 12, 16, 9, 2, 16, 9, 5, 4}, new int[]{12, 15, 17, 17, 18, 17, 17, 18, 16, 19, 16, 13, 17, 13, 17, 16, 13, 17, 18, 12, 12, 13, 14, 13, 14, 14, 13, 12, 12, 11, 11, 9, 12, 17, 13, 11, 17, 13, 11, 8}, new int[]{10, 10, 11, 12, 12, 11, 11, 11, 14, 14, 13, 13, 12, 12, 12, 14, 12, 12, 13, 13, 11, 10, 12, 14, 12, 14, 13, 13, 15, 15, 11, 10, 12, 16, 13, 11, 16, 13, 11, 12}};
    private static final int[] centerFrequencies = {20, 25, 31, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 18000, 20000};

    @Override
    public HlpData getHelper(int i) {
        AppLog.debug("hlp:" + i);
        return this.hlpDatas[i + (this.balanceData.getChannelMode() * 3)];
    }

    @Override
    protected void updateHelperData(byte[] bArr) {
        if (bArr.length <= 8 || bArr[6] < 0 || bArr[6] >= 3) {
            return;
        }
        int group = toUnsigned(bArr[5]);
        setHelperChannel(bArr[6]);
        int i = bArr[6] + (group * 3);
        this.hlpDatas[i].parseHlpData(bArr);
        AppLog.info("updatehlp data hz: " + this.hlpDatas[i]);
    }

    @Override
    public void initEqualizer() {
        AppLog.debug("init.." + this);
        EqData.bandCount = 1;
        EqData.maxGain = 100;
        EqData.gainCenter = 12;
        // Presets are scaled down to 60% of their stored gains
        for (int i = 0; i < 8; i++) {
            for (int i2 = 0; i2 < 40; i2++) {
                scaledGains[i][i2] = (int) (presetGains[i][i2] * 0.6d);
            }
        }
        int[] iArr = new int[centerFrequencies.length];
        for (int i3 = 0; i3 < iArr.length; i3++) {
            iArr[i3] = 20;
        }
        this.eqDatas = new EqData[12];
        for (int i4 = 0; i4 < 8; i4++) {
            this.eqDatas[i4] = new EqDataVariantC(i4);
            this.eqDatas[i4].createFreqDatas(centerFrequencies);
            this.eqDatas[i4].setGains(scaledGains[i4]);
            this.eqDatas[i4].setBandQs(iArr);
        }
        this.eqDatas[8] = new EqDataVariantC(8);
        this.eqDatas[8].createFreqDatas(centerFrequencies);
        this.eqDatas[8].setGains(scaledGains[0]);
        this.eqDatas[8].setBandQs(iArr);
        this.eqDatas[9] = new EqDataVariantC(9);
        this.eqDatas[9].createFreqDatas(centerFrequencies);
        this.eqDatas[9].setGains(scaledGains[0]);
        this.eqDatas[9].setBandQs(iArr);
        this.eqDatas[10] = new EqDataVariantC(10);
        this.eqDatas[10].createFreqDatas(centerFrequencies);
        this.eqDatas[10].setGains(scaledGains[0]);
        this.eqDatas[10].setBandQs(iArr);
        this.eqDatas[11] = new EqDataVariantC(11);
        this.eqDatas[11].createFreqDatas(centerFrequencies);
        this.eqDatas[11].setGains(scaledGains[0]);
        this.eqDatas[11].setBandQs(iArr);
        for (int i5 = 0; i5 < 9; i5++) {
            if (DeviceManager.isExtendedHlp()) {
                this.hlpDatas[i5] = new HlpDataFyExtended();
            } else if (DeviceManager.isExtendedHlp2()) {
                this.hlpDatas[i5] = new HlpDataExtended2();
                SpeakDelays.SpeakDelayData.maxVolume = 24;
                SpeakDelays.SpeakDelayData.defaultVolume = 12;
            } else {
                this.hlpDatas[i5] = new HlpDataFyBasic();
            }
            this.hlpDatas[i5].setSpeakType(i5);
        }
        BalanceData.BalanceSubData.baseVolume = 12;
        this.balanceData = new CompactBalanceData();
    }

    @Override
    protected void updateEqualizerData(byte[] bArr) {
        if (bArr.length <= 20 || bArr[5] < 0 || bArr[5] >= 8) {
            return;
        }
        this.eqDatas[bArr[5]].parseGains(bArr);
        AppLog.info("after init:" + this.eqDatas[bArr[5]]);
    }

    @Override
    public boolean handlePacket(int i, byte[] bArr) {
        if (super.handlePacket(i, bArr)) {
            AppLog.debug("==super parsed.. ignore this");
            return true;
        } else if (i != 6) {
            return true;
        } else {
            switch (toUnsigned(bArr[4])) {
                case 0:
                    selectPreset(toUnsigned(bArr[5]));
                    return true;
                case 1:
                    setEqState(0);
                    int eqIndex = toUnsigned(bArr[5]);
                    this.currentBand = toUnsigned(bArr[6]);
                    EqData eqData = getEqData(eqIndex);
                    if (this.currentBand >= 0 && this.currentBand < eqData.getFreqDatas().length) {
                        EqData.FreqData freqData = eqData.getFreqDatas()[this.currentBand];
                        if (bArr.length > 10) {
                            freqData.setFreq(combineBytes(bArr[7], bArr[8]));
                            freqData.setQValue(toUnsigned(bArr[9]));
                            freqData.setGainValue(toUnsigned(bArr[10]));
                            AppLog.debug("freqs:" + freqData);
                        }
                    }
                    if (this.currentBand == eqData.getFreqDatas().length - 1) {
                        AppLog.info("after init:" + eqData);
                    }
                    return true;
                case 2:
                    AppLog.debug("getAK7604BalanceData update channel:" + ((int) bArr[5]) + " " + ((int) bArr[6]));
                    return true;
                case 3:
                    getFieldSettings().setPosition(toUnsigned(bArr[5]));
                    return true;
                case 4:
                    dspData.parseDelays(bArr);
                    return true;
                case 5:
                    if (bArr.length > 6) {
                        this.balanceData.setBalance(toUnsigned(bArr[5]) - 7);
                        this.balanceData.setFad(toUnsigned(bArr[6]) - 7);
                        return true;
                    }
                default:
                    return true;
                case 7:
                    getFieldSettings().setChannelMode(bArr[5] & 255);
                    updateHelperData(bArr);
                    return true;
                case 8:
                    AppLog.debug("init eq:");
                    updateEqualizerData(bArr);
                    return true;
                case 9:
                    dspData.parseExtraData(bArr);
                    return true;
            }
        }
    }

    @Override
    public void resetEqualizers() {
        if (this.eqDatas != null) {
            AppLog.debug("reset eqs len:" + this.eqDatas.length);
            for (int i = 0; i < 8; i++) {
                this.eqDatas[i].restoreAll();
            }
            this.eqDatas[11].restoreAll();
        }
        selectPreset(0);
    }
}
