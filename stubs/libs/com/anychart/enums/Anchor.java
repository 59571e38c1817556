// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn, the
// settings, series and data given are kept so they can be read back.
package com.anychart.enums;

public enum Anchor {
    AUTO, CENTER, CENTER_BOTTOM, CENTER_TOP, LEFT_BOTTOM, LEFT_CENTER, LEFT_TOP, RIGHT_BOTTOM, RIGHT_CENTER, RIGHT_TOP
}
