/*
 * Tracks tuner state from device frames and maps frequencies to and from a slider position.
 * parseStatus is the entry point: a frame of kind 0 rebuilds the AM and FM preset lists, and later
 * frames update stored preset values, the current frequency, signal and modes. Once presets exist,
 * every range, step and progress calculation uses the preset at index; before that the fixed 8750
 * to 10800 range with step 5 applies.
 */
package app.hlp;

import java.util.ArrayList;
import java.util.List;
import list.RadioData;
import log.AppLog;

public class RadioTuner extends ByteUtil {
    /**
     * Range and step used only while presets is empty.
     */
    private int maxFreq = 10800;
    private int minFreq = 8750;
    private int step = 5;
    private int freq = 0;
    private int amCount = 0;
    private int fmCount = 0;
    private int signalLevel = 0;
    private int dialPos = 0;
    private int mode = 0;
    private int index = 0;
    private List<RadioData> presets = new ArrayList<>();
    /**
     * Returned by getPresetFreq while no presets are loaded, so i must then be 0 to 5.
     */
    private int[] presetFreqs = {8750, 9000, 9800, 10600, 10800, 8750};
    private int radioMode = 1;
    private int type = 0;

    public void setDialPos(int dialPos) {
        this.dialPos = dialPos;
    }

    public void setRadioMode(int radioMode) {
        this.radioMode = radioMode;
    }

    public int getAmCount() {
        return amCount;
    }

    public int getFreq() {
        return freq;
    }

    public int getIndex() {
        return index;
    }

    public int getFreqProgress() {
        return progressOf(freq);
    }

    public int getFmCount() {
        return fmCount;
    }

    public int getMaxFreq() {
        if (presets.size() == 0) {
            return maxFreq;
        }

        return presets.get(index).getMaxFreq();
    }

