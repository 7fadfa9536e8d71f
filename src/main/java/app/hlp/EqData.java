/*
 * Models an equalizer as an array of per-band records and turns each band into a byte command for
 * the device. createFreqDatas must run first, because it builds the band array the other methods
 * walk, and subclasses override it to choose the record type and so the command layout. Each band
 * keeps live values next to baselines: setGain, setDefaultQValue, setSavedFreqQ and
 * setSavedLevelQ, reached through the bulk setters and parseGains, move both, while setGainValue,
 * setQValue, setFreq, setFreqQ and setLevelQ move only the live value, so restoreAll and
 * resetGains can roll edits back.
 */
package app.hlp;

import app.eq.DeviceManager;
import com.fensaro.rotate.rotate.MediaPlaybackManager;
import java.util.Arrays;
import log.AppLog;

public class EqData {
    /**
     * Shared by every instance; getFreqOffsetText subtracts half of it, so with 20 a gain of 14
     * reads as "4".
     */
    public static int gainCenter = 20;
    public static int maxGain = 120;
    public static int bandCount = 4;
    protected FreqData[] freqDatas;
    private int type;

    public EqData(int type) {
        this.type = type;
    }

    /**
     * Copies band by band over this object's length, so the source needs at least as many bands;
     * only gain, Q and frequency move, and the baselines stay.
     */
    public void copyFrom(EqData eqData) {
        for (int i = 0; i < this.freqDatas.length; i++) {
            this.freqDatas[i].copyFrom(eqData.getFreqDatas()[i]);
        }
    }

    public void createFreqDatas(int[] freqs) {
        this.freqDatas = new FreqData[freqs.length];
        for (int i = 0; i < freqs.length; i++) {
            this.freqDatas[i] = new FreqData(i, freqs[i]);
        }
    }

    public EqData.FreqData[] getFreqDatas() {
        return this.freqDatas;
    }

    /**
     * Gains start at byte 6 of the frame, one per band: a 10-byte frame gives 4 gains, and extra
     * bands or extra bytes are skipped. Each byte is widened as a signed value and also becomes
     * that band's baseline gain.
     */
    public void parseGains(byte[] frame) {
        int gainCount = frame.length - 6;
        AppLog.info("gain len:" + gainCount);
        for (int i = 0; i < this.freqDatas.length && i < gainCount; i++) {
            this.freqDatas[i].setGain(frame[i + 6]);
        }
    }

    public void setFreqQs(int[] freqQs) {
        // A null band array or a shorter input array makes this a no-op; the other bulk setters
        // below use the same guard.
        if (this.freqDatas == null || freqQs.length < this.freqDatas.length) {
            return;
        }
        for (int i = 0; i < this.freqDatas.length; i++) {
            this.freqDatas[i].setSavedFreqQ(freqQs[i]);
        }
    }

    public void setLevelQs(int[] levelQs) {
        if (this.freqDatas == null || levelQs.length < this.freqDatas.length) {
            return;
        }
        for (int i = 0; i < this.freqDatas.length; i++) {
            this.freqDatas[i].setSavedLevelQ(levelQs[i]);
        }
    }

    public void setBandQs(int[] qValues) {
        if (this.freqDatas == null || qValues.length < this.freqDatas.length) {
            return;
        }
        for (int i = 0; i < this.freqDatas.length; i++) {
            this.freqDatas[i].setDefaultQValue(qValues[i]);
        }
    }

    public void setGains(int[] gains) {
        if (this.freqDatas == null || gains.length < this.freqDatas.length) {
            return;
        }
        for (int i = 0; i < this.freqDatas.length; i++) {
            this.freqDatas[i].setGain(gains[i]);
        }
    }

    /**
     * Returns every band to its frequency, Q, gain and saved-Q baselines, whereas resetGains below
     * rolls back only the gain.
     */
    public void restoreAll() {
        for (int i = 0; i < this.freqDatas.length; i++) {
            this.freqDatas[i].restoreDefaults();
        }
    }

    public void resetGains() {
        for (int i = 0; i < this.freqDatas.length; i++) {
            this.freqDatas[i].restoreGain();
        }
    }

