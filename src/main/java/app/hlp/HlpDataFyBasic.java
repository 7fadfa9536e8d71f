/*
 * Filter settings whose limits and defaults depend on a speaker type from 0 to 8. setSpeakType
 * stores the type and then calls reset, which picks the frequency range, cap and starting values
 * for that type. All four step methods are replaced by ones that move a frequency by exactly 1 Hz
 * and clamp against the range fields, so the tables and their indexes play no part in stepping
 * here. toHlpBytes packs both frequencies and both slope indexes into a 12-byte frame whose bytes
 * 3 and 4 encode the speaker type.
 */
package app.hlp;

import log.AppLog;

public class HlpDataFyBasic extends HlpData {

    /**
     * Frame layout: a fixed three-byte header; bytes 3-4 hold speakType split by 3; bytes 5-6 hold
     * hz, high byte first; byte 7 holds hlpType; bytes 8-9 hold hzHigh; byte 10 holds hlpTypeHigh;
     * byte 11 is never written.
     */
    private byte fyCmdHlp[] = new byte[]{
            0x5a, (byte) 0x46, 0x07,

            0x00, 0x00,// sub index (0,1,2)

            0x00, 0x00,// lowpass freq

            0x00,// hlp type

            0x00, 0x00,// hipass freq

            0x00,// hlp type high

            0x00
    };

    /**
     * The base constructor runs first, so until setSpeakType is called hz is 20, hzHigh is 0,
     * hzLimit is 2000 and there are only four slopes.
     */
    public HlpDataFyBasic() {

        AppLog.verbose("init FY2");
    }

