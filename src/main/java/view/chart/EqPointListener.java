package view.chart;

public interface EqPointListener {
    /**
     *
     * @param enable:是否启动状态
     * @param status:当前选中的point下标,当没有选中时为-1
     * @param params:point参数
     */
    void onPointChanged(boolean enable, int status, BandParams params);
    /**
     * Receives the selected point's params on each drag step, with no selection index.
     */
    void onPointEditStart(BandParams params);
}
