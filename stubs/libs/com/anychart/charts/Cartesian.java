// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn;
// settings calls are accepted, and the series and data given are kept so they can be read back.
package com.anychart.charts;

import com.anychart.core.Chart;
import com.anychart.core.axes.Linear;
import com.anychart.core.cartesian.series.Line;
import com.anychart.core.ui.Crosshair;
import com.anychart.core.ui.Legend;
import com.anychart.core.ui.Tooltip;
import com.anychart.data.Mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A cartesian chart: settings plus the line series added to it. */
public class Cartesian extends Chart {
    private final List<Line> series = new ArrayList<>();
    private final Crosshair crosshair = new Crosshair();
    private final Tooltip tooltip = new Tooltip();
    private final Legend legend = new Legend();
    private final Map<String, Linear> axes = new HashMap<>();
    private String title;

    /**
     * Ignored in this stub, as is padding(); in AnyChart, animation(true) turns on the chart's
     * load animation.
     */
    public void animation(Boolean enabled) { }

    public void padding(Number top, Number right, Number bottom, Number left) { }

    public Crosshair crosshair() { return crosshair; }

    public Tooltip tooltip() { return tooltip; }

    public Legend legend() { return legend; }

    public void title(String text) { title = text; }

    public Linear xAxis(Number index) { return axis("x" + index.intValue()); }

    public Linear yAxis(Number index) { return axis("y" + index.intValue()); }

    private Linear axis(String key) {
        Linear a = axes.get(key);
        if (a == null) {
            axes.put(key, a = new Linear());
        }
        return a;
    }

    /** Adds a line series fed by mapping. */
    public Line line(Mapping mapping) {
        Line l = new Line(mapping);
        series.add(l);
        return l;
    }

    // Stand-in accessors for reading the chart back.
    public List<Line> getSeries() { return series; }

    public String getTitle() { return title; }
}
