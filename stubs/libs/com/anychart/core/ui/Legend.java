// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn;
// settings calls are accepted, and the series and data given are kept so they can be read back.
package com.anychart.core.ui;

public class Legend {
    public Legend enabled(Boolean enabled) { return this; }

    public Legend fontSize(Number size) { return this; }

    public Legend padding(Number top, Number right, Number bottom, Number left) { return this; }
}
