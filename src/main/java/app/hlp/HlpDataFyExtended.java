/*
 * Filter settings that depend on a speaker type, like the basic variant, but here reset also
 * installs per-type frequency tables. useOldLimit chooses how the four step methods move: it
 * starts true, so a fresh object steps by 1 Hz. reset clears the flag before its switch, so after
 * the first setSpeakType every step uses the inherited table walkers with their getHzCap and
 * getLowerBoundHz clamps. Parsed frames update the fields through the setters, so the table
 * indexes follow any parsed frequency that appears in the current tables. toHlpBytes uses the same
 * 12-byte frame layout as the basic variant.
 */
package app.hlp;

import log.AppLog;

public class HlpDataFyExtended extends HlpData {

    /**
     * Mode flag read by all four step methods; only reset writes it, and only ever to false.
     */
    private boolean useOldLimit = true;


    /**
     * Laid out as in the basic variant; toHlpBytes refills this array and returns it on each call.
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
     * Until setSpeakType runs, the base defaults hold: the twenty-step tables, hz 20, hzHigh 0,
     * four slopes and 1 Hz stepping.
     */
    public HlpDataFyExtended() {

        AppLog.verbose("init FY2");
    }

    /**
     * Same checks as the basic variant. setHz and setHzHigh search the tables reset installed, so
     * a parsed 1000 sets the index to 17 in the 31-entry table, while an unlisted value such as
     * 1100 leaves the index where it was.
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
     * reduce hz: by 1Hz with the old limits, else through the table
     */
    @Override
    public int prevHz() {
        // In 1 Hz mode the result stays at least hzHigh and minHz. In table mode the base walks
        // hzIndex down and lifts the value back to getLowerBoundHz.
        if (useOldLimit) {
            hz--;
            if (hz < hzHigh) {
                hz = hzHigh;
            }
            if (hz < minHz) {
                hz = minHz;
            }
            return hz;
        } else {
            return super.prevHz();
        }
    }

    /**
     * reduce hzHigh: by 1Hz with the old limits, else through the table
     */
    @Override
    public int prevHzHigh() {
        // In table mode the base walk stops at the first entry, which is 20 in every table reset
        // installs, and it never compares with hz.
        if (useOldLimit) {
            hzHigh--;
            if (hzHigh < minHighHz) {
                hzHigh = minHighHz;
            }

            return hzHigh;
        } else {
            return super.prevHzHigh();
        }
    }


    @Override
    public void reset() {

        // Cleared before the switch, so even a speaker type without a case turns on table stepping
        // while keeping the previous tables and limits.
        useOldLimit = false;
        switch (speakType) {
            case 0:
                // The tables are assigned before setHz and setHzHigh because those setters search
                // the current arrays. In the other order, starting from the twenty-step tables, hz
                // 20000 would get index 19, which in the new table holds 1600.
                useOldLimit = false;
                minHz = 20;
                maxHz = 20000;
                minHighHz = 20;
                hzLimit = 20000;

                // Thirty-one ascending entries from 20 to 20000, the same for both frequencies.
                hzHighTable = new int[]
                        {
                                20, 25, 32, 40, 50, 63, 80,
                                100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                                1000, 1250, 1600 ,2000, 2500, 3200, 4000, 5000, 6300, 8000,
                                10000, 12500, 16000 ,20000
                        };
                hzTable = new int[]{
                        20, 25, 32, 40, 50, 63, 80,
                        100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                        1000, 1250, 1600 ,2000, 2500, 3200, 4000, 5000, 6300, 8000,
                        10000, 12500, 16000 ,20000
                };

                // Type 0 starts with hz 20000 at index 30, hzHigh 4000 at index 23, hlpType 0 and
                // hlpTypeHigh 2.
                setHz(20000);
                setHzHigh(4000);

                setHlpType(0);

                setHlpTypeHigh(2);

                // Seven slopes make hlpTypeMax 6, so both slope indexes step between 0 and 6.
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});

