package app.eq;

import app.hlp.BalanceData;
import app.hlp.EqData;
import log.AppLog;

public class TwentyBandEqualizer extends EqSettings {
    private static final int[][] presetGains = {new int[]{12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{14, 15, 17, 18, 18, 15, 11, 9, 10, 12, 12, 12, 13, 13, 14, 14, 15, 16, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{11, 10, 9, 10, 11, 12, 13, 14, 14, 15, 15, 15, 16, 15, 14, 13, 12, 11, 12, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{13, 14, 15, 16, 15, 14, 13, 12, 10, 11, 12, 12, 13, 14, 13, 14, 14, 15, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{11, 11, 11, 12, 12, 12, 11, 10, 11, 12, 12, 12, 11, 10, 11, 13, 14, 14, 13, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{12, 13, 13, 13, 14, 13, 12, 12, 12, 12, 12, 12, 12, 12, 12, 13, 14, 15, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{14, 15, 16, 17, 16, 15, 14, 12, 10, 11, 11, 11, 12, 13, 14, 15, 16, 16, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{12, 13, 14, 15, 15, 16, 15, 14, 13, 12, 11, 10, 11, 12, 13, 14, 15, 16, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    private static int[] bandFrequencies = {31, 50, 62, 100, 125, 180, 250, 300, 500, 800, 1000, 1500, 2000, 3000, 4000, 6000, 8000, 12000, 14000, 16000};

    @Override
    public void initEqualizer() {
        AppLog.debug("init.." + this);
        EqData.gainCenter = 24;
        BalanceData.BalanceSubData.baseVolume = DeviceManager.hasCrossover() ? 12 : 50;
        this.eqDatas = new EqData[9];
        for (int i = 0; i < 8; i++) {
            this.eqDatas[i] = new EqData(i);
            this.eqDatas[i].createFreqDatas(bandFrequencies);
            this.eqDatas[i].setGains(presetGains[i]);
        }
        this.eqDatas[8] = new EqData(8);
        this.eqDatas[8].createFreqDatas(bandFrequencies);
        this.eqDatas[8].setGains(presetGains[0]);
    }

    @Override
    public boolean handlePacket(int i, byte[] bArr) {
        if (super.handlePacket(i, bArr)) {
            return true;
        }
        if (i != 6) {
            if (i == 10) {
                AppLog.info("bluetooth status:" + ((int) bArr[4]));
                if (bArr[3] == 7) {
                    DeviceManager.getInstance().setBluetoothStatus(bArr[4]);
                }
            }
        } else {
            if (getFieldSettings().getFreqLow() != 14) {
                getFieldSettings().setFreqLow(14);
            }
            if (getFieldSettings().getFreqHigh() != 14) {
                getFieldSettings().setFreqHigh(14);
            }
            switch (toUnsigned(bArr[4])) {
                case 0:
                    selectPreset(toUnsigned(bArr[5]));
                    break;
                case 1:
                    setEqState(0);
                    this.currentBand = bArr[5];
                    if (bArr.length > 8) {
                        AppLog.info("== set freq:" + ((int) bArr[5]) + ":" + combineBytes(bArr[6], bArr[7]) + " gain:" + (bArr[8] & 255));
                        EqData eqData = getEqData(0);
                        if (this.currentBand >= 0 && this.currentBand < eqData.getFreqDatas().length) {
                            eqData.getFreqDatas()[this.currentBand].setGainValue(toUnsigned(bArr[8]));
                        }
                    }
                    break;
                case 2:
                    if (DeviceManager.isDspDevice(toUnsigned(bArr[3]))) {
                        AppLog.debug("getAK7604BalanceData update channel:" + ((int) bArr[5]) + " " + ((int) bArr[6]));
                        if (DeviceManager.usesBalancePacket()) {
                            getFieldSettings().parseSubPacket(bArr);
                            break;
                        } else {
                            int channel = toUnsigned(bArr[5]);
                            if (bArr.length > 7 && channel < getChannelGains().length) {
                                getChannelGains()[channel][0] = channel;
                                getChannelGains()[channel][1] = toUnsigned(bArr[6]);
                                getChannelGains()[channel][2] = toUnsigned(bArr[7]);
                            }
                            break;
                        }
                    } else {
                        getFieldSettings().setBalance(toUnsigned(bArr[5]) - (getFieldSettings().getFreqLow() / 2));
                        getFieldSettings().setFad(toUnsigned(bArr[6]) - (getFieldSettings().getFreqHigh() / 2));
                        break;
                    }
                case 3:
                    if (DeviceManager.isDspDevice(toUnsigned(bArr[3]))) {
                        getFieldSettings().setPosition(toUnsigned(bArr[5]));
                        break;
                    } else {
                        setLoudness(toUnsigned(bArr[5]));
                        break;
                    }
                case 4:
                    if (DeviceManager.isDspDevice(toUnsigned(bArr[3]))) {
                        dspData.parseDelays(bArr);
                        break;
                    } else {
                        break;
                    }
                case 6:
                    if (DeviceManager.isDspDevice(toUnsigned(bArr[3]))) {
                        dspData.parseLevels(bArr);
                        break;
                    }
                    break;
                case 7:
                    if (DeviceManager.isDspDevice(toUnsigned(bArr[3]))) {
                        if (DeviceManager.hasHelperData()) {
                            updateHelperData(bArr);
                            break;
                        } else {
                            dspData.selectChannel(bArr[5]);
                            break;
                        }
                    }
                    break;
                case 8:
                    AppLog.debug("init eq:");
                    updateEqualizerData(bArr);
                    break;
                case 9:
                    dspData.parseExtraData(bArr);
                    break;
            }
        }
        return true;
    }
}