    /**
     * One band: freq, gain, qValue, freqQ and levelQ are the live values, while defaultFreq,
     * defaultGain, defaultQValue, savedFreqQ and savedLevelQ are the baselines the restore methods
     * copy back.
     */
    public class FreqData extends ByteUtil {
        /**
         * Reused by every buildCmd call, so the returned array is overwritten by the next call on
         * the same band.
         */
        private byte[] cmdTemplate = {90, 70, 1, 0, 0, 0, 0};
        private int defaultFreq;
        protected int freq;
        private int defaultGain;
        protected int gain;
        protected int index;
        private int freqQ;
        private int levelQ;
        protected int qValue;
        private int defaultQValue;
        private int savedFreqQ;
        private int savedLevelQ;

        public FreqData(int index, int frequency) {
            this.freq = frequency;
            this.index = index;
            this.defaultFreq = frequency;
        }

        public byte[] buildCmd() {
            this.cmdTemplate[3] = (byte) this.index;
            // The frequency is split into a high and a low byte: 1000 gives 3 and 232, since 3 *
            // 256 + 232 = 1000.
            this.cmdTemplate[4] = (byte) (this.freq / 256);
            this.cmdTemplate[5] = (byte) (this.freq % 256);
            this.cmdTemplate[6] = (byte) this.gain;
            return this.cmdTemplate;
        }

        public void copyFrom(FreqData freqData) {
            this.qValue = freqData.getQValue();
            this.gain = freqData.getGain();
            this.freq = freqData.getFreq();
        }

        public int getFreq() {
            return this.freq;
        }

        public void setFreq(int freq) {
            this.freq = freq;
        }

        public String getFreqOffsetText() {
            return "" + (this.gain - (EqData.gainCenter / 2));
        }

        public String getFreqText() {
            String text = "" + this.freq;
            // Below 1000 the plain number is shown; from 1000 up it is shown in thousands with a
            // k, so 2000 gives "2k", 2500 goes through the one-decimal format and 2550 through the
            // two-decimal format.
            if (this.freq >= 1000) {
                if (this.freq % 1000 == 0) {
                    text = this.freq / 1000 + "k";
                } else if (this.freq % 100 == 0) {
                    text = MediaPlaybackManager.getOneDecimalFormat().format(this.freq / 1000.0f) + "k";
                } else {
                    text = MediaPlaybackManager.getTwoDecimalFormat().format(this.freq / 1000.0f) + "k";
                }
            }
            return text;
        }

        public int getGain() {
            return this.gain;
        }

        /**
         * Changes only the live gain, unlike setGain, so restoreGain can undo it.
         */
        public void setGainValue(int gain) {
            this.gain = gain;
        }

        public int getFreqQ() {
            return this.freqQ;
        }

        public void setFreqQ(int freqQ) {
            this.freqQ = freqQ;
        }

        public int getLevelQ() {
            return this.levelQ;
        }

        public void setLevelQ(int levelQ) {
            this.levelQ = levelQ;
        }

        public int getQValue() {
            return this.qValue;
        }

        public void setQValue(int qValue) {
            this.qValue = qValue;
        }

        public String getQValueText() {
            // Q is kept in tenths, so a stored 7 shows as "0.7".
            return "" + (this.qValue / 10.0f);
        }

        /**
         * Sets both the baseline and the live gain; restoreGain later returns to this value.
         */
        public void setGain(int gain) {
            this.defaultGain = gain;
            this.gain = gain;
        }

        public void setDefaultQValue(int defaultQValue) {
            this.defaultQValue = defaultQValue;
            this.qValue = defaultQValue;
        }

        public void setSavedFreqQ(int savedFreqQ) {
            this.savedFreqQ = savedFreqQ;
            this.freqQ = this.savedFreqQ;
        }

        public void setSavedLevelQ(int savedLevelQ) {
            this.savedLevelQ = savedLevelQ;
            this.levelQ = savedLevelQ;
        }

        public void restoreGain() {
            this.gain = this.defaultGain;
        }

