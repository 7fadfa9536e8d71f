package app.hlp;

public class EqDataVariantC extends EqData {
    public EqDataVariantC(int i) {
        super(i);
    }

    @Override
    public void createFreqDatas(int[] iArr) {
        // The array's runtime type is FreqDataFy2[], so only that band type can be stored in it.
        this.freqDatas = new FreqDataFy2[iArr.length];
        for (int i = 0; i < iArr.length; i++) {
            this.freqDatas[i] = new FreqDataFy2(i, iArr[i]);
        }
    }
}
