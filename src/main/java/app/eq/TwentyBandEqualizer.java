/*
 * Equalizer for twenty-band devices and the parent of ExtendedEqualizer. initEqualizer builds
 * eight preset curves and a ninth over 20 frequencies, and sets the base balance volume from the
 * crossover check. handlePacket lets the base class go first and records Bluetooth status from
 * type-10 frames. For type-6 frames it dispatches on the sub-command at offset 4, where several
 * cases branch on whether the device id at offset 3 is a DSP device. Every frame the base class
 * does not take ends with true.
 */
package app.eq;

import app.hlp.BalanceData;
import app.hlp.EqData;
import log.AppLog;

public class TwentyBandEqualizer extends EqSettings {
    /**
     * Preset rows hold 20 gains followed by 11 zeros, 31 values against the 20 frequencies below.
     * Row 0 is flat at 12.
     */
    private static final int[][] presetGains = {new int[]{12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{14, 15, 17, 18, 18, 15, 11, 9, 10, 12, 12, 12, 13, 13, 14, 14, 15, 16, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{11, 10, 9, 10, 11, 12, 13, 14, 14, 15, 15, 15, 16, 15, 14, 13, 12, 11, 12, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{13, 14, 15, 16, 15, 14, 13, 12, 10, 11, 12, 12, 13, 14, 13, 14, 14, 15, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{11, 11, 11, 12, 12, 12, 11, 10, 11, 12, 12, 12, 11, 10, 11, 13, 14, 14, 13, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{12, 13, 13, 13, 14, 13, 12, 12, 12, 12, 12, 12, 12, 12, 12, 13, 14, 15, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{14, 15, 16, 17, 16, 15, 14, 12, 10, 11, 11, 11, 12, 13, 14, 15, 16, 16, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{12, 13, 14, 15, 15, 16, 15, 14, 13, 12, 11, 10, 11, 12, 13, 14, 15, 16, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    private static int[] bandFrequencies = {31, 50, 62, 100, 125, 180, 250, 300, 500, 800, 1000, 1500, 2000, 3000, 4000, 6000, 8000, 12000, 14000, 16000};

    @Override
    public void initEqualizer() {
        AppLog.debug("init.." + this);
        EqData.gainCenter = 24;
        // Base volume is 12 with a crossover and 50 without, and it is set before any curve is
        // built.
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
    public boolean handlePacket(int type, byte[] frame) {
        if (super.handlePacket(type, frame)) {
            return true;
        }
        if (type != 6) {
            if (type == 10) {
                AppLog.info("bluetooth status:" + frame[4]);
                // Status is stored only when byte 3 equals 7. Otherwise the type-10 frame is only
                // logged.
                if (frame[3] == 7) {
                    DeviceManager.getInstance().setBluetoothStatus(frame[4]);
                }
            }
        } else {
            // Every type-6 frame first pins the low and high fields to 14. The non-DSP balance
            // branch subtracts half of each, so the offset there is 7.
            if (getFieldSettings().getFreqLow() != 14) {
                getFieldSettings().setFreqLow(14);
            }
            if (getFieldSettings().getFreqHigh() != 14) {
                getFieldSettings().setFreqHigh(14);
            }
            switch (toUnsigned(frame[4])) {
                case 0:
                    selectPreset(toUnsigned(frame[5]));
                    break;
                case 1:
                    setEqState(0);
                    // The band index is the signed byte at offset 5. The gain at offset 8 goes
                    // into curve 0 only when the frame exceeds 8 bytes and the band is in range.
                    // Bytes 6 and 7 are only logged.
                    this.currentBand = frame[5];
                    if (frame.length > 8) {
                        AppLog.info("== set freq:" + frame[5] + ":" + combineBytes(frame[6], frame[7]) + " gain:" + (frame[8] & 255));
                        EqData eqData = getEqData(0);
                        if (this.currentBand >= 0 && this.currentBand < eqData.getFreqDatas().length) {
                            eqData.getFreqDatas()[this.currentBand].setGainValue(toUnsigned(frame[8]));
                        }
                    }
                    break;
                case 2:
                    if (DeviceManager.isDspDevice(toUnsigned(frame[3]))) {
                        AppLog.debug("getAK7604BalanceData update channel:" + frame[5] + " " + frame[6]);
                        if (DeviceManager.usesBalancePacket()) {
                            getFieldSettings().parseSubPacket(frame);
                            break;
                        } else {
                            int channel = toUnsigned(frame[5]);
                            // Without the balance-packet path, a channel's row stores its own
                            // index followed by the unsigned values at offsets 6 and 7. The row is
                            // skipped for channels past the table length or frames of 7 bytes or
                            // fewer.
                            if (frame.length > 7 && channel < getChannelGains().length) {
                                getChannelGains()[channel][0] = channel;
                                getChannelGains()[channel][1] = toUnsigned(frame[6]);
                                getChannelGains()[channel][2] = toUnsigned(frame[7]);
                            }
                            break;
                        }
                    } else {
                        // Non-DSP balance and fade are centred on half the pinned 14: raw 7
                        // becomes 0, and raw 0 becomes -7.
                        getFieldSettings().setBalance(toUnsigned(frame[5]) - (getFieldSettings().getFreqLow() / 2));
                        getFieldSettings().setFad(toUnsigned(frame[6]) - (getFieldSettings().getFreqHigh() / 2));
                        break;
                    }
                case 3:
                    // On DSP devices the byte at offset 5 sets the position; on other devices the
                    // same byte is the loudness value.
                    if (DeviceManager.isDspDevice(toUnsigned(frame[3]))) {
                        getFieldSettings().setPosition(toUnsigned(frame[5]));
                        break;
                    } else {
                        setLoudness(toUnsigned(frame[5]));
                        break;
                    }
                case 4:
                    if (DeviceManager.isDspDevice(toUnsigned(frame[3]))) {
                        dspData.parseDelays(frame);
                        break;
                    } else {
                        break;
                    }
                case 6:
                    if (DeviceManager.isDspDevice(toUnsigned(frame[3]))) {
                        dspData.parseLevels(frame);
                        break;
                    }
                    break;
                case 7:
                    if (DeviceManager.isDspDevice(toUnsigned(frame[3]))) {
                        // DSP devices with helper data parse the helper frame. The others only
                        // pass the channel byte at offset 5 to dspData.
                        if (DeviceManager.hasHelperData()) {
                            updateHelperData(frame);
                            break;
                        } else {
                            dspData.selectChannel(frame[5]);
                            break;
                        }
                    }
                    break;
                case 8:
                    AppLog.debug("init eq:");
                    updateEqualizerData(frame);
                    break;
                case 9:
                    dspData.parseExtraData(frame);
                    break;
            }
        }
        // Reached on every path past the base class, including unknown sub-commands and types
        // other than 6 and 10.
        return true;
    }
}
