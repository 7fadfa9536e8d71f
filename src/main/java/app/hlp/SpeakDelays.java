/*
 * Holds six per-speaker delay records and packs them into device commands. Each record keeps a
 * volume, a delay and a 0/1 flag; buildSendCmd packs one speaker, buildBatchCmd all six and
 * buildPairCmd two neighbours. DeviceManager.useScaledDelay(), checked once in the constructor,
 * picks the scaled record type, which stores delays in a rescaled unit and steps by one instead of
 * two.
 */
package app.hlp;

import app.eq.DeviceManager;
import bluetooth.util.DebugLog;
import log.AppLog;

public class SpeakDelays extends ByteUtil {
    /**
     * Reused by buildSendCmd; byte 9 is never written and stays 0.
     */
    private byte[] cmdTemplate = {90, 70, 2, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Shared by buildBatchCmd and buildPairCmd: 4 header bytes plus 5 bytes for each of 6 speakers
     * makes 35, and both return this same array.
     */
    private byte[] batchBuffer = new byte[35];
    private int channel;
    private SpeakDelayData[] speakDatas = new SpeakDelayData[6];

    public SpeakDelays(int channel) {
        this.channel = channel;
        if (DeviceManager.useScaledDelay()) {
            for (int i = 0; i < speakDatas.length; i++) {
                speakDatas[i] = new ScaledSpeakDelayData();
                speakDatas[i].reset();
            }
        } else {
            for (int i = 0; i < speakDatas.length; i++) {
                speakDatas[i] = new SpeakDelayData();
                speakDatas[i].reset();
            }
        }
    }

    /**
     * currentSpeakIndex must be 0 to 5; it selects both the record and the speaker byte.
     */
    public byte[] buildSendCmd(int currentSpeakIndex) {
        AppLog.debug("==send cmd currentSpeakIndex:" + currentSpeakIndex + ":" + speakDatas[currentSpeakIndex]);
        cmdTemplate[3] = (byte) channel;
        cmdTemplate[4] = (byte) currentSpeakIndex;
        cmdTemplate[5] = (byte) speakDatas[currentSpeakIndex].getVolume();
        // The command delay goes out high byte first: 601 becomes 2 and 89, since 2 * 256 + 89 =
        // 601.
        cmdTemplate[6] = (byte) ((speakDatas[currentSpeakIndex].getCmdDelay() >> 8) & 0xff);
        cmdTemplate[7] = (byte) ((speakDatas[currentSpeakIndex].getCmdDelay()) & 0xff);
        cmdTemplate[8] = (byte) speakDatas[currentSpeakIndex].getParse();
        AppLog.debug("delayCmd:" + DebugLog.toHexString(cmdTemplate) + " cmdDelay:" + speakDatas[currentSpeakIndex].getCmdDelay());
        return cmdTemplate;
    }

    public byte[] buildBatchCmd() {
        batchBuffer[0] = 90;
        batchBuffer[1] = 70;
        batchBuffer[2] = 9;
        batchBuffer[3] = (byte) channel;

        for (int i = 0, baseReadIndex = 4; i < 6; i++, baseReadIndex += 5) {
            batchBuffer[baseReadIndex + 0] = (byte) i;
            batchBuffer[baseReadIndex + 1] = (byte) speakDatas[i].getVolume();
            batchBuffer[baseReadIndex + 2] = (byte) ((speakDatas[i].getCmdDelay() >> 8) & 0xff);
            batchBuffer[baseReadIndex + 3] = (byte) ((speakDatas[i].getCmdDelay()) & 0xff);
            batchBuffer[baseReadIndex + 4] = (byte) speakDatas[i].getParse();
        }
        return batchBuffer;
    }

    /**
     * pairIndex must be 0 to 2; only bytes 0 to 13 are written, so bytes 14 to 34 keep whatever
     * the last buildBatchCmd call put there.
     */
    public byte[] buildPairCmd(int pairIndex) {
        batchBuffer[0] = 90;
        batchBuffer[1] = 70;
        batchBuffer[2] = 9;
        batchBuffer[3] = (byte) channel;

        for (int i = 0, baseReadIndex = 4; i < 2; i++, baseReadIndex += 5) {
            // The record index is pairIndex * 2 + i, e.g. pair 1 gives 2 and 3, and the values are
            // read from those slots.
            batchBuffer[baseReadIndex + 0] = (byte) (pairIndex * 2 + i);
            batchBuffer[baseReadIndex + 1] = (byte) speakDatas[pairIndex * 2 + i].getVolume();
            batchBuffer[baseReadIndex + 2] = (byte) ((speakDatas[pairIndex * 2 + i].getCmdDelay() >> 8) & 0xff);
            batchBuffer[baseReadIndex + 3] = (byte) ((speakDatas[pairIndex * 2 + i].getCmdDelay()) & 0xff);
            batchBuffer[baseReadIndex + 4] = (byte) speakDatas[pairIndex * 2 + i].getParse();
        }
        return batchBuffer;
    }

    public SpeakDelayData getSpeakData(int index) {
        return speakDatas[index];
    }

    public void resetAll() {
        for (int i = 0; i < speakDatas.length; i++) {
            speakDatas[i].resetToDefault();
        }
    }

    public static class ScaledSpeakDelayData extends SpeakDelayData {
        private static float SCALE = 552.0f;

        // The stored delay is rescaled by SCALE / 544 when sent to the device.
        @Override
        public int getCmdDelay() {
            int value = (int) (getDelay() * SCALE / 544.0f);
            AppLog.debug("cmdDelay:" + value + " :" + getDelay());
            return value;
        }

        @Override
        public void setDelayValue(int delay) {
            // Skips the base class's odd-to-even rounding, so any whole value is kept.
            this.delay = delay;
        }

        @Override
        public void setDelay(int delay) {
            // Applies the inverse ratio, so 552 is stored as 544 and getCmdDelay sends 552 again;
            // the casts truncate, so 100 is stored as 98 and sent as 99.
            int newDelay = (int) (delay * 544 / SCALE);
            AppLog.info("delay:" + delay + " changeto:" + newDelay);
            setDelayValue(newDelay);
        }

        @Override
        public boolean adjustDelay(boolean isPlus) {
            if (isPlus) {
                this.delay++;
                if (this.delay > SpeakDelayData.maxDelay) {
                    this.delay = SpeakDelayData.maxDelay;
                    return false;
                }
            } else {
                this.delay--;
                if (this.delay < 0) {
                    this.delay = 0;
                    return false;
                }
            }
            return true;
        }
    }

    public static class SpeakDelayData extends ByteUtil {
        public static int defaultVolume = 6;
        public static int maxDelay = 1800;
        public static int maxVolume = 12;
        /**
         * Kept even by setDelayValue and the two-step adjustDelay in this class; subclasses write
         * it directly.
         */
        protected int delay;
        private int parse;
        private int volume;

        public SpeakDelayData() {
            reset();
        }

        public void reset() {
            this.delay = 0;
            this.parse = 0;
            this.volume = defaultVolume;
        }

        public void resetToDefault() {
            reset();
        }

        public int getVolume() {
            return this.volume;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        public void setDelay(int delay) {
            setDelayValue(delay);
        }

        public void setDelayValue(int delay) {
            AppLog.debug(delay + "==setDelay:" + Integer.toHexString(delay));
            this.delay = delay;
            // Odd delays are rounded down to the even value below: 7 becomes 6, and -3 becomes -4
            // because Java's remainder keeps the sign.
            if (delay % 2 != 0) {
                this.delay -= 1;
            }
        }

        public int getDelay() {
            return this.delay;
        }

        public int getCmdDelay() {
            // Adds one to the even stored delay, so 6 goes out as 7, except at maxDelay, where
            // 1800 is sent unchanged.
            return this.delay == maxDelay ? this.delay : this.delay + 1;
        }

        public int getParse() {
            return this.parse;
        }

        public void setParse(int parse) {
            this.parse = parse;
        }

        public void toggleParse() {
            this.parse = this.parse == 0 ? 1 : 0;
        }

        /**
         * Moves by two and clamps to 0..maxDelay; false means the limit was hit and the value
         * clamped, true means the step fully applied.
         */
        public boolean adjustDelay(boolean isPlus) {
            if (isPlus) {
                this.delay += 2;
                if (this.delay > maxDelay) {
                    this.delay = maxDelay;
                    return false;
                }
            } else {
                this.delay -= 2;
                if (this.delay < 0) {
                    this.delay = 0;
                    return false;
                }
            }
            return true;
        }

        /**
         * Same clamping pattern for volume in 0..maxVolume, one step at a time.
         */
        public boolean adjustVolume(boolean isPlus) {
            if (isPlus) {
                this.volume++;
                if (this.volume > maxVolume) {
                    this.volume = maxVolume;
                    return false;
                }
            } else {
                this.volume--;
                if (this.volume < 0) {
                    this.volume = 0;
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            return "SpeakDelayData{vol=" + this.volume + ", delay=" + this.delay + ", parse=" + this.parse + '}';
        }
    }
}
