// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn;
// settings calls are accepted, and the series and data given are kept so they can be read back.
package com.anychart.core.cartesian.series;

import com.anychart.core.StateSettings;
import com.anychart.core.ui.Tooltip;
import com.anychart.data.Mapping;

import java.util.List;

/** A line series drawn from a Mapping. */
public class Line {
    private final Mapping mapping;
    private final StateSettings hovered = new StateSettings();
    private final Tooltip tooltip = new Tooltip();
    private String name;

    public Line(Mapping mapping) { this.mapping = mapping; }

    public Line name(String name) { this.name = name; return this; }

    public StateSettings hovered() { return hovered; }

    public Tooltip tooltip() { return tooltip; }

    // Stand-in accessors for reading the series back.
    public String getName() { return name; }

    public Mapping getMapping() { return mapping; }

    /** The x labels of the points, in order. */
    public List<Object> getXValues() { return mapping.values("x"); }

    /** The y values of the points, in order. */
    public List<Object> getValues() { return mapping.values("value"); }
}
