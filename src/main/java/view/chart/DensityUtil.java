package view.chart;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels for the chart views.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 and
        // gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
