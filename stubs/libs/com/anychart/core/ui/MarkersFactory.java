// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn;
// settings calls are accepted, and the series and data given are kept so they can be read back.
package com.anychart.core.ui;

import com.anychart.enums.MarkerType;

public class MarkersFactory {
    public MarkersFactory enabled(Boolean enabled) { return this; }

    public MarkersFactory type(MarkerType type) { return this; }

    public MarkersFactory size(Number size) { return this; }
}
