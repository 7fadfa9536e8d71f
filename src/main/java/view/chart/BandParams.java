package view.chart;

/**
 * Settings of one band, passed to EqPointListener; the fields are public and not range-checked.
 */
public class BandParams {
    /**
     * Band数量,比如10段,5段.
     */
    public int count;

    /**
     * Band索引.
     */
    public int index;

    /**
     * 参数值,频率中为每个频段的gain,percent为百分比.
     */
    public float value;

    /**
     * 状态值,开,关闭,旁路或选中...
     */
    public int state;

    /** One EQ band of the chart: frequency in Hz, gain in dB (0 = flat), filter type, Q code. */
    public int frequency;
    public float gain;
    public int type;
    public int q;
}
