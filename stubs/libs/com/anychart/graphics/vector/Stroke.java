// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn;
// settings calls are accepted, and the series and data given are kept so they can be read back.
package com.anychart.graphics.vector;

/** A stroke setting. */
public class Stroke {
    public Stroke(String value) { }
}