    /**
     * Applies the same checks and field updates as the base parser, without its closing log line.
     * It does not call reset, so parsed values are stored without being checked against the
     * current type's range.
     */
    @Override
    public void parseHlpData(byte[] hlpData) {

        if (hlpData != null && hlpData.length > 12) {
            int typeHigh = hlpData[12];
            if (typeHigh < 6 && typeHigh >= 0) {

                int type = hlpData[9];
                if (type < 6 && type >= 0) {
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

    }

    /**
     * reduce hz by 1Hz, not below hzHigh or minHz
     */
    @Override
    public int prevHz() {
        // Steps down 1 Hz. The two checks keep the result at least hzHigh and at least minHz, so
        // with hzHigh 20, an hz of 20 stays 20.
        hz--;
        if (hz < hzHigh) {
            hz = hzHigh;
        }
        if (hz < minHz) {
            hz = minHz;
        }

        return hz;
    }

    /**
     * reduce hzHigh by 1Hz, not below minHighHz
     */
    @Override
    public int prevHzHigh() {

        // Steps down 1 Hz with a floor of minHighHz; under type 3 a value of 5000 stays 5000.
        hzHigh--;
        if (hzHigh < minHighHz) {
            hzHigh = minHighHz;
        }

        return hzHigh;
    }

    /**
     * Only types 0 to 8 have a case; any other value leaves limits, frequencies, types and slopes
     * unchanged. In every case minHz equals minHighHz and maxHz equals hzLimit, and the seven
     * slopes make hlpTypeMax 6.
     */
    @Override
    public void reset() {
        switch (speakType) {
            case 0:
                minHz = 20;
                maxHz = 20000;
                minHighHz = 20;
                hzLimit = 20000;

                // In every case hz starts at the top of its range and hzHigh at the bottom, so at
                // first the two can only move toward each other.
                setHz(20000);
                setHzHigh(20);

                setHlpType(0);

                setHlpTypeHigh(0);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});

                break;
            // Same values as type 0.
            case 1:
                minHz = 20;
                maxHz = 20000;
                minHighHz = 20;
                hzLimit = 20000;

                setHz(20000);
                setHzHigh(20);

                setHlpType(0);
                setHlpTypeHigh(0);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});

                break;
            // A range of 20 to 160 Hz; nextHzHigh is capped by hzLimit 160 as well as by hz.
            case 2:
                minHz = 20;
                maxHz = 160;
                minHighHz = 20;
                hzLimit = 160;

                setHz(160);
                setHzHigh(20);

                setHlpType(0);
                setHlpTypeHigh(0);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});

                break;

            // From this case on, both slope indexes start at 2, which selects 12 in the slope
            // list.
            case 3:
                minHz = 5000;
                maxHz = 20000;
                minHighHz = 5000;
                hzLimit = 20000;

                setHz(20000);
                setHzHigh(5000);

                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 4:
                minHz = 63;
                maxHz = 5000;
                minHighHz = 63;
                hzLimit = 5000;

                setHz(5000);
                setHzHigh(63);

                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            // Same range as type 2, but both slope indexes start at 2.
            case 5:

                minHz = 20;
                maxHz = 160;
                minHighHz = 20;
                hzLimit = 160;

                setHz(160);
                setHzHigh(20);

                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            // Same values as type 3.
            case 6:
                minHz = 5000;
                maxHz = 20000;
                minHighHz = 5000;
                hzLimit = 20000;

                setHz(20000);
                setHzHigh(5000);

                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            // Range of 630 to 6300 Hz, with hz at 6300 and hzHigh at 630.
            case 7:
                minHz = 630;
                maxHz = 6300;
                minHighHz = 630;
                hzLimit = 6300;

                setHz(6300);
                setHzHigh(630);

                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});

                break;
            case 8:
                minHz = 63;
                maxHz = 630;
                minHighHz = 63;
                hzLimit = 630;

                setHz(630);
                setHzHigh(63);

                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});

                break;
        }
    }

    @Override
    public void setSpeakType(int speakType) {
        // The type has to be stored before reset, because reset switches on speakType; any hz or
        // hzHigh set earlier is overwritten.
        super.setSpeakType(speakType);
        reset();
    }

    @Override
    public byte[] toHlpBytes() {
        // speakType is split into quotient and remainder by 3: type 7 gives 2 and 1, type 5 gives
        // 1 and 2.
        fyCmdHlp[3] = (byte) (speakType / 3);

        fyCmdHlp[4] = (byte) ((byte) speakType % 3);

        AppLog.debug("hlp:" + speakType + " " + fyCmdHlp[3] + "_" + fyCmdHlp[4]);
        // Example: hz 6300 goes out as 0x18 then 0x9C.
        fyCmdHlp[5] = (byte) (hz >> 8);
        fyCmdHlp[6] = (byte) (hz & 0xff);
        fyCmdHlp[7] = (byte) hlpType;

        fyCmdHlp[8] = (byte) (hzHigh >> 8);
        fyCmdHlp[9] = (byte) (hzHigh & 0xff);
        fyCmdHlp[10] = (byte) hlpTypeHigh;

        return fyCmdHlp;
    }

    @Override
    protected String formatHz(int hzValue) {
        return hzValue + "Hz";
    }

    @Override
    public boolean isSupported() {
        // Each reset case and the base default set minHighHz to at least 20, so this returns true
        // after construction and after any reset here.
        return minHighHz > 0;
    }

    @Override
    public boolean canUseHighHlp() {
        return minHz > 0;
    }

    @Override
    public String toString() {
        return "HLPData_FY{" +
                "speakType=" + speakType +
                ", hz=" + hz +
                ", hlptype=" + hlpType +
                ", hz_high=" + hzHigh +
                ", hlptype_high=" + hlpTypeHigh +
                ", haveHlp=" + isSupported() +
                '}';
    }

    /**
     * add hzHigh by 1Hz, not above hzLimit or hz
     */
    @Override
    public int nextHzHigh() {
        // The result is the smallest of hzHigh + 1, hzLimit and hz, so this step never leaves
        // hzHigh above hz.
        hzHigh++;
        if (hzHigh > hzLimit) {
            hzHigh = hzLimit;
        }
        if (hzHigh > hz) {
            hzHigh = hz;
        }
        return hzHigh;
    }

    /**
     * add hz by 1Hz, not above maxHz
     */
    @Override
    public int nextHz() {
        // Only maxHz bounds this 1 Hz step up; under type 2 an hz of 160 stays 160.
        hz++;
        if (hz > maxHz) {
            hz = maxHz;
        }
        return hz;
    }

}
