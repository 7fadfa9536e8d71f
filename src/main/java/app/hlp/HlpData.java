/*
 * Holds one speaker's filter settings: an upper frequency hz and a lower frequency hzHigh, each
 * with a slope index, and converts them to and from byte frames. parseHlpData and the setters
 * route frequencies through setHz and setHzHigh, which move hzIndex and hzHighIndex to the
 * matching table entries. The next/prev methods then step through hzTable and hzHighTable from
 * those positions, so each step starts where the last setter or step left off. The steps that move
 * the two frequencies toward each other clamp them so hzHigh does not pass hz. toHlpBytes writes
 * the current values into one reused byte array.
 */
package app.hlp;

import bluetooth.util.DebugLog;
import log.AppLog;

public class HlpData extends ByteUtil {

    /**
     * Speaker selector; toHlpBytes copies it into byte 3, and in this class setSpeakType only
     * stores and logs it.
     */
    protected int speakType;
    /**
     * frequency of LPF:low path filter 低音控制
     */
    protected int hz;
    /**
     * frequency of high path filter 高音控制
     */
    protected int hzHigh;

    /**
     * 斜率
     */
    protected int[] slops;
    /**
     * 是否启用
     */
    protected boolean enabled = true;

    /**
     * HLP_TYPE_MAX:2
     */
    private int hlpTypeMax = 2;
    /**
     * HLP_TYPE_MIN:0
     */
    private int hlpTypeMin = 0;

    /**
     * Twenty ascending steps from 20 to 20000 that nextHzHigh and prevHzHigh walk through
     * hzHighIndex; it is protected, so a subclass may swap in another array.
     */
    protected int hzHighTable[] = new int[]{
            20, 50, 100, 160, 200, 300, 400, 500, 600, 800
            , 1000, 1500, 2000, 3000, 4000, 6000, 8000, 10000, 16000, 20000};

    /**
     * The same twenty steps for hz, walked by nextHz and prevHz through hzIndex.
     */
    protected int hzTable[] = new int[]{
            20, 50, 100, 160, 200, 300, 400, 500, 600, 800
            , 1000, 1500, 2000, 3000, 4000, 6000, 8000, 10000, 16000, 20000};

    /**
     * 20hz-->20000hz
     */
    private int hzHighIndex = 0;
    /**
     * 20000hz-->20hz
     */
    private int hzIndex = 0;

    /**
     * Frame filled by toHlpBytes: the first three bytes are fixed, byte 3 takes speakType, bytes
     * 4-5 hold hz with the high byte first, byte 6 holds hlpType, and byte 7 is never written.
     */
    private byte hlpBytes[] = new byte[]{
            0x5a, (byte) 0x46, 0x07,
            0x00,// speak type
            0x00, 0x00,// hz
            0x00,// hlp type
            0x00
    };

    /**
     * Floor that getLowerBoundHz applies to hz when hzHigh is below it.
     */
    protected int minHz = 20;
    protected int maxHz = 20000;
    /**
     * Lowest value isHighHzValid accepts.
     */
    protected int minHighHz = 20;
    /**
     * Ceiling for hzHigh together with hz: getHzCap returns the smaller of the two, so with the
     * default 2000, an hz of 20000 still caps hzHigh at 2000.
     */
    protected int hzLimit = 2000;

    /**
     * Slope indexes for hz and hzHigh; they select entries in slops and are stepped between
     * hlpTypeMin and hlpTypeMax.
     */
    protected int hlpType = 0;
    protected int hlpTypeHigh = 0;

    /**
     * Starting hz at 20 sets hzIndex to 0, and the four slopes make hlpTypeMax 3; hzHigh stays 0
     * until something sets it.
     */
    public HlpData() {
        setHz(20);
        setSlops(new int[]{0, 6, 12, 24});
    }

    /**
     * bytes 7-8: hz, 9: hlp type, 10-11: hz high, 12: hlp type high
     */
    public void parseHlpData(byte[] hlpData) {
        // Byte 12 is read, so a frame needs at least 13 bytes; null or shorter input changes no
        // field.
        if (hlpData != null && hlpData.length > 12) {
            byte typeHigh = hlpData[12];

            // Java bytes are signed, so values from 0x80 up arrive negative and fail this check
            // along with 6 and above. Both type bytes are checked before any setter runs, so a
            // rejected frame leaves every field as it was.
            if (typeHigh < 6 && typeHigh >= 0) {
                byte type = hlpData[9];
                if (type < 6 && type >= 0) {
                    // Frequencies go through the setters so the table indexes follow them; a value
                    // not listed in the table leaves its index unchanged.
                    setHz(combineBytes(hlpData[7], hlpData[8]));
                    setHlpType(toUnsigned(hlpData[9]));
                    setHzHigh(combineBytes(hlpData[10], hlpData[11]));
                    setHlpTypeHigh(toUnsigned(hlpData[12]));
                } else {
                    AppLog.debug("========wrong hlp data index:=======" + hlpData[12]);
                }
            } else {
                AppLog.debug("========wrong hlp data index:=======" + hlpData[12]);
            }

        }
        AppLog.info("parse hlp data:" + this);

    }

