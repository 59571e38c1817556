// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn;
// settings calls are accepted, and the series and data given are kept so they can be read back.
package com.anychart.core.ui;

import com.anychart.graphics.vector.Stroke;

public class Crosshair {
    public Crosshair enabled(Boolean enabled) { return this; }

    public Crosshair yLabel(Boolean enabled) { return this; }

    /** A null colour hides the horizontal crosshair line. */
    public Crosshair yStroke(Stroke color, Number thickness, String dashpattern, String lineJoin, String lineCap) { return this; }

    public Crosshair yStroke(String color, Number thickness, String dashpattern, String lineJoin, String lineCap) { return this; }
}
