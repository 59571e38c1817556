// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn;
// settings calls are accepted, and the series and data given are kept so they can be read back.
package com.anychart.core.ui;

import com.anychart.enums.Anchor;
import com.anychart.enums.TooltipPositionMode;

/** Tooltip settings of a chart or a series. */
public class Tooltip {
    public Tooltip positionMode(TooltipPositionMode mode) { return this; }

    public Tooltip position(String position) { return this; }

    public Tooltip anchor(Anchor anchor) { return this; }

    public Tooltip offsetX(Number offset) { return this; }

    public Tooltip offsetY(Number offset) { return this; }
}