    /**
     * Returns the smaller of hz and hzLimit: hz 1000 with limit 2000 gives 1000, hz 20000 gives
     * 2000. nextHzHigh and isHighHzValid use it as hzHigh's ceiling.
     */
    public int getHzCap() {
        if (hzLimit > hz) {
            return hz;
        }
        return hzLimit;
    }

    public int getMinHighHz() {
        return minHighHz;
    }

    public void setHlpType(int hlpType) {
        this.hlpType = hlpType;
    }

    public int getHlpType() {
        return hlpType;
    }

    public void setHlpTypeHigh(int hlpTypeHigh) {
        this.hlpTypeHigh = hlpTypeHigh;
        AppLog.debug("===set hlp type:" + hlpTypeHigh);
    }

    public int getHlpTypeHigh() {
        return hlpTypeHigh;
    }

    public int getHz() {
        return hz;
    }

    public String getHzString() {
        return formatHz(hz);
    }

    /**
     * From 1000 up the value is shown in thousands with ".0" removed, so 2000 becomes "2.0K" then
     * "2K", and 1500 becomes "1.5K"; smaller values get an Hz suffix, e.g. "500Hz".
     */
    protected String formatHz(int hzValue) {
        if (hzValue >= 1000) {
            return (hzValue / 1000.0f + "K").replace(".0", "");
        } else {
            return hzValue + "Hz";
        }
    }

    public String getHzHighString() {
        return formatHz(hzHigh);
    }

    public int getHzHigh() {
        return hzHigh;
    }

    public int getMaxHz() {
        return maxHz;
    }

    /**
     * lower bound for hz: the larger of hzHigh and minHz
     */
    public int getLowerBoundHz() {
        // With hzHigh 300 and minHz 20 this returns 300, which prevHz uses as its floor.
        if (hzHigh > minHz) {
            return hzHigh;
        } else {
            return minHz;
        }
    }

    /**
     * sets hz and moves hzIndex to its entry in hzTable, if present
     */
    public void setHz(int hz) {
        this.hz = hz;
        // Only an exact match moves hzIndex; setHz(1234) keeps the previous index, so the next
        // table step starts from there.
        for (int i = 0; i < hzTable.length; i++) {
            if (hzTable[i] == hz) {
                hzIndex = i;
                break;
            }
        }
    }

    /**
     * 波形的斜率
     */
    public void setSlops(int[] slops) {
        this.slops = slops;
        // slops must be non-empty, because getSlops reads its last element and an empty array
        // would make hlpTypeMax -1.
        hlpTypeMax = slops.length - 1;
    }

    public int[] getSlops() {
        AppLog.debug("getSlops:" + slops.length + " " + slops[slops.length - 1]);
        return slops;
    }

    public void setSpeakType(int speakType) {
        this.speakType = speakType;
        AppLog.info("setSpeakType:" + toString());
    }

    public void setHzHigh(int hzHigh) {
        AppLog.debug("set hz high:" + hzHigh);
        this.hzHigh = hzHigh;
        for (int i = 0; i < hzHighTable.length; i++) {
            if (hzHighTable[i] == hzHigh) {
                hzHighIndex = i;
                break;
            }
        }
    }

    /**
     * Only frequencies and types are copied; speakType, tables and limits stay as they are. The
     * frequencies go through setHz and setHzHigh, so the next step starts from the copied ones.
     */
    public void copyFrom(HlpData hlpData) {
        setHz(hlpData.getHz());
        setHzHigh(hlpData.getHzHigh());
        hlpType = hlpData.getHlpType();
        hlpTypeHigh = hlpData.getHlpTypeHigh();
    }

    public boolean isSupported() {
        return false;
    }

    public int getSpeakType() {
        return speakType;
    }

    public byte[] toHlpBytes() {
        // The same array is returned on every call, so a later call overwrites bytes a caller
        // still holds.
        hlpBytes[3] = (byte) speakType;
        // The high byte comes first: 1000 gives 0x03 then 0xE8. Bits above the lowest 16 are
        // dropped.
        hlpBytes[4] = (byte) (hz >> 8);
        hlpBytes[5] = (byte) (hz & 0xff);
        hlpBytes[6] = (byte) hlpType;
        AppLog.debug(hlpBytes.length + " hlpData:" + DebugLog.toHexString(hlpBytes));
        return hlpBytes;
    }