        public void restoreDefaults() {
            this.freq = this.defaultFreq;
            this.qValue = this.defaultQValue;
            this.gain = this.defaultGain;
            this.freqQ = this.savedFreqQ;
            this.levelQ = this.savedLevelQ;
        }

        @Override
        public String toString() {
            return "FreqData{ " + this.index + ":" + this.gain + '}';
        }

        // AP3768EQActivity: a plain AP3768's EQ value (0..119, shown 1..120) and the band's filter type
        private int eqValue;
        private int filterType;

        public int getEqValue() {
            return this.eqValue;
        }

        public void setEqValue(int eqValue) {
            this.eqValue = eqValue;
        }

        public int getFilterType() {
            return this.filterType;
        }

        public void setFilterType(int filterType) {
            this.filterType = filterType;
        }
    }

    /**
     * Band whose command carries the device's current EQ mode from DeviceManager, the two saved-Q
     * values and the gain in a ten-byte frame.
     */
    public class FreqDataWithMode extends EqData.FreqData {
        /**
         * Separate from the inherited template, which buildCmd here never touches.
         */
        private byte[] cmdTemplate = {90, 70, 1, 0, 0, 0, 0, 0, 0, 0};

        public FreqDataWithMode(int index, int frequency) {
            super(index, frequency);
        }

        @Override
        public byte[] buildCmd() {
            this.cmdTemplate[3] = (byte) DeviceManager.getInstance().getEqMode();
            this.cmdTemplate[4] = (byte) this.index;
            this.cmdTemplate[5] = (byte) (getFreq() / 256);
            this.cmdTemplate[6] = (byte) (getFreq() % 256);
            this.cmdTemplate[7] = (byte) getLevelQ();
            this.cmdTemplate[8] = (byte) getGain();
            // The last byte is freqQ plus one, so a freqQ of 0 is sent as 1.
            this.cmdTemplate[9] = (byte) (getFreqQ() + 1);
            return this.cmdTemplate;
        }
    }

    /**
     * Band sending index, frequency, Q and gain in an eight-byte frame without a mode byte.
     */
    public class FreqDataBasic extends EqData.FreqData {
        private byte[] cmdTemplate = {90, 70, 1, 0, 0, 0, 0, 0};

        public FreqDataBasic(int index, int freq) {
            super(index, freq);
        }

        @Override
        public byte[] buildCmd() {
            this.cmdTemplate[3] = (byte) this.index;
            this.cmdTemplate[4] = (byte) (getFreq() / 256);
            this.cmdTemplate[5] = (byte) (getFreq() % 256);
            this.cmdTemplate[6] = (byte) getQValue();
            this.cmdTemplate[7] = (byte) getGain();
            return this.cmdTemplate;
        }
    }

    /**
     * Band sending mode, index, frequency, Q and gain in a ten-byte frame whose byte 9 is never
     * written and stays 0; its label is the raw frequency with no k suffix.
     */
    public class FreqDataFy2 extends EqData.FreqData {
        private byte[] cmdTemplate = {90, 70, 1, 0, 0, 0, 0, 0, 0, 0};

        public FreqDataFy2(int index, int frequency) {
            super(index, frequency);
        }

        @Override
        public byte[] buildCmd() {
            this.cmdTemplate[4] = (byte) this.index;
            this.cmdTemplate[3] = (byte) DeviceManager.getInstance().getEqMode();
            this.cmdTemplate[5] = (byte) (getFreq() / 256);
            this.cmdTemplate[6] = (byte) (getFreq() % 256);
            this.cmdTemplate[7] = (byte) getQValue();
            this.cmdTemplate[8] = (byte) getGain();
            return this.cmdTemplate;
        }

        @Override
        public String getFreqText() {
            return "" + this.freq;
        }

        @Override
        public String toString() {
            return "FreqData_FY2{index=" + this.index + ", freq=" + this.freq + ", qvalue=" + this.qValue + ", gain=" + this.gain + '}';
        }
    }

    @Override
    public String toString() {
        // The type number given to the constructor is prefixed to the band list.
        return type + "EQData{" +
                "freqDatas=" + Arrays.toString(freqDatas) +
                '}';
    }
}
