/*
 * Holds parallel tables: each int[] array has matching name constants whose values are positions
 * within it.
 */
package view.chart;

public abstract class ChartStyleable {
    /**
     * These four constants are indexes 0 to 3 into the CircleImageView array, so they must follow
     * its order.
     */
    public static final int CircleImageView_civ_border_color = 0x00000000;
    public static final int CircleImageView_civ_border_overlay = 0x00000001;
    public static final int CircleImageView_civ_border_width = 0x00000002;
    public static final int CircleImageView_civ_fill_color = 0x00000003;
    public static final int[] CircleImageView = {
            0x7f0400a4, 0x7f0400a5,
            0x7f0400a6, 0x7f0400a7
    };
    /**
     * Indexes 0 to 5 into the six-entry LineChartView array; for example LineChartView_textColor
     * selects its last entry.
     */
    public static final int LineChartView_background = 0x00000000;
    public static final int LineChartView_gridColor = 0x00000001;
    public static final int LineChartView_lineColor = 0x00000002;
    public static final int LineChartView_orientation = 0x00000003;
    public static final int LineChartView_pointColor = 0x00000004;
    public static final int LineChartView_textColor = 0x00000005;
    public static final int[] LineChartView = {
            0x7f04003f, 0x7f040189,
            0x7f04021f, 0x7f040295,
            0x7f0402b4, 0x7f04035f
    };
}
