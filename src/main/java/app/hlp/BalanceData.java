/*
 * Holds the balance and fader position, a channel mode with one stored preset position per mode,
 * and seven sub-channel volume/delay/gain records. It turns them into fixed command packets that
 * start with 0x5A 0x46. A preset position maps to balance/fad coordinates from a five-spot table
 * in mode 0, or from a three-spot table otherwise, and findPositionIndex maps coordinates back to
 * a position. Device replies come in through applyPosition and parseSubPacket. Each build method
 * reuses one array per packet type, so every call overwrites the bytes returned by the previous
 * one.
 */
package app.hlp;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.eq.DeviceManager;
import log.AppLog;

public class BalanceData extends ByteUtil {
    private int freqLow = 20, freqHigh = 20;
    private float balance = 0, fad = 0;
    protected BalanceSubData[] subs;
    /**
     * Rows of {channel, vol, delay, gain}; each row seeds one BalanceSubData and also becomes the
     * value that record resets to.
     */
    private int[][] subDefaults;
    // 上次由设备回传设置位置的时间
    private long lastSetTime;

    /**
     * 各通道的 EQ position（索引0对应通道0，依此类推）
     */
    private int[] channelPositions = {0, 0, 0};

    /**
     * 当前选中的通道索引（对应 channel_mode）
     */
    private int channelMode = 0;

    /** 通道模式命令包 */
    private byte[] modePacket = new byte[]{0x5A, 0x46, 0x08, 0x00, 0x00};

    public BalanceData() {
        this.subDefaults = new int[][]{
                {0x00, 0x32, 0x00, 0x00},
                {0x01, 0x32, 0x00, 0x00},
                {0x02, 0x32, 0x00, 0x00},
                {0x03, 0x32, 0x00, 0x00},
                {0x04, 0x32, 0x00, 0x00},
                {0x05, 0x32, 0x00, 0x00},
                {0x06, 0x32, 0x00, 0x00}
        };
        // A front-only device is pinned to mode 0; setChannelMode applies the same rule after
        // every change.
        if (DeviceManager.isFrontOnlyDevice()) {
            channelMode = 0;
        }
        // One record per default row, so subs holds seven entries for channels 0 to 6, each at vol
        // 0x32 (50), which getVolText shows as 0dB.
        BalanceSubData[] temps = new BalanceSubData[subDefaults.length];
        for (int i = 0; i < temps.length; i++) {
            temps[i] = new BalanceSubData(subDefaults[i]);
        }
        subs = temps;
    }

    public float getBalance() {
        return balance;
    }

