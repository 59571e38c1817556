// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn, the
// settings, series and data given are kept so they can be read back.
package com.anychart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.anychart.core.Chart;

/** The chart host view: keeps the chart set on it; hides its progress bar once a chart is set. */
public class AnyChartView extends FrameLayout {
    private Chart chart;
    private View progressBar;
    private boolean zoomEnabled;

    public AnyChartView(Context context) { super(context); }

    public AnyChartView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AnyChartView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(chart == null ? View.VISIBLE : View.GONE);
        }
    }

    public void setZoomEnabled(Boolean enabled) { zoomEnabled = enabled != null && enabled; }

    public boolean isZoomEnabled() { return zoomEnabled; }

    public void setChart(Chart chart) {
        this.chart = chart;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** Stand-in accessor: the chart last set. */
    public Chart getChart() { return chart; }
}
