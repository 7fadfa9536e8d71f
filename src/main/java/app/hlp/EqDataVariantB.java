package app.hlp;

public class EqDataVariantB extends EqData {
    public EqDataVariantB(int i) {
        super(i);
    }

    @Override
    public void createFreqDatas(int[] iArr) {
        // The array's runtime type is FreqDataWithMode[], so storing a band of another type in it
        // later would throw ArrayStoreException.
        this.freqDatas = new FreqDataWithMode[iArr.length];
        for (int i = 0; i < iArr.length; i++) {
            this.freqDatas[i] = new FreqDataWithMode(i, iArr[i]);
        }
    }
}