    public int getMinFreq() {
        if (presets.size() == 0) {
            return minFreq;
        }

        return presets.get(index).getMinFreq();
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public List<RadioData> getPresets() {
        return presets;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Inverse of progressOf: progress 50 on the empty-preset range gives 8750 + 5 * 50 = 9000;
     * with presets the current preset's minimum and scale are used.
     */
    public int setFreqByProgress(int progress) {
        if (presets.size() == 0) {
            setFreq(minFreq + (step * progress));
            return minFreq + (progress * step);
        }

        setFreq(presets.get(index).getMinFreq() + (presets.get(index).getScale() * progress));
        AppLog.info(freq + ":" + progress);
        return freq;
    }

    public int progressOf(int freq) {
        AppLog.verbose("get radaio freq progress:" + freq);
        if (presets.size() == 0) {
            return (freq - minFreq) / step;
        }

        return (freq - presets.get(index).getMinFreq()) / presets.get(index).getScale();
    }

    /**
     * Slider length in steps: the empty-preset range gives (10800 - 8750) / 5 = 410.
     */
    public int getFreqSpan() {
        return presets.size() == 0 ? (maxFreq - minFreq) / step : (presets.get(index).getMaxFreq() - presets.get(index).getMinFreq()) / presets.get(index).getScale();
    }

    public int getDialPos() {
        return dialPos;
    }

    public int getPresetFreq(int i) {
        return presets.size() == 0 ? presetFreqs[i] : presets.get(index).getValues()[i];
    }

    public int getRadioMode() {
        return radioMode;
    }

    /**
     * type is copied from the current preset's flag by setCurrentIndex, and that flag is 0 for FM
     * entries and 1 for AM entries.
     */
    public boolean isFm() {
        return type == 0;
    }

    public void parseStatus(byte[] data) {
        // Byte 3 selects the frame kind: 0 rebuilds presets, 1 updates a stored preset value, 2
        // sets the frequency, 3 sets dial position, signal and mode, and 4 sets the radio mode;
        // other kinds are ignored.
        if (toUnsigned(data[3]) != 0) {
            if (toUnsigned(data[3]) == 1) {
                // A nonzero high nibble of byte 4 names an AM list by number, searched among the
                // first amCount presets; otherwise the low nibble names an FM list among the rest.
                if (((toUnsigned(data[4]) & 0xf0) >> 4) != 0) {
                    for (int i = 0; i < getAmCount(); i++) {
                        if (((toUnsigned(data[4]) & 0xf0) >> 4) == presets.get(i).getNumber()) {
                            // Byte 5 is a 1-based slot, hence the minus one; bytes 7 and 8 give
                            // the value, byte 6 its status, and the matching list becomes current.
                            presets.get(i).setValueAt(toUnsigned(data[5]) - 1, combineBytes(data[7], data[8]));
                            presets.get(i).setStatus(toUnsigned(data[5]) - 1, toUnsigned(data[6]));
                            setCurrentIndex(i);
                        }
                    }
                } else if ((toUnsigned(data[4]) & 15) != 0) {
                    for (int i = getAmCount(); i < presets.size(); i++) {
                        if ((toUnsigned(data[4]) & 15) == presets.get(i).getNumber()) {
                            presets.get(i).setValueAt(toUnsigned(data[5]) - 1, combineBytes(data[7], data[8]));
                            presets.get(i).setStatus(toUnsigned(data[5]) - 1, toUnsigned(data[6]));
                            setCurrentIndex(i);
                        }
                    }
                }
            } else if (toUnsigned(data[3]) == 2) {
                setFreq(combineBytes(data[4], data[5]));
            } else if (toUnsigned(data[3]) == 3) {
                setSignalLevel(toUnsigned(data[5]));
                setDialPos(toUnsigned(data[4]));
                setMode(toUnsigned(data[6]));
            } else if (toUnsigned(data[3]) == 4) {
                setRadioMode(toUnsigned(data[4]));
            }
        } else {
            // Kind 0 reads up to byte 16. Byte 4 holds the AM count in its high nibble and the FM
            // count in its low one, and AM entries are added first, so 0x23 gives AM 1, AM 2, FM
            // 1, FM 2, FM 3.
            presets.clear();
            setAmCount((toUnsigned(data[4]) & 0xf0) >> 4);
            setFmCount(toUnsigned(data[4]) & 15);
            for (int i = 0; i < ((toUnsigned(data[4]) & 0xf0) >> 4); i++) {
                RadioData amData = new RadioData("AM", i + 1, toUnsigned(data[5]));
                amData.setFlag(1);
                // Every AM entry shares the range from bytes 11 to 14 and the scale in byte 16; FM
                // entries use bytes 7 to 10 and byte 15.
                amData.setMaxFreq(combineBytes(data[13], data[14]));
                amData.setMinFreq(combineBytes(data[11], data[12]));
                amData.setScale(toUnsigned(data[16]));
                presets.add(amData);
            }
            for (int i = 0; i < (toUnsigned(data[4]) & 15); i++) {
                RadioData fmData = new RadioData("FM", i + 1, toUnsigned(data[6]));
                fmData.setMaxFreq(combineBytes(data[9], data[10]));
                fmData.setMinFreq(combineBytes(data[7], data[8]));
                fmData.setScale(toUnsigned(data[15]));
                fmData.setFlag(0);
                presets.add(fmData);
            }
            AppLog.info("AM TOTAL:" + getAmCount() + " FMTotal:" + getFmCount() + " " + presets);
        }
    }

    public void setAmCount(int amCount) {
        this.amCount = amCount;
    }

    public void setFreq(int freq) {
        this.freq = freq;
        AppLog.info("== set current freq:" + freq + " is fm?" + type + ":" + (type == 0));
    }

    /**
     * The index is stored even when out of range, but type and frequency change only for a valid
     * index, and the frequency only when that preset's current status is 1.
     */
    public void setCurrentIndex(int index) {
        this.index = index;
        if (index >= 0 && index < presets.size()) {
            type = presets.get(index).getFlag();
            if (presets.get(index).getCurrentStatus() == 1) {
                setFreq(presets.get(index).getCurrentValue());
            }
        }
        AppLog.info(" ==current list:" + index + " type:" + type + " isfm?" + (type == 0));
    }

    public void setFmCount(int fmCount) {
        this.fmCount = fmCount;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
