/*
 * EqData whose bands are FreqDataWithMode records, so each band's command carries the current EQ
 * mode, saved Qs and gain.
 */
package app.hlp;

public class EqDataVariantB extends EqData {
    public EqDataVariantB(int type) {
        super(type);
    }

    @Override
    public void createFreqDatas(int[] freqs) {
        this.freqDatas = new FreqDataWithMode[freqs.length];
        for (int i = 0; i < freqs.length; i++) {
            this.freqDatas[i] = new FreqDataWithMode(i, freqs[i]);
        }
    }
}