    public void reset() {
        // 20000 and 20 are the last and first table entries, so both indexes move to opposite ends
        // of their tables.
        setHz(20000);
        setHzHigh(20);
        setHlpType(0);
        setHlpTypeHigh(0);
    }

    public boolean canUseHighHlp() {
        return true;
    }

    @Override
    public String toString() {
        return "HLPData{" +
                "speakType=" + speakType +
                ", hz=" + hz +
                ", hlptype=" + hlpType +
                '}';
    }

    public boolean isHighHzValid(int value) {
        // Accepts values from minHighHz up to getHzCap, with both ends included.
        if(value>=minHighHz&&value<=getHzCap()){
            return true;
        }
        return false;
    }

    public boolean isHzHighInRange(int value) {
        // Checks the range hz may take: from getLowerBoundHz up to maxHz.
        if(value>=getLowerBoundHz()&&value<=maxHz){
            return true;
        }
        return false;
    }

    /***
     * add hlpType
     */
    public int nextHlpType() {
        hlpType++;
        // Clamped at hlpTypeMax: with slopes {0,6,12,24}, repeated calls stop at 3.
        if (hlpType >= hlpTypeMax) {
            hlpType = hlpTypeMax;
        }
        AppLog.debug("nexHlpType:" + hlpType);
        return hlpType;
    }

    /***
     * add hlpTypeHigh
     */
    public int nextHlpTypeHigh() {
        hlpTypeHigh++;
        if (hlpTypeHigh >= hlpTypeMax) {
            hlpTypeHigh = hlpTypeMax;
        }
        AppLog.debug("nexHlp_HType:" + hlpTypeHigh + " HLP_TYPE_MAX:" + hlpTypeMax);
        // slops[hlpTypeHigh] stays in bounds because the clamp above keeps the index at most
        // slops.length - 1.
        AppLog.debug("slops:" + slops[hlpTypeHigh] + toString());
        for (int i = 0; i < slops.length; i++) {
            AppLog.debug(i + " slops:" + slops[i]);
        }
        return hlpTypeHigh;
    }

    /**
     * reduce hlpType
     */
    public int prevHlpType() {
        hlpType--;
        // Decrements stop at hlpTypeMin, which is 0.
        if (hlpType < hlpTypeMin) {
            hlpType = hlpTypeMin;
        }
        return hlpType;
    }

    /**
     * reduce hlpTypeHigh
     */
    public int prevHlpTypeHigh() {
        hlpTypeHigh--;
        if (hlpTypeHigh < hlpTypeMin) {
            hlpTypeHigh = hlpTypeMin;
        }
        return hlpTypeHigh;
    }

    /*** 
     * add hzHigh: 20hz-->20000hz 
     */
    public int nextHzHigh() {
        hzHighIndex++;
        // One step past the end is the only way to reach the table length, so moving back to the
        // last entry keeps repeated calls at 20000.
        if (hzHighIndex == hzHighTable.length) {

            hzHighIndex = hzHighTable.length - 1;
        }

        hzHigh = hzHighTable[hzHighIndex];
        // When the table value passes getHzCap, setHzHigh takes the cap and finds its index again.
        // Example: with hz 1000, stepping from index 10 (1000) reaches 1500, which is cut back to
        // 1000, and the index returns to 10.
        if (hzHigh > getHzCap()) {
            setHzHigh(hzHigh = getHzCap());
        }
        return hzHigh;
    }

    /**
     * reduce hzHigh: 20000hz-->20hz
     */
    public int prevHzHigh() {
        // Only the start of the table bounds this step; nothing here compares with hz.
        hzHighIndex--;
        if (hzHighIndex < 0) {
            hzHighIndex = 0;
        }
        hzHigh = hzHighTable[hzHighIndex];
        return hzHigh;
    }

    /**
     * add hz: 20hz-->20000hz
     */
    public int nextHz() {
        hzIndex++;
        if (hzIndex == hzTable.length) {
            hzIndex = hzTable.length - 1;
        }
        // The step stops at the last table entry and reads neither maxHz nor hzHigh.
        hz = hzTable[hzIndex];
        return hz;
    }

    /**
     * reduce hz: 20000hz-->20hz
     */
    public int prevHz() {
        hzIndex--;
        if (hzIndex < 0) {
            hzIndex = 0;
        }
        hz = hzTable[hzIndex];
        // If the step lands below getLowerBoundHz, setHz lifts hz back up and resyncs hzIndex.
        // Example: hzHigh 300 and hz 300; a step to 200 returns to 300.
        if (hz < getLowerBoundHz()) {
            setHz(hz = getLowerBoundHz());
        }
        AppLog.debug("preHz_l:" + hz);
        return hz;
    }

    /**
     * The arrays themselves are returned, so changes made by a caller change how later steps move.
     */
    public int[] getHzHighTable() {
        return hzHighTable;
    }

    public int[] getHzTable() {
        return hzTable;
    }


}
