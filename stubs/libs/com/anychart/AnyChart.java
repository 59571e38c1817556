// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn, the
// settings, series and data given are kept so they can be read back.
package com.anychart;

import com.anychart.charts.Cartesian;

/** Chart factory. */
public class AnyChart {
    public static Cartesian line() { return new Cartesian(); }
}
