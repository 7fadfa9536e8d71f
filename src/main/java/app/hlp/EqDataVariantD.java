/*
 * EqData whose bands are FreqDataBasic records, which send index, frequency, Q and gain in an
 * eight-byte command.
 */
package app.hlp;

public class EqDataVariantD extends EqData {
    public EqDataVariantD(int type) {
        super(type);
    }

    @Override
    public void createFreqDatas(int[] freqs) {
        this.freqDatas = new FreqDataBasic[freqs.length];
        for (int i = 0; i < freqs.length; i++) {
            this.freqDatas[i] = new FreqDataBasic(i, freqs[i]);
        }
    }
}
