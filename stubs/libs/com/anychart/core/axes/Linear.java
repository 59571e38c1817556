// Small stand-in for the AnyChart-Android library (the real artifact is not served by any registry);
// written from how this app calls it. A plain stand-in for a chart renderer: nothing is drawn;
// settings calls are accepted, and the series and data given are kept so they can be read back.
package com.anychart.core.axes;

import com.anychart.core.ui.LabelsFactory;

/** An x or y axis of a cartesian chart. */
public class Linear {
    private final LabelsFactory labels = new LabelsFactory();
    private String title;

    public Linear title(String title) { this.title = title; return this; }

    public LabelsFactory labels() { return labels; }

    public String getTitle() { return title; }
}