    /**
     * 查找当前 balance/fad 对应的点位
     *
     * @return 点位索引，未匹配时返回 -1
     */
    public int findPositionIndex() {
        int result = -1;
        // Mode 0 matches against the five-spot table and modes 1 and 2 against the three-spot
        // table; the first matching row wins.
        if (channelMode == 0) {
            for (int i = 0; i < fiveSpotCoords.length; i++) {
                if (sameCell(balance, fiveSpotCoords[i][0]) && sameCell(fad, fiveSpotCoords[i][1])) {
                    result = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < threeSpotCoords.length; i++) {
                if (sameCell(balance, threeSpotCoords[i][0]) && sameCell(fad, threeSpotCoords[i][1])) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    public int getFreqLow() {
        return freqLow;
    }

    public BalanceSubData getSub(int channel) {
        // An out-of-range channel returns the first record instead of throwing.
        if (channel >= 0 && channel < subs.length) {
            return subs[channel];
        }
        return subs[0];
    }

    public BalanceSubData[] getSubs() {
        return subs;
    }

    public int getChannelMode() {
        return channelMode;
    }

    public byte[] buildPositionPacket() {
        // Byte 3 carries only the stored position of the current mode; the array is shared, so
        // copy it if it must outlive the next call.
        positionPacket[3] = (byte) channelPositions[channelMode];
        return positionPacket;
    }

    private byte[] positionPacket = new byte[]{0x5A, 0x46, 0x03, 0x00, 0x00};

    private int configValue = 0;

    private byte[] subPacket = new byte[]{0x5A, 0x46, 0x02, 0x00, 0x00, 0x00, 0x00};

    public byte[] buildSubPacket(int channel) {
        // Out-of-range channels fall back to channel 0, as in getSub; values above 255 wrap when
        // cast to byte.
        if (channel < 0 || channel >= subs.length) {
            channel = 0;
        }
        subPacket[3] = (byte) subs[channel].getChannel();
        subPacket[4] = (byte) subs[channel].getVol();
        subPacket[5] = (byte) subs[channel].getDelay();
        subPacket[6] = (byte) subs[channel].getGain();
        return subPacket;
    }

    private byte[] balancePacket = new byte[]{0x5A, 0x46, 0x02, 0x00, 0x00};

    public byte[] buildBalancePacket() {
        // Offset by 7 so that the range -7..7 fits in 0..14. For example, balance -7 gives 0 and
        // fad 7 gives 14, and a fraction is dropped: 0.6 gives (byte)7.6, which is 7.
        balancePacket[3] = (byte) (balance + 7);
        balancePacket[4] = (byte) (fad + 7);
        return balancePacket;
    }

    public byte[] buildModePacket() {
        modePacket[3] = (byte) channelMode;
        return modePacket;
    }

    /* ===================== 公开方法 ===================== */

    /**
     * 获取当前选中通道的 position
     */
    public int getCurrentPosition() {
        return channelPositions[channelMode];
    }

    /**
     * 获取当前的 fad 值
     */
    public float getFad() {
        return fad;
    }

    public int getFreqHigh() {
        return freqHigh;
    }

    /**
     * 通道模式为 0 时返回 true
     */
    public boolean isFrontMode() {
        return channelMode == 0;
    }


    /**
     * 设置 fad 值
     */
    public void setFad(float fad) {
        this.fad = fad;
        AppLog.debug("set setFad:" + fad);
    }

    /**
     * 设置平衡左右偏移
     */
    public void setBalance(float balance) {
        this.balance = balance;
        AppLog.debug("set Balance:" + balance);
    }

    public void parseSubPacket(byte[] data) {
        if (data == null || subs == null) {
            return;
        }
        // Replies must be at least nine bytes, because the channel is read from byte 5 and the
        // record values from bytes 6 to 8.
        if (data.length <= 8) {
            return;
        }
        int channel = toUnsigned(data[5]);
        if (channel < 0 || channel >= subs.length) {
            return;
        }
        subs[channel].parse(data);
    }

    /**
     * 重置 balance、fad 及所有通道数据
     */
    public void resetBalance() {
        // Channel mode and stored positions are left as they are; only the coordinates and sub
        // records return to their defaults.
        this.balance = 0;
        this.fad = 0;
        for (int i = 0; i < subs.length; i++) {
            subs[i].reset();
        }
    }

    public void setChannelMode(int mode) {
        // Only modes 0 to 2 are accepted; any other value is logged and the previous mode is kept.
        if (mode >= 0 && mode < 3) {
            channelMode = mode;
        } else {
            AppLog.info("=== error channel mode:" + mode);
        }
        // Checked after the assignment, so a front-only device stays in mode 0 whatever mode was
        // asked for.
        if (DeviceManager.isFrontOnlyDevice()) {
            channelMode = 0;
        }
    }

    /**
     * 设置当前通道的 position
     */
    public void setPosition(int position) {
        applyPosition(position, false);
    }

    /**
     * Compares integer parts after truncation toward zero, so 6.9 and 6.0 match while 6.9 and 7.0
     * do not, and -0.5 matches 0.
     */
    private boolean sameCell(float x, float y) {
        return (int) x == (int) y;
    }

    /**
     * 五个点位的 balance/fad 坐标
     */
    protected float[][] fiveSpotCoords = {
            {0f, 0f},
            {-7f, 7f},
            {-7f, -7f},
            {7f, 7f},
            {7f, -7f}
    };

    /**
     * 三个点位的 balance/fad 坐标
     */
    protected float[][] threeSpotCoords = {
            {0f, 0f},   // index 0
            {-7f, 0f},  // index 1
            {7f, 0f}    // index 2
    };

    public void applyPosition(int position, boolean fromHardWareReal) {
        long now = System.currentTimeMillis();
        // A device-originated set stamps the time. A set from elsewhere within 3 seconds of that
        // stamp is only logged and is still applied.
        if (fromHardWareReal) {
            lastSetTime = now;
        } else {
            if (now - lastSetTime < 3000) {
                AppLog.info("----data back ------" + position + "_current:" + channelPositions);
            }
        }

        // The position is stored for the current mode even when the branch below ignores it.
        channelPositions[channelMode] = position;

        AppLog.info(channelMode + " channel_mode set currten position:" + position);

        // Mode 0 takes positions 0 to 4 from the five-spot table; otherwise positions 0 to 2 come
        // from the three-spot table. Mode 0 with 5 or more, and other modes with 3 or more, leave
        // balance and fad unchanged. Only upper bounds are checked, so callers pass a non-negative
        // position.
        if (channelMode == 0 && position < 5) {
            setBalance(fiveSpotCoords[position][0]);
            setFad(fiveSpotCoords[position][1]);
        } else if (position < 3) {
            setBalance(threeSpotCoords[position][0]);
            setFad(threeSpotCoords[position][1]);
        } else {
            AppLog.debug(channelMode + "channel_mode  ignore this position:" + position);
        }
    }

    /**
     * 按四舍五入取整设置 balance 与 fad
     */
    public void setLeftTop(float left, float top) {
        // HALF_UP rounds halves away from zero, so 2.5 gives 3 and -2.5 gives -3. The stored
        // position is not updated here; findPositionIndex tells which spot, if any, the result
        // lands on. Settings are told the tone changed only after both values are stored.
        balance = new BigDecimal(left).setScale(0, RoundingMode.HALF_UP).floatValue();
        fad = new BigDecimal(top).setScale(0, RoundingMode.HALF_UP).floatValue();
        AppLog.info("setEQ2LeftTop:" + left + "_" + top + "  balance_fad:" + balance + "_" + fad);
        DeviceManager.getSettings().toneChanged();
    }


    @Override
    public String toString() {
        return "BlanceData{" +
                "balance=" + balance +
                ", fad=" + fad +
                ", currentPosition=" + channelPositions[channelMode] +
                ", channel_mode=" + channelMode +
                '}';
    }

    public void setConfigValue(int configValue) {
        this.configValue = configValue;
    }

    public void setFreqHigh(int freqHigh) {
        this.freqHigh = freqHigh;
    }

    public void setFreqLow(int freqLow) {
        this.freqLow = freqLow;
    }

    /**
     * Replaces the array as a whole; getSub, buildSubPacket and parseSubPacket bound-check against
     * the new length.
     */
    public void setSubs(BalanceSubData[] subs) {
        this.subs = subs;
    }

    public static class BalanceSubData extends ByteUtil {

        /**
         * 声道编号
         */
        private int channel;
        /**
         * 音量
         */
        private int vol;
        /**
         * 延迟（ms）
         */
        private int delay;
        /**
         * 增益
         */
        private int gain;

        /**
         * The volume value that shows as 0dB; getVolText subtracts it, so vol 56 reads 6dB.
         */
        public static int baseVolume = 50;

        private int defaultVol, defaultDelay, defaultGain;

        /**
         * The starting values are also kept as the defaults that reset restores.
         */
        public BalanceSubData(int channel, int vol, int delay, int gain) {
            this.channel = channel;
            this.vol = vol;
            this.delay = delay;
            this.gain = gain;
            this.defaultVol = vol;
            this.defaultDelay = delay;
            this.defaultGain = gain;
        }

        public BalanceSubData(int[] config) {
            this(config[0], config[1], config[2], config[3]);
        }

        public int getChannel() {
            return channel;
        }

        public int getDelay() {
            return delay;
        }

        public String getDelayText() {
            return (delay) + "ms";
        }

        public int getGain() {
            return gain;
        }

        public int getVol() {
            return vol;
        }

        public String getVolText() {
            return (vol - baseVolume) + "dB";
        }

        /**
         * Reads a reply that the outer class has already routed by its byte-5 channel. Bytes 6, 7
         * and 8 become vol, delay and gain as unsigned 0-255 values, and the channel byte itself
         * is not checked here.
         */
        public void parse(byte[] data) {
            if (data == null) {
                return;
            } else if (data.length <= 8) {
                return;
            }
            vol = toUnsigned(data[6]);
            delay = toUnsigned(data[7]);
            gain = toUnsigned(data[8]);
        }

        public void reset() {
            this.vol = this.defaultVol;
            this.delay = this.defaultDelay;
            this.gain = this.defaultGain;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public void setGain(int gain) {
            this.gain = gain;
        }

        public void setVol(int vol) {
            this.vol = vol;
        }

        @Override
        public String toString() {
            return "BlanceSubData{" +
                    "channel=" + channel +
                    ", vol=" + vol +
                    '}';
        }

    }
}
