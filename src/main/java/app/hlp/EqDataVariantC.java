/*
 * EqData whose bands are FreqDataFy2 records, which send mode, index, frequency, Q and gain and
 * label frequencies without a k.
 */
package app.hlp;

public class EqDataVariantC extends EqData {
    public EqDataVariantC(int type) {
        super(type);
    }

    @Override
    public void createFreqDatas(int[] freqs) {
        this.freqDatas = new FreqDataFy2[freqs.length];
        for (int i = 0; i < freqs.length; i++) {
            this.freqDatas[i] = new FreqDataFy2(i, freqs[i]);
        }
    }
}
