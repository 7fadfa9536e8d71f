package app.hlp;

public class EqDataVariantD extends EqData {
    public EqDataVariantD(int i) {
        super(i);
    }

    @Override
    public void createFreqDatas(int[] iArr) {
        // The array's runtime type is FreqDataBasic[], so only that band type can be stored in it.
        this.freqDatas = new FreqDataBasic[iArr.length];
        for (int i = 0; i < iArr.length; i++) {
            this.freqDatas[i] = new FreqDataBasic(i, iArr[i]);
        }
    }
}