                break;
            // With hz 4000 and hzHigh 80, a first nextHzHigh moves to 100, since 100 is below
            // getHzCap, the smaller of 4000 and hzLimit 20000.
            case 1:
                useOldLimit = false;

                minHz = 20;
                maxHz = 20000;
                minHighHz = 20;
                hzLimit = 20000;
                hzHighTable = new int[]
                        {
                                20, 25, 32, 40, 50, 63, 80,
                                100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                                1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000,
                                10000, 12500, 16000, 20000
                        };
                hzTable = new int[]{
                        20, 25, 32, 40, 50, 63, 80,
                        100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                        1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000,
                        10000, 12500, 16000, 20000
                };

                setHz(4000);

                setHzHigh(80);
                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});

                break;
            // hz starts at 80 with hlpType 3 and hzHigh at 20. A first prevHz goes from 80 to 63,
            // and further calls stop at the lower bound of 20.
            case 2:
                useOldLimit = false;

                minHz = 20;
                maxHz = 20000;
                minHighHz = 20;
                hzLimit = 20000;

                hzHighTable = new int[]
                        {
                                20, 25, 32, 40, 50, 63, 80,
                                100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                                1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000,
                                10000, 12500, 16000, 20000
                        };
                hzTable = new int[]{
                        20, 25, 32, 40, 50, 63, 80,
                        100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                        1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000,
                        10000, 12500, 16000, 20000
                };

                setHz(80);
                setHzHigh(20);

                setHlpType(3);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});

                break;

            // This case and the later ones do not assign useOldLimit; they rely on the clear
            // before the switch. The values match type 0 except that hlpType is 2.
            case 3:
                minHz = 20;
                maxHz = 20000;
                minHighHz = 20;
                hzLimit = 20000;
                hzHighTable = new int[]
                        {
                                20, 25, 32, 40, 50, 63, 80,
                                100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                                1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000,
                                10000, 12500, 16000, 20000
                        };
                hzTable = new int[]{
                        20, 25, 32, 40, 50, 63, 80,
                        100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                        1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000,
                        10000, 12500, 16000, 20000
                };

                setHz(20000);
                setHzHigh(4000);

                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            // hz 4000 is index 23 and hzHigh 63 is index 5, so the two start eighteen steps apart.
            case 4:
                minHz = 20;
                maxHz = 20000;
                minHighHz = 20;
                hzLimit = 20000;
                hzHighTable = new int[]
                        {
                                20, 25, 32, 40, 50, 63, 80,
                                100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                                1000, 1250, 1600,2000, 2500, 3200, 4000, 5000, 6300, 8000,
                                10000, 12500, 16000, 20000
                        };
                hzTable = new int[]{
                        20, 25, 32, 40, 50, 63, 80,
                        100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                        1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000,
                        10000, 12500, 16000, 20000
                };
                setHz(4000);
                setHzHigh(63);

                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            // The 16-entry tables stop at 630, which equals maxHz and hzLimit here; table steps
            // end at the last entry, so hz cannot pass 630.
            case 5:

                minHz = 20;
                maxHz = 630;
                minHighHz = 20;
                hzLimit = 630;

                hzHighTable = new int[]
                        {
                                20, 25, 32, 40, 50, 63, 80,
                                100, 125, 160, 200, 250, 320, 400, 500, 630
                        };
                hzTable = new int[]{
                        20, 25, 32, 40, 50, 63, 80,
                        100, 125, 160, 200, 250, 320, 400, 500, 630
                };
                // hz 160 is index 9 of the short table, so nextHz from here gives 200.
                setHz(160);
                setHzHigh(20);

                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            // Same values as type 3.
            case 6:
                minHz = 20;
                maxHz = 20000;
                minHighHz = 20;
                hzLimit = 20000;
                hzHighTable = new int[]
                        {
                                20, 25, 32, 40, 50, 63, 80,
                                100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                                1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000,
                                10000, 12500, 16000, 20000
                        };
                hzTable = new int[]{
                        20, 25, 32, 40, 50, 63, 80,
                        100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                        1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000,
                        10000, 12500, 16000, 20000
                };
                setHz(20000);
                setHzHigh(4000);

                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            // hz 4000 at index 23 and hzHigh 320 at index 12.
            case 7:
                minHz = 20;
                maxHz = 20000;
                minHighHz = 20;
                hzLimit = 20000;
                hzHighTable = new int[]
                        {
                                20, 25, 32, 40, 50, 63, 80,
                                100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                                1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000,
                                10000, 12500, 16000, 20000
                        };
                hzTable = new int[]{
                        20, 25, 32, 40, 50, 63, 80,
                        100, 125, 160, 200, 250, 320, 400, 500, 630, 800,
                        1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000,
                        10000, 12500, 16000, 20000
                };

                setHz(4000);
                setHzHigh(320);

                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});

                break;
            // Short tables again; hz 320 is index 12 and hzHigh 32 is index 2.
            case 8:
                minHz = 20;
                maxHz = 630;
                minHighHz = 20;
                hzLimit = 630;

                hzHighTable = new int[]{
                        20, 25, 32, 40, 50, 63, 80,
                        100, 125, 160, 200, 250, 320, 400, 500, 630
                };
                hzTable = new int[]{
                        20, 25, 32, 40, 50, 63, 80,
                        100, 125, 160, 200, 250, 320, 400, 500, 630
                };

                setHz(320);
                setHzHigh(32);

                setHlpType(2);
                setHlpTypeHigh(2);

                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});

                break;
        }
    }

    @Override
    public void setSpeakType(int speakType) {
        // speakType is stored first because reset switches on it; reset then replaces tables,
        // limits, frequencies, types and slopes.
        super.setSpeakType(speakType);
        reset();
    }

    @Override
    public byte[] toHlpBytes() {
        // Type 8 gives 2 and 2; type 4 gives 1 and 1.
        fyCmdHlp[3] = (byte) (speakType / 3);

        fyCmdHlp[4] = (byte) ((byte) speakType % 3);

        AppLog.debug("hlp:" + speakType + " " + fyCmdHlp[3] + "_" + fyCmdHlp[4]);
        // hz 4000 goes out as 0x0F then 0xA0.
        fyCmdHlp[5] = (byte) (hz >> 8);
        fyCmdHlp[6] = (byte) (hz & 0xff);
        fyCmdHlp[7] = (byte) hlpType;

        // hzHigh 320 goes out as 0x01 then 0x40.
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
        // Each reset case and the base default set minHighHz to 20, so this returns true after
        // construction and after any reset here.
        return minHighHz > 0;
    }

    @Override
    public boolean canUseHighHlp() {
        // minHz is 20 in every reset case and in the base default.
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
     * add hzHigh: by 1Hz with the old limits, else through the table
     */
    @Override
    public int nextHzHigh() {
        // In table mode the base steps hzHighIndex up and cuts the result to getHzCap. Example:
        // type 8 with hz 320 and hzHigh 250 steps to 320, and the next call stays at 320.
        if (useOldLimit) {
            hzHigh++;
            if (hzHigh > hzLimit) {
                hzHigh = hzLimit;
            }
            if (hzHigh > hz) {
                hzHigh = hz;
            }
            return hzHigh;
        } else {
            return super.nextHzHigh();
        }
    }

    /**
     * add hz: by 1Hz with the old limits, else through the table
     */
    @Override
    public int nextHz() {
        // In table mode the base step stops at the last entry, which is 20000 or 630 depending on
        // the tables reset installed.
        if (useOldLimit) {
            hz++;
            if (hz > maxHz) {
                hz = maxHz;
            }
            return hz;
        } else {
            return super.nextHz();
        }
    }

}
